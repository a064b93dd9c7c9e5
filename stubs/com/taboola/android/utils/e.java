/*
 * Stand-in for the Taboola SDK's Custom Tabs check (com.taboola.android.utils.e, obfuscated name):
 * true when a browser on the device offers Custom Tabs. Not the real SDK.
 */
package com.taboola.android.utils;

import android.content.Context;
import android.support.customtabs.CustomTabsClient;

public class e {
    public static boolean a(Context context) {
        return CustomTabsClient.getPackageName(context, null) != null;
    }
}
