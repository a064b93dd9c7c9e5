/*
 * Each request() reports the attempt, builds a fresh AdManager for UNLOCK_PLACEMENT_ID on the
 * request's activity, and loads it. When the ad loads, the manager is released, AdUnlockManager
 * unlocks request.key and every UnlockListener gets that key. On an error the manager is only
 * released. UnlockRequest is filled by chained setters.
 */
package com.pelvorix.android.pop.app.unlock;

import android.app.Activity;

import com.dcmobile.AdError;
import com.dcmobile.AdLoadListener;
import com.dcmobile.AdManager;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.taboola.AdUnlockManager;

/**
 * Unlocks a feature by an ad: a request asks the ad platform for the unlock placement's ad, and
 * once one is served the feature's key is unlocked and the listeners hear of it. With no ad
 * served nothing is unlocked.
 */
public class UnlockManager {
    public static final int UNLOCK_PLACEMENT_ID = 137070;
    private static final UnlockManager instance = new UnlockManager();
    /**
     * Copy-on-write lets a listener remove itself while being notified. Duplicates are not
     * filtered, so a listener added twice hears each unlock twice.
     */
    private final List<UnlockListener> listeners = new CopyOnWriteArrayList<>();

    public interface UnlockListener {
        void onUnlocked(String key);
    }

    /**
     * Each setter returns the request itself so calls chain, e.g. new
     * UnlockRequest().setActivity(a).setKey(k).setFrom(f).
     */
    public static class UnlockRequest {
        Activity activity;
        int type;
        String key;
        TraceRoute traceRoute;
        String from;

        public UnlockRequest setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public UnlockRequest setType(int type) {
            this.type = type;
            return this;
        }

        public UnlockRequest setKey(String key) {
            this.key = key;
            return this;
        }

        public UnlockRequest setTraceRoute(TraceRoute traceRoute) {
            this.traceRoute = traceRoute;
            return this;
        }

        public UnlockRequest setFrom(String from) {
            this.from = from;
            return this;
        }
    }

    public static UnlockManager getInstance() {
        return instance;
    }

    public void addListener(UnlockListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UnlockListener listener) {
        listeners.remove(listener);
    }

    public void request(final UnlockRequest request) {
        // The event value joins from and key with a colon, e.g. "settings:theme"; an unset field
        // appears as "null".
        StatisticsManager.getInstance().reportEvent("unlock_request", request.from + ":" + request.key);
        AdManager ad = new AdManager(request.activity, UNLOCK_PLACEMENT_ID);
        ad.setListener(new AdLoadListener() {
            @Override
            public void onAdLoaded(AdManager manager) {
                // Each request owns its manager and releases it in both outcomes, so a finished
                // request holds nothing.
                manager.release();
                AdUnlockManager.getInstance().unlock(request.key);
                for (UnlockListener listener : listeners) {
                    listener.onUnlocked(request.key);
                }
            }

            @Override
            public void onError(AdManager manager, AdError error) {
                manager.release();
            }

            @Override
            public void onAdClicked(AdManager manager) {
            }
        });
        ad.load();
    }
}
