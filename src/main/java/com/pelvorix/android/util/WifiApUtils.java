/*
 * Reaches the hotspot methods of WifiManager by reflection through one private helper, which looks
 * each method up by name and parameter types on every call. Every failure, whether a missing
 * method, refused access or a thrown exception, becomes null. The boolean methods read null as
 * false, and getWifiApConfiguration returns it as is.
 */
package com.pelvorix.android.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.pelvorix.android.pop.FexApplication;

import java.lang.reflect.Method;

/**
 * The device's Wi-Fi hotspot (access point). The platform keeps these calls to system apps on most
 * versions: a refused call leaves the hotspot as it is, reads as off and gives no configuration.
 */
public class WifiApUtils {
    /**
     * types must match the declared parameters exactly, since getMethod finds a public method by
     * its exact signature: boolean.class for the primitive flag, for instance.
     */
    private static Object call(String name, Class<?>[] types, Object... args) {
        try {
            WifiManager wifi = (WifiManager) FexApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            Method method = WifiManager.class.getMethod(name, types);
            return method.invoke(wifi, args);
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isWifiApEnabled() {
        return Boolean.TRUE.equals(call("isWifiApEnabled", new Class<?>[0]));
    }

    public static WifiConfiguration getWifiApConfiguration() {
        return (WifiConfiguration) call("getWifiApConfiguration", new Class<?>[0]);
    }

    public static boolean setWifiApConfiguration(WifiConfiguration config) {
        return Boolean.TRUE.equals(call("setWifiApConfiguration", new Class<?>[]{WifiConfiguration.class}, config));
    }

    /** Turns the hotspot on with config, or off; false when the platform refuses. */
    public static boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        return Boolean.TRUE.equals(call("setWifiApEnabled", new Class<?>[]{WifiConfiguration.class, boolean.class}, config, enabled));
    }

    /**
     * Checks the state first, so a hotspot that reads off, including when the query itself fails,
     * gets no set call.
     */
    public static void disableWifiAp() {
        if (isWifiApEnabled()) {
            setWifiApEnabled(null, false);
        }
    }
}
