/*
 * Stand-in for Google Mobile Ads' native ad options (com.google.android.gms.ads.formats); the local
 * ads are served as they are in the file. Not the real SDK.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
    public static final int ORIENTATION_LANDSCAPE = 2;

    private NativeAdOptions() {
    }

    public static class Builder {
        /**
         * Every setting of this builder is ignored here; Google Mobile Ads applies them to the ads
         * it loads.
         */
        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            return this;
        }

        public Builder setImageOrientation(int orientation) {
            return this;
        }

        public Builder setVideoOptions(VideoOptions options) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
