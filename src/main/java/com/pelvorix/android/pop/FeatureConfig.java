/*
 * isLargeScreen is computed once, when the class first loads, from the screen size bits, so both
 * large and xlarge screens count.
 */
package com.pelvorix.android.pop;

import android.content.res.Configuration;

/** Facts about the device the screens adapt to. */
public class FeatureConfig {
    public static boolean isLargeScreen = (FexApplication.getInstance().getResources().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
}
