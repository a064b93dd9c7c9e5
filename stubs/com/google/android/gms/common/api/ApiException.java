/*
 * Stand-in for Google Play services' failure of a call (com.google.android.gms.common.api): a
 * status code and a message.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /** The host's sign-in result held no account. */
    public static final int SIGN_IN_FAILED = 12500;

    /**
     * The status code is kept only in the message here; Play services' exception keeps it for
     * getStatusCode().
     */
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
