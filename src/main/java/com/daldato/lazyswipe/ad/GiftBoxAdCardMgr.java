/*
 * Shows a gift-box card inside a GiftBoxAdView container. loadAd starts an AdManager request and
 * places a loading view in the container. Load results are posted to a Handler as message 1
 * (loaded) or 0 (error). A loaded ad becomes a trigger ad card; on error or a null card, a
 * pull-card item is chosen in turn from a persisted index instead. Either card is wrapped with
 * close and refresh buttons by showGiftBoxView. An animation sequence then shrinks and fades the
 * loading view before scaling the card in. Refresh reruns the load with a fresh loading view, and
 * stats mark the result as a switch. When the container reports it has been removed, everything is
 * released.
 */
package com.daldato.lazyswipe.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.lazyswipe.LazySwipeApp;
import com.daldato.lazyswipe.R;
import com.daldato.lazyswipe.ad.view.AdCardView;
import com.daldato.lazyswipe.ad.view.DXClickListener;
import com.daldato.lazyswipe.ui.GiftBoxAdView;
import com.daldato.lazyswipe.ui.GiftBoxLoadingView;

import app.taboola.Logger;
import app.taboola.Preferences;
import app.taboola.StatsReporter;

import com.dcmobile.AdError;
import com.dcmobile.AdLoadListener;
import com.dcmobile.AdManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftBoxAdCardMgr implements GiftBoxAdView.RemoveContainerListener {
    private Context context;
    private GiftBoxAdView container;
    private RelativeLayout giftBoxLayout;
    private GiftBoxLoadingView loadingView;
    /**
     * Set once an ad card, not a pull card, has been shown; the hide animation's end copies it
     * into hideCompleted.
     */
    private boolean adShown;
    /**
     * Becomes true after the first refresh tap, so click and show stats send 2 instead of 1 from
     * then on.
     */
    private boolean refreshed;
    /**
     * Read on container removal: while false, an extra failure event is reported before release.
     */
    private boolean hideCompleted;

    private AnimatorSet showAnimatorSet;
    private AnimatorSet hideAnimatorSet;
    private AnimatorSet sequenceAnimatorSet;

    private ObjectAnimator showAlphaAnimator, showScaleXAnimator, showScaleYAnimator;
    private ObjectAnimator hideAlphaAnimator, hideScaleXAnimator, hideScaleYAnimator;

    private AdManager adLoader;

    /**
     * The Handler is created without a Looper, so it binds to the creating thread. Load callbacks
     * therefore reach onAdLoadFailed and onGiftBoxAdLoaded on that thread, as queued messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                {
                    if(Logger.DEBUG){
                        Logger.d("GiftBoxAdCardMgr", "giftBox ad loading failure");
                    }
                    onAdLoadFailed((AdError) msg.obj);
                    break;
                }

                case 1:
                {
                    onGiftBoxAdLoaded((AdManager) msg.obj);

                    break;
                }
            }
        }
    };

    /**
     * The container reports its own removal back to this object, and that drives release().
     */
    public GiftBoxAdCardMgr(Context ctx) {
        context = ctx;
        container = new GiftBoxAdView(ctx);
        loadingView = new GiftBoxLoadingView(ctx);
        container.setRemoveContainerListener(this);
        adLoader = new AdManager(context, AdPlace.GIFT_BOX);
    }

    /**
     * Button and card share one click listener, so a tap on either opens the item and reports the
     * same event.
     */
    private View createPullCardView(final PullCardItem item) {
        View view = LayoutInflater.from(context).inflate(R.layout.du_swipe_pull_card_layout, null);
        ((ImageView) view.findViewById(R.id.duswipe_pull_card_img)).setImageDrawable(item.getIcon());
        ((TextView) view.findViewById(R.id.duswipe_pull_card_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.duswipe_pull_card_text)).setText(item.getContent());
        TextView button = (TextView) view.findViewById(R.id.duswipe_pull_card_btn);
        button.setText(item.getButtonText());
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LazySwipeApp.getInstance().setAdClicked(true);
                item.open();
                StatsReporter.report(context, "ds_gbafk", "ds_gbafc");
            }
        };
        button.setOnClickListener(clickListener);
        view.setOnClickListener(clickListener);
        return view;
    }

    /**
     * Listeners are removed before cancel(), because cancel() would otherwise fire the hide
     * listener's onAnimationEnd during teardown. Animators that are not running are left alone.
     */
    private void cancelAnimator(Animator animator) {
        if (animator != null && animator.isRunning()) {
            if (animator instanceof ValueAnimator) {
                ((ValueAnimator) animator).removeAllUpdateListeners();
            }
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    /**
     * Each call builds a new layout and overwrites giftBoxLayout; the previous one is removed only
     * by the refresh handler's removeAllViews or by release.
     */
    private void showGiftBoxView(View view) {
        giftBoxLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams viewLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        viewLp.addRule(RelativeLayout.CENTER_IN_PARENT);

        int margin = context.getResources().getDimensionPixelSize(R.dimen.duswipe_giftbox_card_margin_left_right);
        viewLp.setMargins(margin, 0, margin, 0);
        // The refresh button is positioned BELOW this view's id, so a view without an id is given
        // one.
        if (view.getId() == View.NO_ID) {
            view.setId(1);
        }
        giftBoxLayout.addView(view, viewLp);

        int closeSize = context.getResources().getDimensionPixelSize(R.dimen.duswipe_giftbox_ad_close_size);
        RelativeLayout.LayoutParams closeLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeLP.width = closeSize;
        closeLP.height = closeSize;
        closeLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLP.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.duswipe_giftbox_ad_close_margin_top), context.getResources().getDimensionPixelSize(R.dimen.duswipe_giftbox_ad_close_margin_right), 0);
        ImageView close = new ImageView(context);
        // Closing is delegated to the app; teardown here happens later, through onRemoveContainer.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LazySwipeApp.getInstance().closeCard();
            }
        });
        close.setImageResource(R.drawable.du_swipe_gift_box_close_bg);
        giftBoxLayout.addView(close, closeLP);

        RelativeLayout.LayoutParams refreshLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        refreshLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        refreshLP.addRule(RelativeLayout.BELOW, view.getId());
        refreshLP.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.duswipe_giftbox_ad_refresh_margin_top), 0, 0);
        ImageView refresh = new ImageView(context);
        // Refresh clears the current card and starts a new load on the same AdManager, whose
        // listener is still the one loadAd set.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshed = true;
                container.removeAllViews();
                // The hide animation nulls loadingView, so a fresh loading view is built for each
                // refresh.
                if (loadingView == null) {
                    loadingView = new GiftBoxLoadingView(context);
                }
                container.addCenteredView(loadingView);
                loadingView.show();
                adLoader.load();
                StatsReporter.report(context, "ds_gbrk", "ds_gbrv");
            }
        });
        refresh.setImageResource(R.drawable.du_swipe_gift_box_refresh_bg);
        giftBoxLayout.addView(refresh, refreshLP);

        container.addCenteredView(giftBoxLayout);
        // Keeps the layout invisible until the show animation begins, since that animation starts
        // only after the hide animation.
        giftBoxLayout.setAlpha(0);
        showGiftBox();
    }

    /**
     * With no pull-card items, nothing replaces the loading view; only the failure event is
     * reported.
     */
    private void onAdLoadFailed(AdError error) {
        reportGiftBoxEvent("ds_gbes", error);
        List<PullCardItem> items = LazySwipeApp.getInstance().getPullCardItems();
        if (items.isEmpty()) {
            return;
        }
        Preferences pref = Preferences.getInstance();
        // The stored index is taken modulo the list size and then saved incremented. For example,
        // a stored 5 with 3 items shows item 2 and saves 6, and the next failure shows 6 % 3 = 0.
        int index = pref.getGiftBoxIndex() % items.size();
        PullCardItem itemToShow = items.get(index);
        pref.setGiftBoxIndex(index + 1);
        showGiftBoxView(createPullCardView(itemToShow));
        StatsReporter.report(context, "ds_gbafk", "ds_gbafs");
    }

    /**
     * Runs on the handler thread from message 1; a null card from the factory falls through to the
     * pull-card fallback.
     */
    private void onGiftBoxAdLoaded(AdManager ad) {
        // create ad card view based on the ad
        final AdCardView cardView = AdCardFactory.createCard(context, ADCardController.ADCardType.SWIPETRIGGERCARD, ad.getAdData(), false);

        if (cardView != null) {
            if(Logger.DEBUG){
                Logger.d("GiftBoxAdCardMgr", "giftBox ad is successfully loaded");
            }
            showGiftBoxView(cardView);
            // Set after showGiftBoxView has started the animations, but still before the hide
            // animation can end, because that end is delivered later on the same thread.
            adShown = true;
            cardView.registerClick();

            //stats ads data
            cardView.setDXClickListener(new DXClickListener() {
                @Override
                public void onClick() {
                    LazySwipeApp.getInstance().setAdClicked(true);
                    JSONObject value = new JSONObject();
                    try {
                        value.put("ds_gbcbs", cardView.getSourceType());
                        // Value 1 means the first load and 2 means a load after a refresh.
                        value.put("ds_gbswt", refreshed ? 2 : 1);//1 first; 2 switch
                        StatsReporter.report(context, "ds_gbcb", value);
                    } catch (JSONException e) {
                        //no happen
                    }
                }
            });

            // stats ads info
            JSONObject adValue = new JSONObject();
            try {
                adValue.put("ds_gbst", cardView.getSourceType());
                adValue.put("ds_gbswt", refreshed ? 2 : 1); //1 first; 2 switch
                StatsReporter.report(context, "ds_gbcss", adValue);
            } catch (JSONException e) {
                // JSONException is impossible, just do nothing here
            }
        } else {
            // The null error makes the failure event carry code -1.
            onAdLoadFailed(null);
        }
    }

    /**
     * Only the "ds_gbes" key adds an error code, with -1 standing in for a null error; other keys
     * such as "ds_gbul" send the key alone.
     */
    private void reportGiftBoxEvent(String key, AdError error){
        JSONObject eventValue = new JSONObject();
        try {
            eventValue.put("ds_gbsfc", key);
            if (key.equalsIgnoreCase("ds_gbes")) {
                eventValue.put("ds_gbec", error != null ? error.getErrorCode() : -1);
            }
            StatsReporter.report(context, "ds_gbsf", eventValue);
        } catch (JSONException e) {
            // do nothing
        }
    }

    /**
     * The card fades from 0.4 and scales from half size over 200 ms. It plays after the 100 ms
     * hide set, so the whole transition takes about 300 ms.
     */
    private void startShowAnimation() {
        showAlphaAnimator = ObjectAnimator.ofFloat(giftBoxLayout, "alpha", 0.4f, 1);
        showScaleXAnimator = ObjectAnimator.ofFloat(giftBoxLayout, "scaleX", 0.5f, 1);
        showScaleYAnimator = ObjectAnimator.ofFloat(giftBoxLayout, "scaleY", 0.5f, 1);

        showAnimatorSet = new AnimatorSet();
        showAnimatorSet.setInterpolator(new AccelerateInterpolator());
        showAnimatorSet.play(showAlphaAnimator).with(showScaleXAnimator).with(showScaleYAnimator);
        showAnimatorSet.setDuration(200);

        sequenceAnimatorSet = new AnimatorSet();
        // Needs hideAnimatorSet to be built first, which is why showGiftBox calls
        // prepareHideAnimation before this.
        sequenceAnimatorSet.play(hideAnimatorSet).before(showAnimatorSet);
        sequenceAnimatorSet.start();
    }

    /**
     * Targets the current loadingView, which must still be non-null when this is called.
     */
    private void prepareHideAnimation() {
        hideAlphaAnimator = ObjectAnimator.ofFloat(loadingView, "alpha", 1, 0);
        hideScaleXAnimator = ObjectAnimator.ofFloat(loadingView, "scaleX", 1, 0.3f);
        hideScaleYAnimator = ObjectAnimator.ofFloat(loadingView, "scaleY", 1, 0.3f);

        hideAnimatorSet = new AnimatorSet();
        hideAnimatorSet.setInterpolator(new AccelerateInterpolator());
        hideAnimatorSet.play(hideAlphaAnimator).with(hideScaleXAnimator).with(hideScaleYAnimator);
        hideAnimatorSet.setDuration(100);
        hideAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (loadingView != null) {
                    loadingView.hide();
                    container.removeView(loadingView);
                    loadingView = null;
                }

                // hideCompleted stays false when only a pull card was shown.
                if (adShown) {
                    hideCompleted = true;
                }
            }
        });
    }

    /**
     * Cancels each stored animator that is still running, including the outer sequence.
     */
    private void cancelAnimations() {
        cancelAnimator(hideAlphaAnimator);
        cancelAnimator(hideScaleYAnimator);
        cancelAnimator(hideAnimatorSet);

        cancelAnimator(showAlphaAnimator);
        cancelAnimator(showScaleXAnimator);
        cancelAnimator(showScaleYAnimator);
        cancelAnimator(showAnimatorSet);

        cancelAnimator(sequenceAnimatorSet);
    }

    /**
     * Order matters: animations are stopped and the loader detached and destroyed before views and
     * fields are cleared, so no callback touches nulled state. After release, every public method
     * except getContainer would fail on the null fields.
     */
    private void release() {
        cancelAnimations();

        if (adLoader != null) {
            adLoader.setListener(null);
            adLoader.destroy();
        }

        adLoader = null;

        if (container != null) {
            if (loadingView != null) {
                loadingView.hide();
                container.removeView(loadingView);
                loadingView = null;
            }
            if (giftBoxLayout != null) {
                container.removeView(giftBoxLayout);
                giftBoxLayout = null;
            }
            container.setRemoveContainerListener(null);
            container = null;
        }
        // Drops queued load messages so that onGiftBoxAdLoaded or onAdLoadFailed cannot run after
        // the fields are cleared.
        handler.removeCallbacksAndMessages(null);
        context = null;
    }

    public GiftBoxAdView getContainer() {
        return container;
    }

    /**
     * loadingView must be non-null here, which holds only until a hide animation has finished.
     */
    public void loadAd() {

        // Replaces any earlier listener, and both results are forwarded as handler messages
        // instead of being handled inside the callback. Clicks are counted through DXClickListener
        // on the card.
        adLoader.setListener(new AdLoadListener() {
            @Override
            public void onAdLoaded(AdManager ad) {

                handler.sendMessage(handler.obtainMessage(1, ad));
            }

            @Override
            public void onError(AdManager ad, AdError error) {
                if (Logger.DEBUG) {
                    Logger.d("GiftBoxAdCardMgr", "giftBox ad listener");
                }
                handler.sendMessage(handler.obtainMessage(0, error));
            }

            @Override
            public void onAdClicked(AdManager ad) {
            }
        });

        adLoader.load();

        if(Logger.DEBUG){
            Logger.d("GiftBoxAdCardMgr", "giftBox ad began to load");
        }

        // The loading view is added after load() starts; any result is still handled later because
        // it arrives as a queued message.
        container.addCenteredView(loadingView);
        StatsReporter.report(context, "ds_gbds", "ds_gbdv");
        loadingView.show();
    }

    /**
     * The hide set must be prepared first, because the show sequence plays it before the card
     * animation.
     */
    public void showGiftBox() {
        prepareHideAnimation();
        startShowAnimation();
    }

    //Release resources when container is completely closed
    @Override
    public void onRemoveContainer() {

        if (Logger.DEBUG) {
            Logger.d("GiftBoxAdCardMgr", "onRemoveContainer");
        }

        // Reports a "ds_gbul" event when the container is removed before an ad card's transition
        // has finished, or when only a pull card was shown.
        if (!hideCompleted) {
            reportGiftBoxEvent("ds_gbul", null);
        }

        release();
    }
}
