/*
 * Wraps one AdManager to turn loaded ad data into AdCardView cards and hand them to an
 * AdCardListener. Each load method installs its own AdLoadListener on the shared AdManager and
 * then calls load, so the most recent call decides who receives the next result. loadSwipeBigCard
 * and loadSwipeSmallCard first try the AdManager cache and answer synchronously when it holds ads.
 * The loaded, adShown and cancelled flags are written by loadCard and its callbacks and read by
 * cancelAndGetState. The ad and click listeners are read only when a result arrives, so they must
 * be set before then to take effect.
 */
package com.daldato.lazyswipe.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dcmobile.AdData;
import com.dcmobile.AdError;
import com.dcmobile.AdLoadListener;
import com.dcmobile.AdManager;
import com.daldato.lazyswipe.ad.view.AdCardClickListener;
import com.daldato.lazyswipe.ad.view.AdCardListener;
import com.daldato.lazyswipe.ad.view.AdCardView;
import com.daldato.lazyswipe.ad.view.SmallCardList;

import app.taboola.AdLog;

import java.util.ArrayList;
import java.util.List;

public class ADCardController {

    /**
     * Selects which view AdCardFactory builds; loadCard sends APPLOCKBIGCARD to the four-argument
     * factory overload and every other value to the callback overload.
     */
    public enum ADCardType {
        SWIPECARD,
        APPLOCKBIGCARD,
        SWIPEBIGCARD,
        SWIPESMALLCARD,
        SWIPEBANNERCARD,
        SWIPENEWBIGCARD,
        SWIPETRIGGERCARD
    }

    private static final String TAG = ADCardController.class.getSimpleName();
    private Context context;
    private AdCardListener adListener;
    private AdCardClickListener clickListener;
    private AdCardView adCard;
    /**
     * Set true in loadCard's onAdLoaded even when that load was cancelled, and reset to false at
     * the start of each loadCard call.
     */
    private boolean loaded;
    private boolean adShown;
    /**
     * Checked before a card is built and again before it is delivered, so a cancel at either point
     * suppresses onSuccess in loadCard's flow; the loadSwipe methods never read it.
     */
    private boolean cancelled;

    private AdManager nativeAdLoader;
    /**
     * Bound to the main looper, so the posted onCardReady work runs onSuccess on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int placeId;

    public ADCardController(Context context, int placeId) {
        this(context, placeId, 1);
    }

    public ADCardController(Context context, int placeId, int requestCount) {
        // Cards are built with the application context kept here, while AdManager receives the
        // context exactly as passed in.
        this.context = context.getApplicationContext();
        this.placeId = placeId;
        nativeAdLoader = new AdManager(context, placeId, requestCount);
    }

    /**
     * Number of ads the AdManager currently holds; the loadSwipe methods and AdCardManager use it
     * to choose between serving from cache and starting a network load.
     */
    public int getCachedCount() {
        return nativeAdLoader.getTotal();
    }

    /**
     * All three flags are reset so a cancel from an earlier load cannot block this one; the
     * listener is installed before load so no result is missed.
     */
    public void loadCard(final ADCardType type) {
        loaded = false;
        adShown = false;
        cancelled = false;

        nativeAdLoader.setListener(new AdLoadListener() {
            @Override
            public void onAdLoaded(AdManager adLoader) {

                AdLog.d(TAG, "ADCardController DuNativeAd onAdLoaded");
                loaded = true;
                if (cancelled) {
                    return;
                }

                // APPLOCKBIGCARD builds its card synchronously and delivers it at once without
                // setting adShown; other types wait for the factory to call onCardReady or
                // onCardFailed.
                if (ADCardType.APPLOCKBIGCARD.equals(type)) {
                    adCard = AdCardFactory.createCard(context, type, adLoader.getAdData(), false);
                    if (adListener != null) {
                        adListener.onSuccess(adCard);
                    }
                } else {
                    adCard = AdCardFactory.createCard(context, type, placeId, adLoader.getAdData(), new AdCallback() {

                        @Override
                        public void onCardFailed() {
                            // An image or card failure surfaces to the listener as CARD_LOAD_ERROR
                            // rather than as an AdManager error.
                            if (adListener != null) {
                                adListener.onFail(AdError.CARD_LOAD_ERROR);
                            }
                        }

                        @Override
                        public void onCardReady() {
                            // Posted: on a memory-cache hit the image loader calls back before
                            // createCard has returned and adCard holds this load's card.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // adShown is set only here, so cancelAndGetState returns -1
                                    // only after the listener has received the card; a load
                                    // cancelled before then delivers nothing.
                                    if (cancelled) {
                                        return;
                                    }
                                    if (adCard != null && adListener != null) {
                                        adListener.onSuccess(adCard);
                                        adShown = true;
                                    } else {
                                        AdLog.d(TAG, "null == mAdCard");
                                    }
                                }
                            });
                        }

                    });

                }

            }

            @Override
            public void onError(AdManager adLoader, AdError adError) {
                // Load errors are forwarded whether or not the load was cancelled.
                if (adListener != null) {
                    adListener.onFail(adError);
                }
            }

            @Override
            public void onAdClicked(AdManager adLoader) {

            }
        });

        nativeAdLoader.load();
    }

    public void setClickListener(AdCardClickListener lis) {
        clickListener = lis;
    }

    public void setAdListener(AdCardListener lis) {
        this.adListener = lis;
    }

    /**
     * 不等缓存满，先返回
     */
    public void loadSwipeBigCard() {
        // With cached ads the card is built and onSuccess fires before this method returns, on the
        // caller's thread; with none, a listener is installed and delivery happens later from
        // AdManager's callback.
        int cnt = getCachedCount();
        AdLog.d(TAG, "big cache total : " + cnt);
        if (cnt > 0) {
            // A positive count does not guarantee an ad: a null from getCachedAd is reported as
            // NO_FILL_ERROR.
            AdData adData = nativeAdLoader.getCachedAd();
            if (adData != null) {
                adCard = AdCardFactory.createCard(context, ADCardType.SWIPEBIGCARD, adData, false);
                if (adListener != null) {
                    // The click listener is attached only when an AdCardListener exists, right
                    // before the card is handed over.
                    adCard.setAdCardClickListener(clickListener);

                    AdLog.d(TAG, "getSwipeBigCard mAdListener onSuccess");
                    adListener.onSuccess(adCard);
                } else {
                    AdLog.d(TAG, "null == mAdListener");
                }
            } else if (adListener != null) {
                adListener.onFail(AdError.NO_FILL_ERROR);
            }
        } else {
            // Replaces any listener that loadCard or loadSwipeSmallCard installed earlier on the
            // same AdManager.
            nativeAdLoader.setListener(new AdLoadListener() {
                @Override
                public void onAdLoaded(AdManager adLoader) {

                    AdLog.d(TAG, "ADCardController DuNativeAd onAdLoaded");
                    adCard = AdCardFactory.createCard(
                            context,
                            ADCardType.SWIPEBIGCARD,
                            adLoader.getAdData(), false);
                    if (adListener != null) {
                        adCard.setAdCardClickListener(clickListener);

                        AdLog.d(TAG, "getSwipeBigCard mAdListener onSuccess");
                        adListener.onSuccess(adCard);
                    } else {
                        AdLog.d(TAG, "null == mAdListener");
                    }

                }

                @Override
                public void onError(AdManager adLoader, AdError adError) {
                    AdLog.d(TAG, "getSwipeBigCard AdError : "
                            + adError.getErrorMessage());
                    if (adListener != null) {
                        AdLog.d(TAG, "getSwipeBigCard mAdListener onFail");
                        adListener.onFail(adError);
                    } else {
                        AdLog.d(TAG, "null == mAdListener");
                    }
                }

                @Override
                public void onAdClicked(AdManager adLoader) {

                }
            });

            nativeAdLoader.load();
        }
    }

    public void loadSwipeSmallCard() {
        AdLog.d(TAG, "getTotalAdCount : " + getCachedCount());
        int cnt = getCachedCount();

        if (cnt > 0) {
            List<AdData> adDatas = new ArrayList<AdData>();

            // Takes at most three cached ads: with cnt = 5, indices 0, 1 and 2 call getCachedAd
            // and i = 3 breaks; null results are skipped, so the list can hold fewer than three
            // entries or none at all.
            for (int i = 0; i < cnt; i++) {
                if (i < 3) {
                    AdLog.d(TAG, "i : " + i);
                    AdData adData = nativeAdLoader.getCachedAd();
                    if (adData != null) {
                        adDatas.add(adData);
                    }
                } else {
                    break;
                }
            }

            adCard = AdCardFactory.createCardList(
                    context, adDatas);
            // The cast holds because createCardList always returns a SmallCardList; its click
            // listener is set before onSuccess hands it over.
            if (adListener != null) {
                ((SmallCardList) adCard)
                        .setOnClickListener(clickListener);

                AdLog.d(TAG, "getSwipeSmallCard mAdListener onSuccess");
                adListener.onSuccess(adCard);
            } else {
                AdLog.d(TAG, "null == mAdListener");
            }

        } else {
            nativeAdLoader.setListener(new AdLoadListener() {

                @Override
                public void onAdLoaded(AdManager adLoader) {

                    AdLog.d(TAG, "ADCardController DuNativeAd onAdLoaded");
                    List<AdData> adDatas = new ArrayList<AdData>();
                    // A fresh load yields one AdData, so the network path shows a list with a
                    // single card.
                    adDatas.add(adLoader.getAdData());
                    adCard = AdCardFactory.createCardList(
                            context, adDatas);
                    if (adListener != null) {
                        ((SmallCardList) adCard)
                                .setOnClickListener(clickListener);

                        AdLog.d(TAG, "getSwipeSmallCard mAdListener onSuccess");
                        adListener.onSuccess(adCard);
                    } else {
                        AdLog.d(TAG, "null == mAdListener");
                    }

                }

                @Override
                public void onError(AdManager adLoader, AdError adError) {
                    AdLog.d(TAG, "getSwipeSmallCard AdError : "
                            + adError.getErrorMessage());
                    if (adListener != null) {
                        AdLog.d(TAG, "getSwipeSmallCard mAdListener onFail");
                        adListener.onFail(adError);
                    } else {
                        AdLog.d(TAG, "null == mAdListener");
                    }
                }

                @Override
                public void onAdClicked(AdManager adLoader) {

                }
            });

            nativeAdLoader.load();
        }

    }

    /**
     * 标记取消，之后加载完成的卡片不再回调
     *
     * @return -1 加载成功
     *          1 还在加载中
     *          2 已经加载完成但是还没有addview
     */
    public int cancelAndGetState() {
        // The flag is set before the checks, so every call cancels whatever state it returns;
        // loaded and adShown change only in loadCard and its callbacks, so the state reflects the
        // last loadCard, not the loadSwipe methods.
        cancelled = true;
        if (!loaded) {
            return 1;
        }
        if (!adShown) {
            return 2;
        }
        return -1;
    }

    public void fill() {
        // Delegates to AdManager.fill; AdCardManager.fillAd calls this on a TaskExecutor thread
        // when the cache is empty.
        nativeAdLoader.fill();
    }

}
