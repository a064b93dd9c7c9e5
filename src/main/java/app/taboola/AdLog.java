package app.taboola;

/** Log lines of the swipe window's ad cards. */
public class AdLog {
    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }
}
