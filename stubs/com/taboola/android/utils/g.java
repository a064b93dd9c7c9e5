/*
 * Stand-in for the Taboola SDK's client description (com.taboola.android.utils.g, obfuscated name):
 * the text the page gets about the app, and the app's name for the monitor service. Not the real SDK.
 */
package com.taboola.android.utils;

import android.content.Context;
import android.text.TextUtils;

public class g {
    public static String a(Context context, String mediatedVia, String defaultText) {
        String text = defaultText + " " + context.getPackageName();
        return TextUtils.isEmpty(mediatedVia) ? text : text + " via " + mediatedVia;
    }

    public static String a(Context context) {
        return context.getPackageName();
    }
}
