/*
 * Keeps the receive screen's settings in one place. Folder, hidden-file and Wi-Fi mode calls pass
 * through to the AppPreferences singleton. The receive code, hotspot prefix and setup flag are
 * stored in that same preference store under this class's own keys. Every call looks up
 * AppPreferences afresh, so nothing is cached in this object.
 */
package com.pelvorix.android.pop;

import java.util.Random;

/**
 * The receive screen's settings. The receive folder and the Wi-Fi mode are the ones of
 * AppPreferences; the receive code, the hotspot name prefix and the first-run setup are its own.
 */
public class PopSharedPreferences {
    private static final String KEY_RECEIVE_CODE = "receive_code";
    private static final String KEY_HOTSPOT_PREFIX = "hotspot_prefix";
    private static final String KEY_SETUP_DONE = "receive_setup_done";
    /**
     * Built eagerly when the class loads; it holds no state of its own, so one shared instance is
     * enough.
     */
    private static final PopSharedPreferences instance = new PopSharedPreferences();

    public static PopSharedPreferences getInstance() {
        return instance;
    }

    private AppPreferences prefs() {
        return AppPreferences.getInstance();
    }

    public boolean isShowHiddenFiles() {
        return prefs().isShowHiddenFiles();
    }

    /** A four-digit code made once, that this device announces while it receives. */
    public String getReceiveCode() {
        String code = prefs().prefs.getString(KEY_RECEIVE_CODE, null);
        if (code == null) {
            // nextInt(9000) gives 0 to 8999, so the code always lies in 1000 to 9999; for example,
            // 0 gives "1000" and 8999 gives "9999". It is saved at once so that later calls read
            // the same code back.
            code = String.valueOf(1000 + new Random().nextInt(9000));
            prefs().prefs.edit().putString(KEY_RECEIVE_CODE, code).apply();
        }
        return code;
    }

    public boolean isReceiveViaWifi() {
        return prefs().isTransferWifiEnabled();
    }

    public String getHotspotPrefix() {
        // Null until setHotspotPrefix has stored one.
        return prefs().prefs.getString(KEY_HOTSPOT_PREFIX, null);
    }

    public void setHotspotPrefix(String prefix) {
        prefs().prefs.edit().putString(KEY_HOTSPOT_PREFIX, prefix).apply();
    }

    public String getReceivePath() {
        return prefs().getTransferSavePath();
    }

    public void setReceivePath(String path) {
        prefs().setTransferSavePath(path);
    }

    /** Saves the first-run setup: receive through the own hotspot, or over Wi-Fi. */
    public void setReceiveSetupOption(boolean useHotspot) {
        // Choosing the hotspot switches Wi-Fi transfer off, so isReceiveViaWifi reads false
        // afterwards, and the reverse.
        prefs().setTransferWifiEnabled(!useHotspot);
        // Once this flag is set, isShowReceiveSetup returns false from then on; before any call it
        // returns true.
        prefs().prefs.edit().putBoolean(KEY_SETUP_DONE, true).apply();
    }

    public boolean isShowReceiveSetup() {
        return !prefs().prefs.getBoolean(KEY_SETUP_DONE, false);
    }
}
