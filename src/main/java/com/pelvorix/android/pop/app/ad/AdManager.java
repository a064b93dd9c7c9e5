/*
 * Keeps a pool of e objects for each placement id. preloadAd starts count loads, and each success
 * is appended to that placement's pool. loadAd takes the oldest pooled entry or, when the pool is
 * empty, starts a fresh load and reports its outcome to the caller's listener. The pool map is
 * shared between platform callbacks and callers, so every access holds its lock.
 */
package com.pelvorix.android.pop.app.ad;

import com.dcmobile.AdData;
import com.dcmobile.AdError;
import com.dcmobile.a;
import com.dcmobile.e;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.pelvorix.android.pop.FexApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's native ads, by placement id, over the ad platform: preloaded ads wait in a pool until
 * a screen asks for one.
 */
public class AdManager {
    /**
     * Created lazily in getInstance; the method's lock makes the first creation happen only once
     * across threads.
     */
    private static AdManager instance;
    /**
     * One list per placement, filled in load order and drained from the front; a placement gets
     * its list on its first successful preload.
     */
    private final Map<Integer, List<e>> preloaded = new HashMap<>();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public interface AdLoadListener {
        /** The ad, or null with the error when none could be had. */
        void onAdLoaded(e ad, Object tag, a error);
    }

    /** Loads count ads of the placement ahead of time; those served join its pool. */
    public void preloadAd(final int placementId, int count) {
        for (int i = 0; i < count; i++) {
            // Each pass makes its own e and listener, so the count loads run independently of one
            // another.
            final e ad = new e(FexApplication.getInstance(), placementId);
            ad.setListener(new com.dcmobile.AdLoadListener() {
                @Override
                public void onAdLoaded(com.dcmobile.AdManager manager) {
                    synchronized (preloaded) {
                        List<e> pool = preloaded.get(placementId);
                        if (pool == null) {
                            pool = new ArrayList<>();
                            preloaded.put(placementId, pool);
                        }
                        pool.add(ad);
                    }
                }

                // A failed preload is dropped silently, so the pool can end up with fewer than
                // count entries.
                @Override
                public void onError(com.dcmobile.AdManager manager, AdError error) {
                }

                @Override
                public void onAdClicked(com.dcmobile.AdManager manager) {
                }
            });
            ad.load();
        }
    }

    /** Hands on a preloaded ad of the placement at once, else loads one; the tag goes back with it. */
    public void loadAd(int placementId, final Object tag, final AdLoadListener listener) {
        // The entry is taken out under the lock but handed on outside it, so the listener never
        // runs while the pool is locked.
        e pooled = null;
        synchronized (preloaded) {
            List<e> pool = preloaded.get(placementId);
            if (pool != null && !pool.isEmpty()) {
                pooled = pool.remove(0);
            }
        }
        if (pooled != null) {
            // A pooled hit calls the listener on the caller's thread before loadAd returns; a
            // fresh load calls it from the platform's callback instead.
            listener.onAdLoaded(pooled, tag, null);
            return;
        }
        final e ad = new e(FexApplication.getInstance(), placementId);
        ad.setListener(new com.dcmobile.AdLoadListener() {
            @Override
            public void onAdLoaded(com.dcmobile.AdManager manager) {
                listener.onAdLoaded(ad, tag, null);
            }

            @Override
            public void onError(com.dcmobile.AdManager manager, AdError error) {
                // On failure the listener gets null with the error, so listeners must check the ad
                // before using it.
                listener.onAdLoaded(null, tag, error);
            }

            @Override
            public void onAdClicked(com.dcmobile.AdManager manager) {
            }
        });
        ad.load();
    }

    /** An ad is a video when the network's ad holds video content. */
    public static boolean isVideoAd(e ad) {
        AdData data = ad.n();
        NativeAd nativeAd = data != null ? data.getNativeAd() : null;
        // False when n() gives null, when the native ad is not a NativeAppInstallAd, or when its
        // video controller reports no video content.
        return nativeAd instanceof NativeAppInstallAd && ((NativeAppInstallAd) nativeAd).getVideoController().hasVideoContent();
    }
}
