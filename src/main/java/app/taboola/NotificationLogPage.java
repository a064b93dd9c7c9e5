/*
 * Holds only the constant key under which notifications are logged.
 */
package app.taboola;

/** The log page of notifications; KEY is its log key. */
public class NotificationLogPage {
    public static final String KEY = "notification_log";
}
