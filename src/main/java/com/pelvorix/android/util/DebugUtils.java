/*
 * Tests only the FLAG_DEBUGGABLE bit of the application's flags; any other set bits leave the
 * result unchanged.
 */
package com.pelvorix.android.util;

import android.content.pm.ApplicationInfo;

import com.pelvorix.android.pop.FexApplication;

public class DebugUtils {
    /** True for a debuggable build of the app. */
    public static boolean isDebug() {
        return (FexApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
