/*
 * Stand-in for MoPub's banner view (com.mopub.mobileads): a banner showing the ad's title, made
 * by the local ad stand-in (com.dcmobile) for channel 9. It never refreshes by itself. No
 * network.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.widget.TextView;

public class MoPubView extends TextView {
    public MoPubView(Context context) {
        super(context);
    }

    /**
     * Ignored here; MoPub turns the banner's refresh on or off.
     */
    public void setAutorefreshEnabled(boolean enabled) {
    }
}
