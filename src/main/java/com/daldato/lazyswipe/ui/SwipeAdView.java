/*
 * Builds a full-screen swipe overlay that shows either a draggable ad card or, when the current ad
 * type is "slot" or no cached card or network is available, a slot machine whose spins award score
 * and can reveal an ad below it. init creates the card container through initAdCardContainer, and
 * its drag callbacks drive the black background dimming and decide at drag start whether the slot
 * machine and its ad card view are built. A spin runs through the slot listener: onAmbulateStop
 * marks the view busy and tries to load an ad, setAdTask stores a task supplied from outside, and
 * onResult hands the payout and any ad to showResult. When the coin flake animation finishes, it
 * either releases the slot through resetSlot or first slides the ad card into place with
 * moveAdCard. Named animators are cached in one map so later runs reuse them, and destroy cancels
 * the running ones.
 */
package com.daldato.lazyswipe.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.daldato.lazyswipe.LazySwipeApp;
import com.daldato.lazyswipe.R;
import com.daldato.lazyswipe.ad.ADCardController;
import com.daldato.lazyswipe.ad.AdCardManager;

import app.taboola.AdLoader.AdLoadListener;
import app.taboola.AdManager;
import app.taboola.AdTask;
import app.taboola.AdTask.AdTaskListener;
import app.taboola.DeviceUtil;
import app.taboola.FeatureUtil;
import app.taboola.Logger;
import app.taboola.Preferences;
import app.taboola.PrefsReader;
import app.taboola.ScoreDialog;
import app.taboola.SlotScoreDialog;
import app.taboola.StatsReporter;
import app.taboola.ViewHelper;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SwipeAdView extends RelativeLayout implements AdLoadListener, AdTaskListener {
    /**
     * Icon drawables loaded in this order into slotDrawables by init and passed to
     * SlotMachineView.setSlotBitmaps.
     */
    private static final int[] slotIconIds = new int[]{R.drawable.duapp_icon_battery, R.drawable.duapp_icon_booster,
        R.drawable.duapp_icon_browser, R.drawable.duapp_icon_es, R.drawable.duapp_icon_flashlight,
        R.drawable.duapp_icon_keyboard, R.drawable.duapp_icon_launcher,
        R.drawable.duapp_icon_privlock, R.drawable.duapp_icon_tube};
    /**
     * Timeout passed to tryLoad when a spin stops with no triple coming; 12 seconds is 12000 ms.
     */
    private static final long adTimeoutMillis = TimeUnit.SECONDS.toMillis(12);
    /**
     * Top margin used by moveAdCard for cards that are not big cards; the next field is the margin
     * for big cards.
     */
    private final int funcCardMarginTop = getContext().getResources().getDimensionPixelSize(R.dimen.duswipe_func_card_margin_top);
    private final int adCardMarginTop = getContext().getResources().getDimensionPixelSize(R.dimen.duswipe_ad_card_margin_top);
    /**
     * Set on each drag start from AdCardManager.hasCache for the current ad type; false sends the
     * drag to the slot machine.
     */
    private boolean hasCache;
    /**
     * When true, onTouchEvent consumes ACTION_DOWN; it is set on drag start and spin stop, and
     * cleared only when a drag ends with the dragging flag clear.
     */
    private boolean consumeTouch;
    /**
     * Distance of 350 dp, in pixels, by which a new slot machine starts shifted above its laid-out
     * position.
     */
    private int slotOffset;
    private int headerHeight;
    /**
     * Top of the visible window frame, set once in onLayout and only when the card container
     * starts at screen top; otherwise it stays 0. It is the y the slot machine slides to.
     */
    private int statusBarTop;
    private AdCardContainer cardContainer;
    private RelativeLayout rootLayout;
    private SlotMachineView slotView;
    private View headerView;
    private AdCardView adCardView;
    /**
     * Last value reported by onDragSettle; onDragEnd branches on it, and onDragStart ignores new
     * starts while it is true.
     */
    private boolean dragging;
    /**
     * Guards onLayout so the top adjustment runs on the first layout pass only.
     */
    private boolean layoutDone;
    private AdViewEventListener eventListener;
    private ValueAnimator dragAnimator;
    /**
     * Animators cached by name (slotmove, slotend, admove, adend), so repeated spins reuse one
     * instance together with its listeners; destroy cancels the running ones and empties the map.
     */
    private ConcurrentHashMap<String, ValueAnimator> animators;
    /**
     * Ad for the current spin. onAmbulateStop clears it and setAdTask sets it; showResult and the
     * flake finish read it to decide whether an ad card is shown.
     */
    private AdTask adTask;
    private ArrayList<Drawable> slotDrawables;
    private Context appContext;
    private Preferences prefs;
    private CoinFlakeView flakeView;
    private Random random;
    private SlotScoreDialog slotScoreDialog;
    private ScoreDialog scoreDialog;
    /**
     * True from spin stop until resetSlot; while it is set the present click is ignored, and
     * detaching reports an interrupted spin.
     */
    private boolean busy;
    private Rect windowRect;
    private SlideSide slideSide;
    private AdCardManager adCardManager;
    /**
     * When true, onAttachedToWindow removes every child, the card container included, instead of
     * filling an ad.
     */
    private boolean justSlotMachine;

    public SwipeAdView(Context context, SlideSide side) {
        super(context);
        init(side);
    }

    /**
     * Paints the root background black with opacity 1 minus the clamped ratio, capped at 0.9. For
     * example, ratio 0.3 gives alpha 0.7 and argb alpha 178; ratio 0 or below gives 0.9 and 229; a
     * ratio above 1 gives a fully transparent background.
     */
    private void setRootAlpha(float ratio) {
        if (ratio > 1) {
            ratio = 1;
        } else if (ratio < 0) {
            ratio = 0;
        }
        float alpha = 1 - ratio;
        if (alpha > 0.9f) {
            alpha = 0.9f;
        }
        rootLayout.setBackgroundColor(Color.argb((int) (255 * alpha), 0, 0, 0));
    }

    /**
     * Receives slot machine callbacks; startTime lives here so onResult can report how long passed
     * since the spin stopped.
     */
    private SlotMachineView.OnSlotListener slotListener = new SlotMachineView.OnSlotListener() {
        private long startTime;

        // Runs after the reels settle. It shows the ad card view, plays the slot's back animation
        // and creates the coin flake view on first use. It then lets showResult lay out the reward
        // and any ad, asks for the next ad to be prepared, and reports the milliseconds elapsed
        // since onAmbulateStop set startTime.
        @Override
        public void onResult(boolean forcedTriple, int result) {
            consumeTouch = true;
            adCardView.setVisibility(VISIBLE);
            if (slotView != null) {
                slotView.showBackAnim();
            }
            if (flakeView == null) {
                initFlakeView();
            }
            showResult(forcedTriple, result);
            preloadAd();
            StatsReporter.report(appContext, "ds_srtbk", String.valueOf(SystemClock.elapsedRealtime() - startTime));
        }

        // Called when the reels stop. It locks the slot, marks the view busy and drops any
        // previous ad task; unless a triple is coming, it requests a new ad, with this view as the
        // load listener.
        @Override
        public void onAmbulateStop(boolean tripleComing) {
            // When the duswipe feature is enabled, any slot listener holder kept by the
            // application is dismissed first.
            if (PrefsReader.getInstance().isEnabled("duswipe")) {
                LazySwipeApp.SlotListenerHolder holder = LazySwipeApp.getInstance().getSlotListenerHolder();
                if (holder != null) {
                    holder.dismiss();
                }
            }

            String slotTriggerType = null;
            if (slotView != null) {
                slotView.setCanRun(false);
                slotTriggerType = slotView.getReportTriggeredType();
            }

            // busy stays true until resetSlot, which the flake finish or the ad card animations
            // call.
            busy = true;
            consumeTouch = true;
            // Cleared so that showResult only uses an ad supplied for this spin through setAdTask.
            adTask = null;
            boolean hasAd = false;
            // An ad load is attempted only when no triple is coming, with a 12 s
            // timeout. Its outcome decides whether the slot repeats.
            if (!tripleComing) {
                hasAd = AdManager.getManager("duswipe").tryLoad(adTimeoutMillis, SwipeAdView.this);
            }
            if (slotView != null) {
                slotView.setNeedRepeat(hasAd);
            }
            // The spin animation plays here only while the stored step is 0.
            if (slotView != null && prefs.getStep() == 0) {
                slotView.playSpinAnim();
            }

            // Fades the previous ad card view out over 200 ms and, on end, shifts it up by its own
            // height; if the view is gone mid-fade, the animation is ended early.
            ValueAnimator animator = ValueAnimator.ofFloat(1.f, 0.f);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (adCardView != null) {
                        float pro = (Float) animation.getAnimatedValue();
                        ViewHelper.setAlpha(adCardView, pro);
                    } else {
                        animation.end();
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewHelper.setTranslationY(adCardView, -adCardView.getHeight());
                }
            });
            animator.start();
            prefs.resetSpin();
            startTime = SystemClock.elapsedRealtime();
            if (!TextUtils.isEmpty(slotTriggerType)) {
                StatsReporter.report(appContext, "ds_smabk", slotTriggerType);
            }
            StatsReporter.report(appContext, "ds_snsabk", FeatureUtil.getNetworkState(getContext()));
        }

        // Delegates to canTripleNow, which may also advance the stored step.
        @Override
        public boolean canTriple() {
            return canTripleNow();
        }
    };

    /**
     * Creates the slot machine and the ad card view once; if both exist it does nothing. The ad
     * card view is added hidden before the slot view, so the slot is drawn above it.
     */
    private void initSlot(String slotTriggerType) {
        if (slotView != null && adCardView != null) {
            return;
        }
        slotView = new SlotMachineView(getContext());
        slotView.setReportTriggeredType(slotTriggerType);
        slotView.setSlotBitmaps(slotDrawables);
        slotView.setPresentClickLis(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks during a spin are ignored.
                if (busy) {
                    return;
                }
                StatsReporter.report(appContext, "ds_sabk", "ds_sscbv");
                // Below 10000 points the plain score dialog is shown; at 10000 or more, the slot
                // score dialog is shown with report type click.
                if (prefs.getScore() < 10000) {
                    if (scoreDialog == null) {
                        scoreDialog = new ScoreDialog(getContext());
                    }
                    scoreDialog.show();
                } else {
                    getScoreDialog("click").show();
                }
            }
        });
        // Starts the slot 350 dp above its place; animateSlotIn later moves it to statusBarTop.
        ViewHelper.setTranslationY(slotView, -slotOffset);
        slotView.setOnSlotListener(slotListener);
        headerView = slotView.findViewById(R.id.slot_header);

        adCardView = new AdCardView(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adCardView.setVisibility(GONE);
        rootLayout.addView(adCardView, lp);

        RelativeLayout.LayoutParams slotlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        slotlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(slotView, slotlp);
    }

    /**
     * Reports a failed card show as JSON carrying the ad type and an error code; onDragStart
     * passes 1 for no cached card and 2 for no network. A JSONException drops the report.
     */
    private void reportSlotFail(String adType, int errCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("ds_acck", adType);
            json.put("ds_acfk", 2);
            json.put("ds_acsfck", errCode);
            StatsReporter.report(appContext.getApplicationContext(), "ds_acsfk", json);
        } catch (JSONException e) {
            // ignore
        }
    }

    /**
     * Slides the slot machine down to statusBarTop over 400 ms, bounces it, and starts a spin 100
     * ms after the bounce. The first call builds and caches the slotmove animator with its
     * listener, so the isUserRefresh value reported at the end is always the one from that first
     * call. Later calls only reset the values to run from the current translation Y to
     * statusBarTop.
     */
    private void animateSlotIn(final boolean isUserRefresh) {
        ObjectAnimator anim = (ObjectAnimator) animators.get("slotmove");
        if (anim == null) {
            anim = ObjectAnimator.ofFloat(slotView, "y", -slotView.getHeight(), statusBarTop);
            animators.put("slotmove", anim);
            anim.setDuration(400);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.addListener(new AnimatorListenerAdapter() {
                private float baseY;

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Records the resting translation, so the bounce offsets are added to it
                    // rather than replacing it.
                    baseY = ViewHelper.getTranslationY(slotView);
                    ValueAnimator anim = animators.get("slotend");
                    if (anim == null) {
                        // With CycleInterpolator(1), the 0 to 50 range is traced as one sine cycle
                        // over 500 ms, so the slot moves about 50 px down and back, then about 50
                        // px up and back.
                        anim = ValueAnimator.ofFloat(0.f, 50.f);
                        animators.put("slotend", anim);
                        anim.setDuration(500);
                        anim.setInterpolator(new CycleInterpolator(1.f));
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float pro = (Float) animation.getAnimatedValue();
                                ViewHelper.setTranslationY(slotView, pro + baseY);
                            }
                        });
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator endAnim) {
                                slotView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (slotView != null) {
                                            slotView.startSpin();
                                        }
                                    }
                                }, 100L);
                            }
                        });
                    }
                    anim.start();
                    slotView.showHeaderAnim();
                    prefs.setPendingScore(prefs.getPendingScore());
                    StatsReporter.report(appContext, "ds_ssbk", isUserRefresh ? "ds_ssfdbv" : "ds_ssfcbv");
                }
            });
        } else {
            anim.setFloatValues(ViewHelper.getTranslationY(slotView), statusBarTop);
        }
        anim.start();
    }

    /**
     * Turns a spin result into a payout and fills the ad card view. REWARD_BOTH pays the stored
     * sevens amount and REWARD_SINGLE the triples amount, both flagged as jackpot. Any other
     * result pays 2 to 5 and, if an ad task arrived, registers it with the duswipe manager and
     * takes its view.
     */
    private void showResult(boolean forcedTriple, int result) {
        int money = 0;
        int step = 1;

        View adView = null;
        boolean isBigCard = false;
        boolean isJackpot = false;
        // With no ad task the old card background is cleared; the children are removed in every
        // case.
        if (adTask == null) {
            adCardView.setBackgroundDrawable(null);
        }
        adCardView.removeAllViews();
        if (result == SlotMachineView.REWARD_BOTH) {
            money = prefs.getSevens();
            // A natural jackpot, one not forced through canTriple, writes the current step back
            // through setStep.
            if (!forcedTriple) {
                Logger.info("SwipeAdView", "user get result 777 naturally, set next ensure loop");
                prefs.setStep(prefs.getStep());
            }
            isJackpot = true;
        } else if (result == SlotMachineView.REWARD_SINGLE) {
            money = prefs.getTriples();
            if (!forcedTriple) {
                Logger.info("SwipeAdView", "user get result Tripe naturally, set next ensure loop");
                prefs.setStep(prefs.getStep());
            }
            isJackpot = true;
        } else {
            if (adTask != null) {
                adTask.setReportType(slotView.getReportTriggeredType());
                AdManager.getManager("duswipe").addTask(adTask);
                adView = adTask.getView();
                isBigCard = adTask.getType() == AdTask.TYPE_BIG_CARD;
            } else {
                Logger.error("SwipeAdView", "pull ad view can`t be null, error occurs");
            }
            // step is 1 and nextInt(4) gives 0 to 3, so a non-jackpot pays 2 to 5; for example,
            // nextInt returning 2 pays 4.
            money = step + random.nextInt(4) + 1;
        }

        // The payout is stored before the flake animation starts; that animation's listener
        // updates the displayed score and then runs the post-spin steps.
        prefs.setSlotResult(money);
        flakeView.playScoreAnimation(money, slotView.getScore(), isJackpot);

        if (adView != null) {
            FrameLayout.LayoutParams adCardLp;
            // Big cards get a fixed width from resources, while other cards wrap their content;
            // both are centred in the card view.
            if (isBigCard) {
                adCardLp = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.duswipe_slot_ad_width),
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            } else {
                adCardLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            }
            adCardView.addCard(adView, adCardLp);
        }
    }

    /**
     * Returns the shared slot score dialog. It is created on first use with a dismiss hook that
     * reloads the displayed score from Preferences, and its report type is replaced on every call.
     */
    private SlotScoreDialog getScoreDialog(String triggerType) {
        if (slotScoreDialog == null) {
            slotScoreDialog = new SlotScoreDialog(getContext());
            slotScoreDialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (slotView != null) {
                        slotView.setScore(Preferences.getInstance().getScore());
                    }

                }
            });
        }
        slotScoreDialog.setReportType(triggerType);
        return slotScoreDialog;
    }

    /**
     * Prepares the next show after an unfinished drag. With a slot machine present, it slides the
     * slot back in and advances the ad type only if the current type is slot; without one, it
     * always advances. The card manager is then filled for whichever type is now current.
     */
    private void showNext(boolean fromUser) {
        if (slotView != null) {
            animateSlotIn(fromUser);
            String showType = prefs.getAdType();
            if ("slot".equals(showType)) {

                if (Logger.DEBUG) {
                    Logger.info("SwipeAdView", "show slot");
                }
                prefs.advanceAdType();
            } else {
                if (Logger.DEBUG) {
                    Logger.info("SwipeAdView", "show default slot:" + showType);
                }
            }
        } else {
            if (Logger.DEBUG) {
                Logger.info("SwipeAdView", "show ad card :" + prefs.getAdType());
            }
            prefs.advanceAdType();
        }

        adCardManager.fillAd(prefs.getAdType());
        if (Logger.DEBUG) {
            Logger.info("SwipeAdView", "fill card :" + prefs.getAdType());
        }
    }

    /**
     * Creates the card container once, taking it from AdCardManager, and wires its drag callbacks
     * to the dimming, the slot fallback and the card loading. The container is added to this view
     * at full size.
     */
    private void initAdCardContainer() {
        if (cardContainer != null) {
            if (Logger.DEBUG) {
                Logger.info("SwipeAdView", "AdCardContainer has created");
            }
            return;
        }
        if (Logger.DEBUG) {
            Logger.info("SwipeAdView", "AdCardContainer created");
        }

        RelativeLayout.LayoutParams cl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cl.addRule(CENTER_HORIZONTAL);

        cardContainer = adCardManager.getCardContainer();
        cardContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        cardContainer.setSlideSide(slideSide);
        cardContainer.setDraggerListener(new AdCardDragger.DraggerListener() {
            // Ad type read at the last drag start that passed its early return; onDragSettle
            // reuses it to reload the card.
            private String type;

            // Starts a fresh drag, except for user refreshes or while a drag is still flagged. For
            // non-slot types it requests the card and reads cache and network state, reporting a
            // failure code before falling back to the slot machine.
            @Override
            public void onDragStart(boolean isUserRefresh) {
                if (Logger.DEBUG) {
                    Logger.info("SwipeAdView", "onDragStart, isRefresh:" + isUserRefresh);
                }
                if (isUserRefresh || dragging) {
                    return;
                }
                if (eventListener != null) {
                    eventListener.onDragStart();
                }

                type = prefs.getAdType();
                if (Logger.DEBUG) {
                    Logger.info("SwipeAdView", "onDragStart, type:" + type);
                }
                final boolean isSlot = "slot".equals(type);
                if (!isSlot) {
                    adCardManager.loadCard(type, false);
                }
                hasCache = adCardManager.hasCache(type);
                if (Logger.DEBUG) {
                    Logger.info("SwipeAdView", "onDragStart, has cache:" + hasCache);
                }
                boolean hasInternet = FeatureUtil.isNetworkAvailable(getContext());
                if (!isSlot) {
                    // A missing network takes precedence over a missing cache, so only code 2 is
                    // reported when both are missing.
                    if (!hasInternet) {
                        reportSlotFail(type, 2);
                    } else if (!hasCache) {
                        reportSlotFail(type, 1);
                    }
                }
                // without a cached ad card the slot machine is shown instead
                if (isSlot || !hasCache || !hasInternet) {
                    cardContainer.setDraggerFree(true);
                    if (slotView == null || adCardView == null) {
                        initSlot("ds_sabd");
                    }
                    // Posted to the slot's message queue, so measureHeader runs after the newly
                    // added views have been laid out.
                    slotView.post(new Runnable() {
                        @Override
                        public void run() {
                            measureHeader();
                        }
                    });
                }

                consumeTouch = true;

                if (dragAnimator != null && dragAnimator.isRunning()) {
                    dragAnimator.end();
                    dragAnimator = null;
                }

                setRootAlpha(ViewHelper.getAlpha(rootLayout));
            }

            // Dims in proportion to how far the card has moved relative to its initial layout Y.
            // For example, offset 150 with initial Y 300 gives ratio 0.5, setRootAlpha(0.5) and
            // background alpha 127; an offset of 300 or more hits the 0.9 cap, alpha 229.
            @Override
            public void onDragProgress(int offset) {
                float ratio = (float) offset / cardContainer.getAdCardLayoutInitY();
                setRootAlpha(1 - ratio);
            }

            @Override
            public void onDragIdle() {
                // ignore
            }

            // Copies the dragger's dragging flag into the outer field, which the parameter shadows
            // here. A user refresh while dragging expands the container once and reloads the card
            // for the recorded type, with true as the second argument.
            @Override
            public void onDragSettle(boolean isUserRefresh, boolean dragging) {
                SwipeAdView.this.dragging = dragging;
                if (dragging && isUserRefresh && !cardContainer.isExpanded()) {
                    cardContainer.expand();
                    adCardManager.loadCard(type, true);
                }
            }

            // Branches on the outer dragging field from the last settle. While dragging, an
            // unfinished drag prepares the next show, and if a slot exists the background fades
            // in; otherwise the card manager is destroyed and touches are released.
            @Override
            public void onDragEnd(boolean isUserRefresh, boolean finished) {
                if (dragging) {
                    if (!finished) {
                        showNext(false);
                    }
                    if (slotView != null) {
                        fadeRoot();
                    }
                } else {
                    adCardManager.destroy();
                    consumeTouch = false;
                }
            }
        });
        rootLayout.addView(cardContainer, cl);
    }

    private void measureHeader() {
        // A height of 0 means not yet measured, so a 0 result is measured again and sets the
        // reels up again next time.
        if (headerHeight == 0) {
            headerHeight = DeviceUtil.getViewHeight(headerView);
            slotView.initReels();
        }
    }

    /**
     * Decides whether the next spin may be a triple, using the stored step plus one. Step 2 allows
     * it without storing anything; step 5 or the max step stores the new step and allows it; any
     * other value refuses. For example, a stored step of 4 gives 5, which is saved and returns
     * true, while a stored 0 gives 1 and returns false.
     */
    private boolean canTripleNow() {
        int step = prefs.getStep() + 1;
        if (step == 2) {
            return true;
        } else if (step == 5) {
            prefs.setStep(step);
            return true;
        } else if (step == prefs.getMaxStep()) {
            prefs.setStep(step);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Slides the ad card view from the slot's translation to just below the slot over 400 ms,
     * fading it in during the second half. Non-big cards then bounce before the slot is released
     * through resetSlot. adTask must be non-null here, which onFinished checks before calling.
     */
    private void moveAdCard() {
        final int marginTop;
        if (adTask.getType() == AdTask.TYPE_BIG_CARD) {
            marginTop = adCardMarginTop;
        } else {
            marginTop = funcCardMarginTop;
        }

        final float from = ViewHelper.getTranslationY(slotView);
        // The target is the slot height plus a margin that depends on card type. For example, slot
        // translation 0, height 600 and margin 40 give a target of 640; the card stays invisible
        // up to 320 and has alpha 0.75 at 480.
        final float to = ViewHelper.getTranslationY(slotView) + slotView.getHeight() + marginTop;
        ValueAnimator anim = animators.get("admove");
        if (anim == null) {
            anim = ValueAnimator.ofFloat(from, to);
            animators.put("admove", anim);
            anim.setDuration(400);
            anim.setInterpolator(new AccelerateInterpolator());
            // This update listener keeps the target value from the call that created the cached
            // animator; later calls change only the float values.
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float pro = (Float) animation.getAnimatedValue();
                    ViewHelper.setTranslationY(adCardView, pro);
                    if (pro <= to / 2) {
                        ViewHelper.setAlpha(adCardView, 0);
                    } else {
                        ViewHelper.setAlpha(adCardView, pro / to);
                    }
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                private float baseY;

                // A cancelled slide still releases the slot.
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    resetSlot();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Big cards skip the bounce and release the slot at once.
                    if (adTask != null && adTask.getType() == AdTask.TYPE_BIG_CARD) {
                        resetSlot();
                        return;
                    }
                    baseY = ViewHelper.getTranslationY(adCardView);
                    ValueAnimator anim = animators.get("adend");
                    if (anim == null) {
                        // The same one-cycle sine bounce as the slot, applied to the card; both
                        // its end and its cancel release the slot.
                        anim = ValueAnimator.ofFloat(0.f, 50.f);
                        animators.put("adend", anim);
                        anim.setDuration(500);
                        anim.setInterpolator(new CycleInterpolator(1.f));
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                if (adCardView != null) {
                                    float pro = (Float) animation.getAnimatedValue();
                                    ViewHelper.setTranslationY(adCardView, pro + baseY);
                                }
                            }
                        });
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationCancel(Animator animation) {
                                super.onAnimationCancel(animation);
                                resetSlot();
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                resetSlot();
                            }
                        });
                    }
                    anim.start();
                }

                // Hides the card as soon as the slide starts.
                @Override
                public void onAnimationStart(Animator animation) {
                    ViewHelper.setAlpha(adCardView, 0);
                }
            });
        } else {
            anim.setFloatValues(from, to);
        }
        anim.start();
    }

    /**
     * Ends a spin's busy phase: the slot may run again and the present click works again.
     */
    private void resetSlot() {
        if (slotView != null) {
            slotView.setCanRun(true);
        }
        busy = false;
    }

    /**
     * Creates the coin animation view with 120 flakes and adds it last at full size, so it draws
     * above the card container, the ad card and the slot added earlier.
     */
    private void initFlakeView() {
        flakeView = new CoinFlakeView(getContext());
        flakeView.setFlakesNum(120);
        flakeView.setFlakeDrawable(getResources().getDrawable(R.drawable.swipe_slot_dragger));
        flakeView.setCoinFlakeListener(new CoinFlakeView.CoinFlakeListener() {
            @Override
            public void onStart() {

            }

            // Shows the score after adding the delta, capped at 10000; for example, score 9998
            // with delta 5 shows 10000.
            @Override
            public void onScoreChanged(int deltaScore, int score) {
                if (slotView != null) {
                    int future = score + deltaScore;
                    slotView.setScore(future > 10000 ? 10000 : future);
                }
            }

            // Post-spin steps once the coins land. With no ad, the slot is released at once;
            // otherwise moveAdCard releases it after its animations. At 10000 points the slot
            // score dialog opens with report type auto.
            @Override
            public void onFinished(boolean jackpot) {
                if (adTask == null) {
                    resetSlot();
                } else {
                    moveAdCard();
                }
                if (Preferences.getInstance().getScore() >= 10000) {
                    getScoreDialog("auto").show();
                }
                if (jackpot) {
                    if (slotView != null) {
                        slotView.playSpinAnim();
                    }
                }
                // After a jackpot, the plain score dialog shows only while the preference flag is
                // set; the flag is then cleared, so it appears once.
                if (jackpot && prefs.hasScoreDialog()) {
                    if (scoreDialog == null) {
                        scoreDialog = new ScoreDialog(getContext());
                    }
                    scoreDialog.show();
                    prefs.setHasScoreDialog(false);
                }
                // The present animation plays in early steps (3 or less) or once the score reaches
                // 10000.
                if (prefs.getStep() <= 3 || Preferences.getInstance().getScore() >= 10000) {
                    slotView.playPresentAnim();
                }
            }
        });
        rootLayout.addView(flakeView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Fills a new ad card controller only when the duswipe manager reports ready; otherwise it
     * only logs.
     */
    private void preloadAd() {
        if (AdManager.getManager("duswipe").isReady()) {
            Logger.info("SwipeAdView", "start pre pull add action");
            new ADCardController(getContext(), 0).fill();
        } else {
            Logger.info("SwipeAdView", "pre pull add check failed");
        }
    }

    /**
     * Fades the background to black over 500 ms, from an alpha of about 0 up to 230 of 255; for
     * example, an animated value of 250 gives alpha 115.
     */
    public void fadeRoot() {
        ValueAnimator anim = ValueAnimator.ofFloat(1.f, 500.f);
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float pro = (Float) animation.getAnimatedValue();
                rootLayout.setBackgroundColor(Color.argb((int) (pro / 500.f * 230), 0, 0, 0));
            }
        });
        anim.start();
    }

    /**
     * Tells the application the slot spin ended, for any result other than 1.
     */
    public void onSpinEnd(int result) {
        if (result != 1) {
            LazySwipeApp.getInstance().onSlotSpinEnd(true);
        }
    }

    /**
     * Sets up shared state before any view is built. The slide side defaults to LEFT when null,
     * the slot icons are loaded, and rootLayout points at this view, so children are added to it
     * directly. The card container comes last because it needs adCardManager and slideSide.
     */
    protected void init(SlideSide side) {
        appContext = LazySwipeApp.getInstance().getAppContext();
        slideSide = side == null ? SlideSide.LEFT : side;
        prefs = Preferences.getInstance();
        random = new Random();
        adCardManager = new AdCardManager(getContext());
        windowRect = new Rect();
        setWillNotDraw(true);
        slotOffset = DeviceUtil.dpToPx(getContext(), 350);
        animators = new ConcurrentHashMap<String, ValueAnimator>();
        rootLayout = this;

        slotDrawables = new ArrayList<Drawable>();
        Resources res = getContext().getResources();
        for (int i = 0; i < slotIconIds.length; i++) {
            slotDrawables.add(res.getDrawable(slotIconIds[i]));
        }

        initAdCardContainer();
    }

    /**
     * Stores the ad for the current spin, registers this view for its task events and stops the
     * spinning slot. ad must not be null, since its listener is set directly; showResult reads the
     * stored task later.
     */
    public void setAdTask(AdTask ad) {
        adTask = ad;
        ad.setListener(this);
        if (slotView != null) {
            slotView.stopSpin();
        }
    }

    /**
     * Cancels the slot's animations and every running cached animator. Listeners are removed
     * before cancel, so the cancel callbacks that call resetSlot do not run. The map is then
     * emptied, and later runs build new animators.
     */
    public void destroy() {
        if (slotView != null) {
            slotView.cancelAnims();
        }
        for (ValueAnimator anim : animators.values()) {
            if (anim.isRunning()) {
                anim.removeAllUpdateListeners();
                anim.removeAllListeners();
                anim.cancel();
            }
        }
        animators.clear();
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean hasSlot() {
        return slotView != null;
    }

    /**
     * Consumes the first back key down, so neither children nor default handling see it; the key
     * up and all other keys go through normal dispatch.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && !event.isCanceled()) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public static interface AdViewEventListener {
        public void onDragStart();
    }

    /**
     * On attach, either strips all children for slot-only use or fills the card for the current ad
     * type.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (justSlotMachine) {
            rootLayout.removeAllViews();
        } else {
            adCardManager.fillAd(prefs.getAdType());
        }
    }

    /**
     * Destroys the card manager and, if a spin was still busy, reports the interruption.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        adCardManager.destroy();
        if (busy) {
            StatsReporter.report(appContext, "ds_sabk", "ds_spqbv");
        }
    }

    /**
     * On the first layout only: if the card container sits at screen top, it is pushed down to the
     * top of the visible window frame, and that top is kept in statusBarTop as the target of the
     * slot slide.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (layoutDone) {
            return;
        }
        getWindowVisibleDisplayFrame(windowRect);
        int[] loc = new int[2];
        cardContainer.getLocationOnScreen(loc);
        if (loc[1] == 0) {
            RelativeLayout.LayoutParams params = (LayoutParams) cardContainer.getLayoutParams();
            params.topMargin = windowRect.top;
            cardContainer.setLayoutParams(params);
            statusBarTop = windowRect.top;
        }

        layoutDone = true;
    }

    /**
     * Consumes ACTION_DOWN only while consumeTouch is set, and returns false for everything else,
     * so when the flag is clear this view handles no touches.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && consumeTouch) {
            return true;
        }
        return false;
    }

    public void setJustSlotMachine(boolean justSlotMachine) {
        this.justSlotMachine = justSlotMachine;
    }

    /**
     * Only onDragStart is forwarded, and only for drags that pass its early return.
     */
    public void setOnAdViewEventListener(AdViewEventListener listener) {
        eventListener = listener;
    }
}
