package app.taboola;

import android.util.Log;

/** Log lines of the swipe parts, written only while debugging is on. */
public class Logger {
    public static boolean DEBUG = false;
    public static final boolean DEBUG_LOCAL = false;
    private static final String TAG = "Logger";

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
