/*
 * Static helpers the swipe window reads: two feature switches looked up by key in PrefsReader, the
 * active network's connection and type, the days since install, and the navigation bar height.
 * Both network methods go through activeNetwork, which yields null when there is no
 * ConnectivityManager or no active network, so both then report not connected.
 */
package app.taboola;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state and the swipe window's feature switches (from PrefsReader). */
public class FeatureUtil {
    public static boolean isTopAppStatEnabled() {
        return PrefsReader.getInstance().isEnabled("top_app_stat");
    }

    public static boolean isKeepOnFocusLost() {
        return PrefsReader.getInstance().isEnabled("keep_on_focus_lost");
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** "none", or the type name of the connected network, such as "WIFI" or "MOBILE". */
    public static String getNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() ? info.getTypeName() : "none";
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** Whole days since the app was first installed. */
    public static int getDaysInstalled(Context context) {
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // Whole days by integer division: an install 36 hours ago gives 1, one 23 hours ago
            // gives 0.
            return (int) ((System.currentTimeMillis() - installed) / (24 * 60 * 60 * 1000L));
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // Should the app's own package not be found, it counts as installed today.
            return 0;
        }
    }

    /** The navigation bar's size in pixels: y is its height, 0 when the system has none. */
    public static android.graphics.Point getNavigationBarSize(Context context) {
        // getIdentifier returns 0 when the platform has no such dimension, so y falls back to 0; x
        // is always 0.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return new android.graphics.Point(0, id > 0 ? context.getResources().getDimensionPixelSize(id) : 0);
    }
}
