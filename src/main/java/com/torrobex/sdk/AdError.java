/*
 * Holds an ad failure's code and message; toString gives, for example, "AdError 103: No Fill", as
 * DisplayAd reports when no ad is found.
 */
package com.torrobex.sdk;

/** An in-stream ad error: its code and message. */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError " + code + ": " + message;
    }
}
