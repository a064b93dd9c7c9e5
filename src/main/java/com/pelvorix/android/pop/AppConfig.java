/*
 * Holds a pending device name in memory; saveConfig writes it to AppPreferences and broadcasts the
 * change, and does nothing while no name was set. isNameSet reads the stored name, not the pending
 * one.
 */
package com.pelvorix.android.pop;

import android.text.TextUtils;

/** The device name the transfer screens show to other devices; saveConfig stores a new one. */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();
    private String deviceName;

    public static AppConfig getInstance() {
        return instance;
    }

    public boolean isNameSet() {
        return !TextUtils.isEmpty(AppPreferences.getInstance().getTransferDeviceName());
    }

    public void setDeviceName(String name) {
        deviceName = name;
    }

    public void saveConfig() {
        if (deviceName != null) {
            AppPreferences.getInstance().setTransferDeviceName(deviceName);
            AppPreferences.getInstance().notifyTransferDeviceNameChanged();
        }
    }
}
