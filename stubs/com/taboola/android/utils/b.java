/*
 * Stand-in for the Taboola SDK's logger (com.taboola.android.utils.b, obfuscated name): writes to
 * the Android log at or above the set level. d debug, c verbose, e info, a warning, b error.
 * Not the real SDK.
 */
package com.taboola.android.utils;

import android.util.Log;

public class b {
    private static int level = Log.WARN;

    /** The monitor service that the widgets report to; nothing here reads it. */
    public static void a(app.taboola.ServiceInterface monitor) {
    }

    public static void a(int newLevel) {
        level = newLevel;
    }

    private static void log(int priority, String tag, String msg) {
        if (priority >= level) {
            Log.println(priority, tag, msg);
        }
    }

    public static void a(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void b(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void c(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }
}
