/*
 * Keeps a running count of premium splash shows in AppSettings, starting from 0 when nothing is
 * stored. Each recordShow reads the count, adds one and writes it back.
 */
package com.pelvorix.android.pop.app.premium;

import com.pelvorix.android.pop.AppSettings;

/** Counts how often the premium offer splash was shown. */
public class PremiumSplashRecorder {
    public static final String KEY_SHOW_COUNT = "premium_splash_show_count";

    public static void recordShow() {
        AppSettings settings = AppSettings.getInstance();
        settings.putInt(KEY_SHOW_COUNT, settings.getInt(KEY_SHOW_COUNT, 0) + 1);
    }
}
