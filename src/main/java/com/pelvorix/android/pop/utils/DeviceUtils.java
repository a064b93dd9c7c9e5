/*
 * Small static screen helpers that keep no state.
 */
package com.pelvorix.android.pop.utils;

import android.content.res.Resources;

public class DeviceUtils {
    /** Pixels for the given density-independent size on this screen. */
    public static int dpToPx(float dp) {
        // Uses the system display density. Example: 16 dp at density 2.0 gives 32 px, rounded to
        // the nearest pixel.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Whether the screen is in portrait. */
    public static boolean isPortrait(android.content.Context context) {
        return context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT;
    }
}
