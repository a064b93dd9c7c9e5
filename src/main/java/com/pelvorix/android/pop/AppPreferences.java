/*
 * A lazily made singleton over the private preferences file transfer, built from the application
 * instance on first use. Getters supply defaults when nothing is stored: an empty name, a Download
 * folder under the storage root, Wi-Fi mode on and hidden files off. Setters save asynchronously
 * with apply.
 */
package com.pelvorix.android.pop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The Wi-Fi transfer settings, in one place: the device name, the folder received files go to, the
 * Wi-Fi mode (off means the own hotspot) and whether file pickers show hidden files.
 */
public class AppPreferences {
    public static final String ACTION_DEVICE_NAME_CHANGED = "com.pelvorix.android.pop.TRANSFER_DEVICE_NAME_CHANGED";
    private static final String KEY_DEVICE_NAME = "transfer_device_name";
    private static final String KEY_SAVE_PATH = "transfer_save_path";
    private static final String KEY_WIFI = "transfer_wifi_enabled";
    private static final String KEY_SHOW_HIDDEN = "show_hidden_files";
    private static AppPreferences instance;
    final SharedPreferences prefs;

    private AppPreferences(Context context) {
        prefs = context.getSharedPreferences("transfer", Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance() {
        // Synchronized creation means concurrent first calls still build one instance;
        // FexApplication must already be created by then.
        if (instance == null) {
            instance = new AppPreferences(FexApplication.getInstance());
        }
        return instance;
    }

    public String getTransferDeviceName() {
        return prefs.getString(KEY_DEVICE_NAME, "");
    }

    public void setTransferDeviceName(String name) {
        prefs.edit().putString(KEY_DEVICE_NAME, name).apply();
    }

    /** Tells the app's receivers that the device name changed. */
    public void notifyTransferDeviceNameChanged() {
        Context context = FexApplication.getInstance();
        // setPackage keeps the broadcast inside this app, so only its own receivers see it.
        context.sendBroadcast(new Intent(ACTION_DEVICE_NAME_CHANGED).setPackage(context.getPackageName()));
    }

    public String getTransferSavePath() {
        // For a root of /sdcard the default is /sdcard/Download; while no path is saved, the root
        // is read again on each call.
        return prefs.getString(KEY_SAVE_PATH, StorageUtils.getRootPath() + "/Download");
    }

    public void setTransferSavePath(String path) {
        prefs.edit().putString(KEY_SAVE_PATH, path).apply();
    }

    public boolean isTransferWifiEnabled() {
        return prefs.getBoolean(KEY_WIFI, true);
    }

    public void setTransferWifiEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_WIFI, enabled).apply();
    }

    public boolean isShowHiddenFiles() {
        return prefs.getBoolean(KEY_SHOW_HIDDEN, false);
    }
}
