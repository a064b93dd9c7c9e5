/*
 * Builds the view for an ad slot in a column and reports its outcome through a ColumnAdListener.
 * loadAd starts an AdManager request, and the shared loading flag keeps a second request from
 * starting while one is in flight. On success, onAdLoaded turns the result into a news card or an
 * ad card, records stats and hands the card to the listener. The AdManager is then released.
 * shouldShowAd gates this flow on preference settings, install age, an id comparison and a time
 * window. createColumnCardView separately builds a card from a configured image and click URL.
 */
package com.daldato.lazyswipe.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.daldato.lazyswipe.DuWebActivity;
import com.daldato.lazyswipe.LazySwipeApp;
import com.daldato.lazyswipe.R;
import com.daldato.lazyswipe.ad.view.AdCardView;
import com.daldato.lazyswipe.ad.view.BigCardView;
import com.daldato.lazyswipe.ad.view.DXClickListener;
import com.daldato.lazyswipe.ad.view.RoundedImageView;

import app.taboola.AdLog;
import app.taboola.DeviceUtil;
import app.taboola.FeatureUtil;
import app.taboola.NewsCardView;
import app.taboola.Preferences;
import app.taboola.StatsReporter;

import com.dcmobile.AdError;
import com.dcmobile.AdLoadListener;
import com.dcmobile.AdManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ColumnAdCardMgr {
    private Context context;
    /**
     * True from the moment loadAd starts a request until onAdLoaded, onError or cancelLoad runs;
     * loadAd ignores calls while it is set.
     */
    private boolean loading = false;
    private AdManager adLoader;

    /**
     * constructor
     */
    public ColumnAdCardMgr(Context ctx) {
        context = ctx;
        adLoader = new AdManager(context, AdPlace.COLUMN);
    }

    /**
     * Runs as the AdManager load callback. It always ends by clearing loading and releasing
     * adLoader, even when the card cannot be built or no listener is set.
     */
    private void onAdLoaded(final ColumnAdListener listener, final AdManager ad) {

        View cardView;
        // Type 6 builds a NewsCardView from the ad data's item list; a null data object here is
        // reported as failure code -1 instead.
        if (ad.getAdType() == 6) {
            if (ad.getAdData() == null) {
                if (listener != null) {
                    listener.onAdFailed(-1);
                }
                loading = false;
                adLoader.release();
                return;
            }

            ArrayList items = (ArrayList) ad.getAdData().getItems();
            // create news card
            cardView = new NewsCardView(context, AdPlace.COLUMN, items, "newswipe", null);
            ((NewsCardView) cardView).setDXClickListener(new DXClickListener() {
                @Override
                public void onClick() {
                    LazySwipeApp.getInstance().setAdClicked(true);
                    if (listener != null) {
                        listener.onAdClick(ad);
                    }
                }
            });
            ((NewsCardView) cardView).bindData();
        } else {

            // create ad card view based on the ad
            if (shouldUseBigCard()) {
                // Large-screen devices get the big card type and others get the banner type;
                // AdCardFactory may return null, which is handled below.
                cardView = AdCardFactory.createCard(context, ADCardController.ADCardType.SWIPENEWBIGCARD, ad.getAdData(), false);
            } else {
                cardView = AdCardFactory.createCard(context, ADCardController.ADCardType.SWIPEBANNERCARD, ad.getAdData(), false);
            }

        }

        // With a null listener the card is built but never delivered, and no stats are reported.
        if (listener != null) {
            if (cardView != null) {
                if (cardView instanceof AdCardView) {
                    ((AdCardView) cardView).registerClick();
                }

                // stats ads info
                JSONObject adValue = new JSONObject();
                try {
                    adValue.put("ds_cacchk", String.valueOf(ad.getAdData().getCacheCheck()));
                    // Records 1 when the card is a BigCardView and 2 for any other view, including
                    // a NewsCardView.
                    adValue.put("ds_cacszk", (cardView instanceof BigCardView) ? 1 : 2);
                    StatsReporter.report(context.getApplicationContext(), "ds_cacsk", adValue);
                } catch (JSONException e) {
                    // JSONException is impossible, just do nothing here
                }

                listener.onAdReady(cardView);

            } else {
                listener.onAdFailed(-1);
            }
        }

        loading = false;

        adLoader.release();
    }

    public boolean shouldUseBigCard() {
        return DeviceUtil.isLargeScreen(context);
    }

    /**
     * Discover module columns show self-owned advertising cards
     */
    public View createColumnCardView() {
        // Returns null when the image loader yields no bitmap for the configured URL, so callers
        // must handle a null view.
        Bitmap adImage = LazySwipeApp.getInstance().getImageLoader().getBitmap(Preferences.getInstance().getColumnAdImageUrl());


        if (adImage == null) {
            return null;
        }

        // noinspection ConstantConditions
        FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.du_swipe_column_ad_card, null);
        RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.op_column_ad_card);

        imageView.setRoundedBitmap(adImage, DeviceUtil.dpToPx(context, 2), 15);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DuWebActivity.start(context, Preferences.getInstance().getColumnAdClickUrl());
                LazySwipeApp.getInstance().setAdClicked(true);
                StatsReporter.report(context, "ds_ock", "ds_occv");
            }
        });
        // Dims the card to 0.9 alpha while pressed and restores it on release; returning false
        // lets the click listener above still fire.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setAlpha(0.9f);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.setAlpha(1.0f);
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Control loading ad
     */
    public void loadAd(final ColumnAdListener listener) {
        // A second call during an in-flight load returns at once, and the new listener is not
        // installed.
        if (loading) {
            return;
        }

        adLoader.setListener(new AdLoadListener() {
            @Override
            public void onAdLoaded(AdManager ad) {

                ColumnAdCardMgr.this.onAdLoaded(listener, ad);
            }

            @Override
            public void onError(AdManager ad, AdError error) {

                AdLog.log("ColumnAdCardMgr", "onError : " + error.getErrorCode());
                if (listener != null) {
                    listener.onAdFailed(error.getErrorCode());
                }

                loading = false;
            }

            @Override
            public void onAdClicked(AdManager ad) {
                AdLog.log("ColumnAdCardMgr", "onClick : click ad");
                LazySwipeApp.getInstance().setAdClicked(true);
                if (listener != null) {
                    listener.onAdClick(ad);
                }
            }
        });

        // Set before load() so that a callback arriving during load() can still clear it.
        loading = true;
        adLoader.load();
    }

    /**
     * Control loading conditions
     */
    public boolean shouldShowAd() {
        boolean should = false;

        if (!Preferences.getInstance().isColumnAdEnabled()) {
            return false;
        }

        int daysInstalled = FeatureUtil.getDaysInstalled(context);
        int minValue = Preferences.getInstance().getColumnAdMinValue();
        int maxValue = Preferences.getInstance().getColumnAdMaxValue();
        // A max of 0 removes the upper bound: for example, 10 days installed with min 3 and max 0
        // passes, while max 7 would fail.
        if (daysInstalled >= minValue &&
                (daysInstalled <= maxValue ||
                        maxValue == 0)) {
            long savedId = Preferences.getInstance().getColumnAdSavedId();
            long currentId = Preferences.getInstance().getColumnAdCurrentId();
            // A saved id of 0 blocks the ad, and so does a current id equal to the saved one.
            if (savedId != 0 && currentId != savedId) {

                long now = System.currentTimeMillis();
                // Both ends of the start–end window are inclusive.
                if (now <= Preferences.getInstance().getColumnAdEndTime() &&
                        now >= Preferences.getInstance().getColumnAdStartTime()) {
                    should = true;
                }
            }
        }
        return should;
    }

    public void reportLoadCanceled() {
        // Reports only when a request is still in flight, so it must run before cancelLoad clears
        // the flag.
        if (loading) {
            StatsReporter.report(context, "ds_cacsfk", String.valueOf(3));
        }
    }

    public void cancelLoad() {
        // Detaching the listener drops any late callback, and clearing the flag lets the next
        // loadAd start a fresh request.
        loading = false;
        adLoader.setListener(null);
    }

    public interface ColumnAdListener {
        void onAdReady(View view);

        void onAdClick(AdManager ad);

        void onAdFailed(int errorCode);
    }
}
