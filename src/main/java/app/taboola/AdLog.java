/*
 * Routes log lines to the platform log and lets debug lines through only when the build's debug
 * flag is set; d and log are plain aliases of debug.
 */
package app.taboola;

import android.util.Log;

import com.pelvorix.android.util.DebugUtils;

/** The log of the ad and search code: debug lines only in a debuggable build, errors always. */
public class AdLog {

    public static boolean isDebugEnabled() {
        return DebugUtils.isDebug();
    }

    public static void debug(String tag, String msg) {
        if (isDebugEnabled()) {
            // String.valueOf turns a null message into the text null.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }
}
