/*
 * Stand-in for the Taboola SDK's monitor check (com.taboola.android.utils.d, obfuscated name):
 * the monitor service is a separate debugging app, which this host does not have. Not the real SDK.
 */
package com.taboola.android.utils;

import android.content.Context;

public class d {
    public static boolean a(Context context) {
        return false;
    }
}
