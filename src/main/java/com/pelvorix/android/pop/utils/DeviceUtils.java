package com.pelvorix.android.pop.utils;

import android.content.res.Resources;

public class DeviceUtils {
    /** Pixels for the given density-independent size on this screen. */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
