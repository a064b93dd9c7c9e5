/*
 * Builds a one-line status text from PremiumManager and AppSettings, e.g. "Premium: no, splash ad
 * <placement id>: on". The state is read fresh on each call.
 */
package com.pelvorix.android.pop.esclasses;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.openscreenad.SplashAdConfig;

import app.taboola.PremiumManager;

/** The state of the app's ads: whether the user is premium and whether the splash ad is on. */
public class AdInfo {
    public static CharSequence getVisibleAdText() {
        return "Premium: " + (PremiumManager.getInstance().isPremium() ? "yes" : "no")
                + ", splash ad " + SplashAdConfig.SPLASH_PLACEMENT_ID + ": "
                + (AppSettings.getInstance().isSplashAdEnabled() ? "on" : "off");
    }
}
