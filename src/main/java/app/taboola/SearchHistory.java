/*
 * Stores the records as one JSON string array under "records"; each call loads the whole list,
 * changes it and writes it back. All public methods synchronize on the one instance per
 * application context, so one call's load and save never interleave with another's. Records stay
 * free of duplicates because addRecord removes an equal one before inserting.
 */
package app.taboola;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The words searched on this device, newest first, kept in shared preferences. */
public class SearchHistory {
    private static final String PREFS_NAME = "search_history";
    private static final String KEY_RECORDS = "records";
    private static SearchHistory instance;
    private final Context app;
    private final SharedPreferences prefs;

    private SearchHistory(Context context) {
        app = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SearchHistory getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new SearchHistory(app);
        }
        return instance;
    }

    /** The records as history items, followed by an empty-keyword item (the "delete all" row) when there are any. */
    public synchronized List<SearchItem> getRecords() {
        List<SearchItem> items = new ArrayList<SearchItem>();
        for (String record : load()) {
            items.add(new SearchItem(record, 0));
        }
        if (!items.isEmpty()) {
            items.add(new SearchItem("", 0));
        }
        return items;
    }

    /** The records that contain the text, ignoring case. */
    public synchronized List<SearchItem> queryRecords(String text) {
        // Trims and lowercases the query first, so " Cat " matches Bobcat; an empty or blank text
        // matches every record, and no delete-all row is added.
        String query = text.trim().toLowerCase(Locale.ROOT);
        List<SearchItem> items = new ArrayList<SearchItem>();
        for (String record : load()) {
            if (record.toLowerCase(Locale.ROOT).contains(query)) {
                items.add(new SearchItem(record, 0));
            }
        }
        return items;
    }

    /** Puts the words first, removing an earlier record of them. */
    public synchronized void addRecord(String keyword) {
        List<String> records = load();
        // Records [b, a] with keyword a give [a, b]; a new keyword c then gives [c, a, b]. Nothing
        // caps the list's length.
        records.remove(keyword);
        records.add(0, keyword);
        save(records);
    }

    public synchronized void deleteRecord(String keyword) {
        List<String> records = load();
        records.remove(keyword);
        save(records);
    }

    public synchronized void clearRecords() {
        save(new ArrayList<String>());
    }

    private List<String> load() {
        List<String> records = new ArrayList<String>();
        try {
            // A missing key reads as "[]", an empty history; on a JSONException the records parsed
            // before it are kept and the error is logged.
            JSONArray array = new JSONArray(prefs.getString(KEY_RECORDS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                records.add(array.getString(i));
            }
        } catch (JSONException e) {
            Log.w("SearchHistory", e);
        }
        return records;
    }

    private void save(List<String> records) {
        prefs.edit().putString(KEY_RECORDS, new JSONArray(records).toString()).apply();
    }
}
