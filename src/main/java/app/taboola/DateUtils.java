/*
 * Formats a date in GMT with the HTTP date pattern.
 */
package app.taboola;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates in the form HTTP headers use (RFC 1123), for example "Sun, 06 Nov 1994 08:49:37 GMT".
 */
public class DateUtils {

    public static String format(Date date) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe; Locale.US keeps
        // the day and month names in English.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
