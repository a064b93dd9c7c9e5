package com.pelvorix.android.util;

import android.app.ActivityManager;

public class SystemUtils {
    /** The guide pages are skipped when the device is driven by a test monkey. */
    public static boolean isGuideDisabled() {
        return ActivityManager.isUserAMonkey();
    }
}
