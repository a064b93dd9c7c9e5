/*
 * Stand-in for the ad platform's media view (com.dcmobile): a view that names the ad it shows; it
 * plays no video. Not the real ad SDK.
 */
package com.dcmobile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DuMediaView extends FrameLayout {
    public DuMediaView(Context context) {
        super(context);
    }

    public DuMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuAdData(AdData adData) {
        setContentDescription(adData != null ? adData.getTitle() : null);
    }

    public void setAutoplay(boolean autoplay) {
    }
}
