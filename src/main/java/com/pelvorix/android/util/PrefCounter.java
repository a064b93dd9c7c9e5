/*
 * Reads and writes one int under its key through AppSettings, with nothing cached in the object.
 */
package com.pelvorix.android.util;

import com.pelvorix.android.pop.AppSettings;

/** A count kept in the app's settings under its own key, so it lasts across runs. */
public class PrefCounter {
    private final String key;

    public PrefCounter(String key) {
        this.key = key;
    }

    public int getCount() {
        return AppSettings.getInstance().getInt(key, 0);
    }

    public void increment() {
        // Reads the stored count, 0 when the key is absent, and writes it back plus one, so the
        // first call stores 1.
        AppSettings.getInstance().putInt(key, getCount() + 1);
    }
}
