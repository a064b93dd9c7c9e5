/*
 * Wraps one private preferences file, "sender", behind a lazily built singleton so every caller
 * writes through the same SharedPreferences.
 */
package app.taboola;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;

/** Values the sending side keeps, such as where a send started. */
public class SenderPrefs {
    private static SenderPrefs instance;
    private final SharedPreferences prefs;

    private SenderPrefs() {
        prefs = FexApplication.getInstance().getSharedPreferences("sender", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads calling at once still get one instance.
     */
    public static synchronized SenderPrefs getInstance() {
        if (instance == null) {
            instance = new SenderPrefs();
        }
        return instance;
    }

    /** Stores value under key, at once when now is true, else in the background. */
    public void setValue(String key, String value, boolean now) {
        SharedPreferences.Editor editor = prefs.edit().putString(key, value);
        // commit writes to disk before returning and blocks the caller; apply updates memory at
        // once and writes later.
        if (now) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
