/*
 * Stand-in for Google Mobile Ads' ad request (com.google.android.gms.ads). Not the real SDK.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        /**
         * The content URL is dropped here; Google Mobile Ads sends it with the request.
         */
        public Builder setContentUrl(String contentUrl) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
