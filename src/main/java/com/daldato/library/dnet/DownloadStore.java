/*
 * prepare and remove take a key, while put and get take only a field name, so the store itself
 * must already know which record they address.
 */
package com.daldato.library.dnet;

/**
 * One record of named values that a download keeps between attempts and runs.
 */
interface DownloadStore {
    /** Makes the record with this key, its counters at 0, if it is not there yet. */
    void prepare(String key);

    /** Drops the whole record with this key. */
    void remove(String key);

    void put(String name, String value);

    void put(String name, long value);

    String get(String name);

    int getInt(String name, int defValue);

    long getLong(String name, long defValue);
}
