/*
 * A stateless singleton: every call fetches the app_settings preferences from the application
 * anew, so values written elsewhere are seen at once. Generic typed getters and putters sit beside
 * helpers for fixed keys such as the splash-ad switch, the hori guide flags and the ad-removal
 * time. Every write uses apply, which returns before the disk write finishes.
 */
package com.pelvorix.android.pop;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in its shared preferences. */
public class AppSettings {
    private static final String PREFS_NAME = "app_settings";
    private static final String KEY_PERMISSION_REQUEST_PENDING = "permission_request_pending";
    private static final String KEY_SPLASH_AD_ENABLED = "splash_ad_enabled";
    private static final AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * Called on every access, so FexApplication.getInstance must be set before any setting is read
     * or written.
     */
    private SharedPreferences prefs() {
        return FexApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void setPermissionRequestPending(boolean pending) {
        putBoolean(KEY_PERMISSION_REQUEST_PENDING, pending);
    }

    public boolean isSplashAdEnabled() {
        // Defaults to true, so the splash ad shows until the key is written as false.
        return getBoolean(KEY_SPLASH_AD_ENABLED, true);
    }

    /**
     * Public so other classes can read these flags by key through getBoolean.
     */
    public static final String KEY_HORI_GUIDE = "hori_guide_enabled";
    public static final String KEY_HORI_GUIDE_TIP = "hori_guide_tip_enabled";

    public void setHoriGuideEnabled(boolean enabled) {
        putBoolean(KEY_HORI_GUIDE, enabled);
    }

    public void setHoriGuideTipEnabled(boolean enabled) {
        putBoolean(KEY_HORI_GUIDE_TIP, enabled);
    }

    private static final String KEY_AD_REMOVE_TIME = "ad_remove_time";

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** When the user last removed an ad by hand, in ms; 0 when not since the last reset. */
    public long getAdRemoveTime() {
        return prefs().getLong(KEY_AD_REMOVE_TIME, 0L);
    }

    public void setAdRemoveTime(long time) {
        prefs().edit().putLong(KEY_AD_REMOVE_TIME, time).apply();
    }
}
