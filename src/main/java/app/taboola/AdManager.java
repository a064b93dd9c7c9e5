/*
 * Keeps one ad slot per name. tryLoad asks the ad platform for a cached ad and, when one is there,
 * hands it to the listener later on the main thread, while the loading flag blocks further loads
 * until then.
 */
package app.taboola;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.daldato.lazyswipe.LazySwipeApp;
import com.daldato.lazyswipe.ad.view.AdCardView;
import com.dcmobile.AdData;

import java.util.HashMap;
import java.util.Map;

/**
 * A named ad slot ("duswipe": the slot machine's card) over the ad platform's placement 0. tryLoad
 * answers at once whether an ad is at hand and hands it on through the listener.
 */
public class AdManager {
    /**
     * One manager per name, created on first request; getManager is synchronized because the
     * HashMap is not.
     */
    private static final Map<String, AdManager> managers = new HashMap<String, AdManager>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loading;

    public static synchronized AdManager getManager(String name) {
        AdManager manager = managers.get(name);
        if (manager == null) {
            manager = new AdManager();
            managers.put(name, manager);
        }
        return manager;
    }

    /**
     * True when an ad is at hand and will reach the listener on the main thread (well within
     * timeoutMillis); false with no network, no ad, or a load already running.
     */
    public boolean tryLoad(long timeoutMillis, final AdLoader.AdLoadListener listener) {
        Context context = LazySwipeApp.getInstance().getAppContext();
        if (loading || !FeatureUtil.isNetworkAvailable(context)) {
            return false;
        }
        // A new platform loader is made on each call, for placement 0. fill is called first, then
        // only an ad that is already cached is used, so an empty cache answers false at once.
        com.dcmobile.AdManager loader = new com.dcmobile.AdManager(context, 0);
        loader.fill();
        final AdData ad = loader.getCachedAd();
        if (ad == null) {
            return false;
        }
        // Set before posting, so a second call made before the post runs answers false; the posted
        // task clears the flag just before the listener gets the task.
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                listener.setAdTask(new AdTask(ad));
            }
        });
        return true;
    }

    /** The task's card is being shown: it now takes clicks for the ad, tagged with its report type. */
    public void addTask(AdTask task) {
        AdCardView card = (AdCardView) task.getView();
        if (card != null) {
            card.setClickInfo(task.getReportType());
            card.registerClick();
        }
    }

    public boolean isReady() {
        return !loading;
    }
}
