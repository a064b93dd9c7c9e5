package com.pelvorix.android.pop.app.ad;

import com.dcmobile.AdError;
import com.dcmobile.AdLoadListener;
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
    private static AdManager instance;
    private final Map<Integer, List<com.dcmobile.AdManager>> preloaded = new HashMap<>();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** Loads count ads of the placement ahead of time; those served join its pool. */
    public void preloadAd(final int placementId, int count) {
        for (int i = 0; i < count; i++) {
            com.dcmobile.AdManager ad = new com.dcmobile.AdManager(FexApplication.getInstance(), placementId);
            ad.setListener(new AdLoadListener() {
                @Override
                public void onAdLoaded(com.dcmobile.AdManager manager) {
                    getPool(placementId).add(manager);
                }

                @Override
                public void onError(com.dcmobile.AdManager manager, AdError error) {
                    manager.release();
                }

                @Override
                public void onAdClicked(com.dcmobile.AdManager manager) {
                }
            });
            ad.load();
        }
    }

    private synchronized List<com.dcmobile.AdManager> getPool(int placementId) {
        List<com.dcmobile.AdManager> pool = preloaded.get(placementId);
        if (pool == null) {
            pool = new ArrayList<>();
            preloaded.put(placementId, pool);
        }
        return pool;
    }
}
