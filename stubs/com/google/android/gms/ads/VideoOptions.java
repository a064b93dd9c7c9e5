/*
 * Stand-in for Google Mobile Ads' video options (com.google.android.gms.ads). Not the real SDK.
 */
package com.google.android.gms.ads;

public class VideoOptions {
    private VideoOptions() {
    }

    public static class Builder {
        /**
         * Ignored here; Google Mobile Ads starts the video muted.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
