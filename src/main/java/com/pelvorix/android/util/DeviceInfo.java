package com.pelvorix.android.util;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.filetransfer.HostScanner;

public class DeviceInfo {
    /** This device's IPv4 address on the local network ("0.0.0.0" when it has none). */
    public static String getLocalIpAddress() {
        String ip = HostScanner.getLocalIpString(FexApplication.getInstance());
        return ip == null ? "0.0.0.0" : ip;
    }
}
