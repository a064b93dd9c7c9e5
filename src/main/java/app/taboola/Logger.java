package app.taboola;

import android.util.Log;

/**
 * Writes the helpers' log lines to the Android log under one tag.
 */
public class Logger {
    private static final String TAG = "taboola";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg, Throwable tr) {
        Log.d(TAG, msg, tr);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
