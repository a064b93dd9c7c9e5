package com.pelvorix.android.util;

import android.util.Log;

/** The app's log. */
public class LogUtil {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
