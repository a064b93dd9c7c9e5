/*
 * Gets the connection info from WifiManager through the application context and turns it into a
 * bare SSID.
 */
package com.pelvorix.android.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelvorix.android.pop.FexApplication;

public class WifiUtils {
    /** The SSID of the joined Wi-Fi network without its quotes, or null when none is joined. */
    public static String getCurrentSsid() {
        WifiManager wifi = (WifiManager) FexApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // A missing manager, missing info, null SSID or the platform's UNKNOWN_SSID value all give
        // null.
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        String ssid = info.getSSID();
        // Quotes are removed only when both ends have one and the string is longer than one
        // character: "\"Home\"" becomes Home, while an unquoted name or a lone quote is kept as
        // is.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
