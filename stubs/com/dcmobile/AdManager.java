/*
 * Stand-in for the ad platform's ad manager (com.dcmobile). It serves the ads of one placement
 * from the local ad file (see LocalAds), answering "no fill" when the file holds none. No network.
 */
package com.dcmobile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AdManager {
    private final Context context;
    private final int placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdLoadListener listener;
    private AdData adData;

    public AdManager(Context context, int placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public AdData getAdData() {
        return adData;
    }

    /** Loads the placement's first ad; the listener hears of it on the main thread. */
    public void load() {
        final List<AdData> ads = LocalAds.read(context, placementId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdLoadListener l = listener;
                if (ads.isEmpty()) {
                    if (l != null) {
                        l.onError(AdManager.this, AdError.NO_FILL_ERROR);
                    }
                } else {
                    adData = ads.get(0);
                    if (l != null) {
                        l.onAdLoaded(AdManager.this);
                    }
                }
            }
        });
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        adData = null;
    }
}
