/*
 * Stand-in for Google Mobile Ads' native ad view (com.google.android.gms.ads.formats): a click on
 * one of its registered asset views goes to the bound ad. Not the real SDK.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdView extends FrameLayout {
    private final List<View> assetViews = new ArrayList<>();

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void addAssetView(View view) {
        if (view != null) {
            assetViews.add(view);
        }
    }

    public void setNativeAd(final NativeAd ad) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.performClick(null);
            }
        };
        for (View view : assetViews) {
            view.setOnClickListener(click);
        }
    }
}
