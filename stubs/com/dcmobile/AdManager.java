/*
 * Stand-in for the ad platform's ad manager (com.dcmobile). It serves the ads of one placement
 * from the local ad file (see LocalAds), in turn, answering "no fill" when the file holds none,
 * and keeps a cache of up to requestCount ads. No network.
 */
package com.dcmobile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

public class AdManager {
    private final Context context;
    private final int placementId;
    private final int requestCount;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<AdData> cache = new LinkedList<>();
    private int next;
    private AdLoadListener listener;
    private AdData adData;

    public AdManager(Context context, int placementId) {
        this(context, placementId, 1);
    }

    public AdManager(Context context, int placementId, int requestCount) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
        this.requestCount = requestCount;
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public AdData getAdData() {
        return adData;
    }

    /** The channel of the loaded ad (see AdData.getChannelType), -1 before one is loaded. */
    public int getAdType() {
        AdData data = adData;
        return data != null ? data.getChannelType() : -1;
    }

    /** The next ad of the placement in turn, or null when the file holds none. */
    private synchronized AdData nextAd() {
        List<JSONObject> ads = LocalAds.read(context, String.valueOf(placementId));
        if (ads.isEmpty()) {
            return null;
        }
        return new LocalAd(context, ads.get(next++ % ads.size()));
    }

    /** Loads the placement's next ad; the listener hears of it on the main thread. */
    public void load() {
        final AdData ad = nextAd();
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdLoadListener l = listener;
                if (ad == null) {
                    if (l != null) {
                        l.onError(AdManager.this, AdError.NO_FILL_ERROR);
                    }
                    return;
                }
                adData = ad;
                ad.setAdListener(new AdEventListener() {
                    @Override
                    public void onAdLoaded(AdData data) {
                    }

                    @Override
                    public void onError(AdError error) {
                    }

                    @Override
                    public void onAdClicked() {
                        if (listener != null) {
                            listener.onAdClicked(AdManager.this);
                        }
                    }
                });
                if (l != null) {
                    l.onAdLoaded(AdManager.this);
                }
            }
        });
    }

    /** Fills the cache up to requestCount ads, on the calling thread. */
    public void fill() {
        synchronized (cache) {
            while (cache.size() < requestCount) {
                AdData ad = nextAd();
                if (ad == null) {
                    return;
                }
                cache.add(ad);
            }
        }
    }

    public int getTotal() {
        synchronized (cache) {
            return cache.size();
        }
    }

    /** Takes one ad out of the cache, or null when it is empty. */
    public AdData getCachedAd() {
        synchronized (cache) {
            return cache.poll();
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        adData = null;
    }

    public void destroy() {
        release();
        listener = null;
        synchronized (cache) {
            cache.clear();
        }
    }
}
