/*
 * Shows the guide once per installed version: shouldShowGuide compares the version last stored by
 * markGuideShown with the current version code. Callers must call markGuideShown after showing the
 * guide, or it keeps coming back.
 */
package com.pelvorix.android.pop.app.openscreenad;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;

/** Decides whether the guide pages are due: once for each version of the app. */
public class SplashScreenManager {
    private static final String KEY_GUIDE_SHOWN_VERSION = "guide_shown_version";
    private static final SplashScreenManager instance = new SplashScreenManager();

    public static SplashScreenManager getInstance() {
        return instance;
    }

    public boolean shouldShowGuide() {
        // The -1 default makes a first install always due. Example: stored 41 and current 42 give
        // true until markGuideShown stores 42.
        return AppSettings.getInstance().getInt(KEY_GUIDE_SHOWN_VERSION, -1) < getVersionCode();
    }

    public void markGuideShown() {
        AppSettings.getInstance().putInt(KEY_GUIDE_SHOWN_VERSION, getVersionCode());
    }

    private int getVersionCode() {
        FexApplication app = FexApplication.getInstance();
        try {
            return (int) app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }
}
