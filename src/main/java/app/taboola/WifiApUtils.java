/*
 * Turns network names into one Base64 string, so that a quoted and an unquoted form of the same
 * name compare equal.
 */
package app.taboola;

import android.util.Base64;

public class WifiApUtils {
    /** Gives a network name in one form, with or without its quotes, for comparing names. */
    public static class NameEncoder {
        public static String encode(String ssid) {
            if (ssid == null) {
                return null;
            }
            // Example: "\"home\"" and "home" both become home before encoding; a lone quote
            // character has length 1 and is kept.
            if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            // Uses the platform's default charset for the bytes; NO_WRAP keeps the result on one
            // line.
            return Base64.encodeToString(ssid.getBytes(), Base64.NO_WRAP);
        }
    }
}
