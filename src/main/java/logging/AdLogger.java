/*
 * Logs at debug level; with no arguments the message skips String.format, so a lone % is logged as
 * written.
 */
package logging;

import android.util.Log;

/** The ad code's debug log: the message, formatted with its arguments when there are any. */
public class AdLogger {
    public static void log(String tag, String msg, Object... args) {
        Log.d(tag, args != null && args.length > 0 ? String.format(msg, args) : msg);
    }
}
