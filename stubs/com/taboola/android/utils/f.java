/*
 * Stand-in for the Taboola SDK's popup link handler (com.taboola.android.utils.f, obfuscated name):
 * the host has no popup screen, so it handles none and the caller opens the link. Not the real SDK.
 */
package com.taboola.android.utils;

import android.content.Context;

public class f {
    public static boolean a(Context context, String url) {
        return false;
    }
}
