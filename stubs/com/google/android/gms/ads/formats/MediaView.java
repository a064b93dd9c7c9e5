/*
 * Stand-in for Google Mobile Ads' media view (com.google.android.gms.ads.formats): the ad's media
 * area; it plays no video. Not the real SDK.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows nothing here; Google Mobile Ads draws the ad's image or video in it.
 */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
