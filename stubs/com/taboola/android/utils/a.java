/*
 * Stand-in for the Taboola SDK's advertising id lookup (com.taboola.android.utils.a, obfuscated
 * name). The host has no advertising id service, so the id is "" (none); the callback hears it on
 * the main thread. Not the real SDK.
 */
package com.taboola.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class a {
    private static String advertisingId;

    /** The id found so far, or null before a lookup. */
    public static String a(Context context) {
        return advertisingId;
    }

    public static void a(Context context, final Callback callback) {
        b(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onId(advertisingId);
            }
        });
    }

    /** Looks the id up ahead of use. */
    public static void b(Context context) {
        advertisingId = "";
    }

    public interface Callback {
        void onId(String id);
    }
}
