/*
 * Two checks on the active network, read on each call from the application's ConnectivityManager;
 * with no active network, or no manager, both give false.
 */
package app.taboola;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvorix.android.pop.FexApplication;

/**
 * The state of the device's network, read from the ConnectivityManager.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) FexApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** True when a network is connected, so requests may go out. */
    public static boolean isNetworkAllowed() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** True on a mobile connection, where the carrier's proxy, if the system names one, is used. */
    public static boolean useProxy() {
        NetworkInfo info = activeNetwork();
        // Only the type is tested, so a mobile network that is not yet connected still gives true.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
