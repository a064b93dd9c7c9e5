/*
 * Stand-in for the ad platform's error (com.dcmobile). Not the real ad SDK.
 */
package com.dcmobile;

public class AdError extends a {
    public static final AdError NO_FILL_ERROR = new AdError(1001, "no fill");
    public static final AdError CARD_LOAD_ERROR = new AdError(1002, "card load error");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
