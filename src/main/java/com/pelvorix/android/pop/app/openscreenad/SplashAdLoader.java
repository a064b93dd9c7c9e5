/*
 * Fetches one splash ad for the splash placement and hands it to a subclass, which implements
 * onAdLoaded and onAdFailed to show or skip it. load() creates the platform's AdManager and
 * registers a listener that turns each platform callback into one of the two abstract calls.
 * handleClick() reports a tap and opens the ad's link. release() detaches the listener before
 * freeing the manager, so no later callback reaches the subclass.
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dcmobile.AdError;
import com.dcmobile.AdLoadListener;
import com.dcmobile.AdManager;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.statistics.StatisticsManager;

/** Loads the splash ad from the ad platform and opens its link when it is tapped. */
public abstract class SplashAdLoader {
    private AdManager adManager;

    public abstract void onAdFailed();

    public abstract void onAdLoaded(SplashAdConfig.AdItem adInfo);

    public void load() {
        adManager = new AdManager(FexApplication.getInstance(), SplashAdConfig.SPLASH_PLACEMENT_ID);
        adManager.setListener(new AdLoadListener() {
            @Override
            public void onAdLoaded(AdManager manager) {
                // An ad with no data or no image URL counts as a failure, so the subclass is only
                // given an item that has an image to show.
                if (manager.getAdData() == null || manager.getAdData().getImageUrl() == null) {
                    onAdFailed();
                } else {
                    SplashAdLoader.this.onAdLoaded(new SplashAdConfig.AdItem(manager.getAdData()));
                }
            }

            @Override
            public void onError(AdManager manager, AdError error) {
                onAdFailed();
            }

            @Override
            public void onAdClicked(AdManager manager) {
            }
        });
        adManager.load();
    }

    /** Reports the click on the ad and opens its link (the second one when the first is empty). */
    public void handleClick(Activity activity, String adId, String clickUrl, String fallbackUrl) {
        StatisticsManager.getInstance().reportEvent("splash_ad_click", adId);
        // Example: clickUrl "" with fallbackUrl set opens the fallback; if both are null or empty,
        // only the click is reported.
        String url = clickUrl != null && !clickUrl.isEmpty() ? clickUrl : fallbackUrl;
        if (url == null || url.isEmpty()) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (adManager != null) {
            adManager.setListener(null);
            adManager.release();
            adManager = null;
        }
    }
}
