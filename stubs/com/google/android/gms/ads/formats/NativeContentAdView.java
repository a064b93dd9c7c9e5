/*
 * Stand-in for Google Mobile Ads' content ad view (com.google.android.gms.ads.formats): the asset
 * views set here take the clicks of the ad bound by setNativeAd. Not the real SDK.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Only these asset views can be set here; Google Mobile Ads' view also takes body, image and
 * advertiser views.
 */
public class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaView(MediaView view) {
        addAssetView(view);
    }

    public void setHeadlineView(View view) {
        addAssetView(view);
    }

    public void setLogoView(View view) {
        addAssetView(view);
    }

    public void setCallToActionView(View view) {
        addAssetView(view);
    }
}
