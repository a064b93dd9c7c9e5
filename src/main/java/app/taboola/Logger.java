/*
 * Forwards log lines to android.util.Log. DEBUG can be switched at run time, while DEBUG_LOCAL is
 * fixed off.
 */
package app.taboola;

import android.util.Log;

/**
 * Writes the helpers' log lines to the Android log: d(msg) and w under one tag; the swipe parts'
 * tagged lines (d, log, info) only while DEBUG is on.
 */
public class Logger {
    public static boolean DEBUG = false;
    public static final boolean DEBUG_LOCAL = false;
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

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        // Goes through d(tag, msg), so DEBUG gates it too.
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        // Errors are written whatever DEBUG says.
        Log.e(tag, msg);
    }
}
