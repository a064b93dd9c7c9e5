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
}
