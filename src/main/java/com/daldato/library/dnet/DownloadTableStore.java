/*
 * Keeps each download's values in one SQLite row per url_key, in a table named by the caller.
 * Every instance shares one static SQLiteOpenHelper, which is rebuilt only when a different
 * application Context arrives. prepare and remove act on the key passed to them, while put and get
 * always use the constructor's key, so that row must be prepared before a put can change it.
 */
package com.daldato.library.dnet;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A DownloadStore kept on the device: one row per URL key in a table of the "dnet.db" database,
 * with the ETag ("het"), Content-Length ("hcl"), last-modified time ("tln"), retry count ("nf")
 * and redirect count ("rc").
 */
class DownloadTableStore implements DownloadStore {
    /**
     * Shared by every instance and only touched inside the synchronized open method.
     */
    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    private final SQLiteDatabase db;
    private final String table;
    private final String key;

    DownloadTableStore(Context context, String table, String key) {
        // Passing the application context keeps helperContext the same for every caller, so the
        // helper is not rebuilt for each Activity.
        this.db = open(context.getApplicationContext());
        this.table = table;
        this.key = key;
        // Runs on every construction and does nothing once the table exists; a freshly prepared
        // row starts with nf and rc at 0 and the other columns null.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (url_key TEXT PRIMARY KEY,"
                + " het TEXT, hcl TEXT, tln INTEGER, nf INTEGER DEFAULT 0, rc INTEGER DEFAULT 0)");
    }

    /** All stores of one application share one open database. */
    private static synchronized SQLiteDatabase open(Context context) {
        if (helper == null || helperContext != context) {
            helperContext = context;
            // Version 1 with empty onCreate and onUpgrade: the tables are made by the
            // constructor's CREATE TABLE instead.
            helper = new SQLiteOpenHelper(context, "dnet.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    @Override
    public void prepare(String key) {
        ContentValues values = new ContentValues();
        values.put("url_key", key);
        // CONFLICT_IGNORE leaves an existing row and its counters untouched, so calling prepare
        // twice is harmless.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    @Override
    public void remove(String key) {
        db.delete(table, "url_key = ?", new String[]{key});
    }

    @Override
    public void put(String name, String value) {
        ContentValues values = new ContentValues();
        values.put(name, value);
        // An update, not an insert: when no row exists for key, nothing is written.
        db.update(table, values, "url_key = ?", new String[]{key});
    }

    @Override
    public void put(String name, long value) {
        ContentValues values = new ContentValues();
        values.put(name, value);
        db.update(table, values, "url_key = ?", new String[]{key});
    }

    @Override
    public String get(String name) {
        Cursor c = db.query(table, new String[]{name}, "url_key = ?", new String[]{key},
                null, null, null);
        try {
            // Null when the row is missing or the column holds SQL NULL.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public int getInt(String name, int defValue) {
        String value = get(name);
        // Parses the text form of the column, so an INTEGER column stored as 3 comes back from get
        // as "3" and parses to 3.
        return value == null ? defValue : Integer.parseInt(value);
    }

    @Override
    public long getLong(String name, long defValue) {
        String value = get(name);
        return value == null ? defValue : Long.parseLong(value);
    }
}
