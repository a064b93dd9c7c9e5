/*
 * Stand-in for Facebook Audience Network's AdChoices icon (com.facebook.ads): a label that opens
 * the ad's AdChoices link when tapped.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dcmobile.LocalAds;

/**
 * Shows a text label here; Audience Network's view shows the AdChoices icon.
 */
public class AdChoicesView extends TextView {
    public AdChoicesView(final Context context, final NativeAd nativeAd, boolean expandable) {
        super(context);
        setText(expandable ? "AdChoices" : "i");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalAds.openClickUrl(context, nativeAd.getAdChoicesLinkUrl());
            }
        });
    }
}
