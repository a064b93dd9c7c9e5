/*
 * Forwards tagged messages unchanged to android.util.Log at debug and error level.
 */
package com.pelvorix.android.util;

import android.util.Log;

/** The app's log lines. */
public class LogUtil {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
