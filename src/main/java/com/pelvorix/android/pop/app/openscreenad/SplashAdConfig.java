/*
 * Holds the splash placement constant and AdItem, which copies the id, click URL and image URL out
 * of an AdData.
 */
package com.pelvorix.android.pop.app.openscreenad;

import com.dcmobile.AdData;

/** The splash ad's placement and the ad item the splash shows. */
public class SplashAdConfig {
    public static final int SPLASH_PLACEMENT_ID = 100001;

    public static class AdItem {
        public final String adId;
        public final String clickUrl;
        public final String imageUrl;

        /**
         * Package-private, so only classes in this package build items; the fields are final, so
         * they stay fixed once built.
         */
        AdItem(AdData data) {
            adId = data.getId();
            clickUrl = data.getClickUrl();
            imageUrl = data.getImageUrl();
        }
    }
}
