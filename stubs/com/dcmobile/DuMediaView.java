/*
 * Stand-in for the ad platform's media view (com.dcmobile): a view that holds the ad it shows and
 * its autoplay setting; it plays no video. Not the real ad SDK.
 */
package com.dcmobile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DuMediaView extends FrameLayout {
    private AdData adData;
    private boolean autoplay;

    public DuMediaView(Context context) {
        super(context);
    }

    public DuMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuAdData(AdData adData) {
        this.adData = adData;
        setContentDescription(adData != null ? adData.getTitle() : null);
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }
}
