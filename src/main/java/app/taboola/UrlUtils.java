/*
 * Derives a 32-character lowercase hex key from a URL's MD5 digest, falling back to the URL itself
 * if MD5 is unavailable.
 */
package app.taboola;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * URL helpers.
 */
public class UrlUtils {

    /** A short fixed-length key for a URL: the hex MD5 of its text. */
    public static String toKey(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes from sign-extending, so the byte -1
                // prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return url;
        }
    }
}
