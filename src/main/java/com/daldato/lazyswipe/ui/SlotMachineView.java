/*
 * Runs a three-reel slot machine screen. It inflates the layout, shows the score with a progress
 * bar and a message badge, and spins three reels whose stopping positions are picked before the
 * animation starts. setSlotBitmaps must come first so every reel gets the same five drawables in
 * its own shuffled order, and initReels must run after layout to measure reel geometry. Each
 * SlotReel runs an accelerating phase, a linear phase and a short shake, all cached in the shared
 * animators map. When the third reel stops shaking, checkResult compares the three center tags,
 * reports a reward code to the listener and restarts the looping line animation that stopAmbulate
 * hid when the spin began.
 */
package com.daldato.lazyswipe.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.daldato.lazyswipe.LazySwipeApp;
import com.daldato.lazyswipe.R;

import app.taboola.AnimHelper;
import app.taboola.FeatureUtil;
import app.taboola.Logger;
import app.taboola.Preferences;
import app.taboola.RewardDialog;
import app.taboola.StatsReporter;
import app.taboola.ViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 控制老虎机View
 */
public class SlotMachineView extends RelativeLayout {
    /**
     * Turns on the verbose reel, target and geometry logging below.
     */
    private static final boolean DEBUG = Logger.DEBUG_LOCAL;

    /**
     * Reward codes that checkResult hands to OnSlotListener.onResult; the first two are
     * package-visible, REWARD_NONE is private.
     */
    static final int REWARD_BOTH = 1;
    static final int REWARD_SINGLE = 2;
    private static final int REWARD_NONE = 3;

    /** 只动画一次耗时 **/
    private static final int ANIM_DUR = 3000;
    /** 全部动画耗时 **/
    private static final int DURATION = 4000;

    private RelativeLayout slotHeader;
    private RelativeLayout contentView;
    private UserScoreView scoreView;
    private SlotMachineProgressView progressView;
    private View msgView;
    private View msgRedView;
    private ImageView bear;
    private ImageView bearLightning;
    private View presentImage;
    private SpinView spinButton;
    // 是否可以操作老虎机。false时不能启动新动画
    private boolean canRun = true;
    // 3个老虎机控制器
    private SlotReel[] reels;
    /**
     * The five drawables shared by all reels; a drawable's index in this list becomes its tag in
     * fillItems.
     */
    private ArrayList<Drawable> slotBitmaps;
    /**
     * Tags reported by the reels as each finishes its shake, in finish order; checkResult only
     * tests equality, so the order does not matter.
     */
    private ArrayList<Integer> resultTags;
    /**
     * Shake settings, read only when a reel's final animator is first built; later setter calls
     * take effect only after cancelAnims empties the animator cache.
     */
    private int shakeDuration = 500;
    private int shakeCycles = 1;
    /**
     * When true, the second reel phase repeats indefinitely and only stopSpin ends it; otherwise
     * reel i repeats that phase i times.
     */
    private boolean needRepeat;
    // 两个老虎机滚动的延迟
    private int slotStopDelay = 500;
    // 保存动画
    private ConcurrentHashMap<String, ValueAnimator> animators;
    /**
     * Minimum time, measured from startSpin, before stopSpin starts cancelling reels.
     */
    private int duration = DURATION;
    /**
     * Set at the end of startSpin; stopSpin subtracts it from the current time.
     */
    private long startTime;
    // 是否正在转动
    private boolean spinning;
    private View backView;
    private View scoreContainer;

    private Random random;
    // 是否三中奖
    private boolean triple;
    /**
     * Tag of the 777 drawable; set to 4 in setSlotBitmaps because that drawable is the fifth item
     * appended to slotBitmaps.
     */
    private int tripleTag;
    private OnSlotListener listener;
    /**
     * Set to a fixed code by the spin button and exposed through the getter; the touch path in
     * onTouchEvent leaves it unchanged.
     */
    private String reportTriggeredType;
    private Context appContext;

    /**
     * Looping animator for ambulateLineView; stopAmbulate sets it to null, and checkResult starts
     * a new one only while it is null.
     */
    private ValueAnimator ambulateAnimator;
    private View ambulateLineView;

    /**
     * init builds the whole view tree here, but setSlotBitmaps and initReels are still required
     * before a spin can run.
     */
    public SlotMachineView(Context context) {
        super(context);
        init();
    }

    /**
     * Called by each reel when its shake ends; nothing happens until the third tag arrives, so one
     * result is reported per spin.
     */
    private void checkResult(int tag) {
        resultTags.add(tag);

        if (resultTags.size() == 3) {
            int tag1 = resultTags.get(0);
            int tag2 = resultTags.get(1);
            int tag3 = resultTags.get(2);
            // When all three tags are equal, the 777 tag gives REWARD_BOTH and any other tag gives
            // REWARD_SINGLE. Without a listener the result goes unreported, but the spin still ends.
            if (listener != null) {
                if (tag1 == tag2 && tag1 == tag3) {
                    if (tag1 == tripleTag) {
                        listener.onResult(triple, REWARD_BOTH);
                    } else {
                        listener.onResult(triple, REWARD_SINGLE);
                    }
                } else {
                    listener.onResult(triple, REWARD_NONE);
                }
            }
            // Clearing the flag here, rather than in stopSpin, keeps startSpin and onTouchEvent
            // from starting a new spin until every reel has reported.
            spinning = false;
            
            // Restarts the line animation that stopAmbulate cancelled at the start of this spin.
            if (ambulateAnimator == null) {
                ambulateAnimator = AnimHelper.startAnim(ambulateLineView, ObjectAnimator.INFINITE, 500);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void init() {
        appContext = LazySwipeApp.getInstance().getAppContext();
        animators = new ConcurrentHashMap<String, ValueAnimator>();
        reels = new SlotReel[3];
        slotBitmaps = new ArrayList<Drawable>();

        // Inflated without a parent, so the root's layout_* attributes are not applied; addView
        // then gives it default layout params.
        contentView = (RelativeLayout)LayoutInflater.from(getContext())
                .inflate(R.layout.swipe_slot_machine, null);
        addView(contentView);
        setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

        slotHeader = (RelativeLayout)contentView.findViewById(R.id.slot_header);
        bearLightning = (ImageView)contentView.findViewById(R.id.bear_lightning);
        // Both backgrounds must be animation-list drawables, or these casts throw
        // ClassCastException.
        final AnimationDrawable ad1 = (AnimationDrawable)bearLightning.getBackground();
        ImageView winpoint = (ImageView)contentView.findViewById(R.id.win_lightning);
        final AnimationDrawable ad2 = (AnimationDrawable)winpoint.getBackground();
        // Calling stop() and then start() restarts each lightning animation from its first frame;
        // the runnable is posted so this happens 20 ms after construction rather than inside it.
        winpoint.postDelayed(new Runnable() {
            public void run() {
                ad1.stop();
                ad1.start();
                ad2.stop();
                ad2.start();
            }
        }, 20);
        bear = (ImageView)contentView.findViewById(R.id.bear);

        Resources res = getContext().getResources();
        // Shifts the header down by a fixed dimension.
        float headerBGMov = res.getDimensionPixelSize(R.dimen.duswipe_slot_header_bg_move);
        ViewHelper.setTranslationY(slotHeader, headerBGMov);

        RelativeLayout slot1 = (RelativeLayout)contentView.findViewById(R.id.slot1);
        // All three reels are built over the same slotBitmaps list, which stays empty until
        // setSlotBitmaps fills it.
        reels[0] = new SlotReel(slot1, slotBitmaps);

        RelativeLayout slot2 = (RelativeLayout)contentView.findViewById(R.id.slot2);
        reels[1] = new SlotReel(slot2, slotBitmaps);

        RelativeLayout slot3 = (RelativeLayout)contentView.findViewById(R.id.slot3);
        reels[2] = new SlotReel(slot3, slotBitmaps);

        random = new Random();
        resultTags = new ArrayList<Integer>();

        final Preferences preferences = Preferences.getInstance();
        scoreView = (UserScoreView)contentView.findViewById(R.id.user_score_view);
        progressView = (SlotMachineProgressView)contentView.findViewById(R.id.slot_progress_view);

        // 设置初始分数
        setScore(preferences.getScore());

        // 处理msg提示
        msgView = contentView.findViewById(R.id.swipe_slot_msg);
        msgRedView = contentView.findViewById(R.id.swipe_slot_msg_red);
        // Total message count; the badge view only appears when it is non-zero.
        int unreadAmount = preferences.getMsgCount();

        // 一个小红点显示规则:
        // 已读数量低于未读数就显示
        if (unreadAmount != 0) {
            // The red dot depends on stored counts, so it can still show after a restart until the
            // dialog is dismissed.
            msgView.setVisibility(View.VISIBLE);
            if (unreadAmount > preferences.getReadMsgCount()) {
                msgRedView.setVisibility(View.VISIBLE);
            }

            // 设置点击msgView响应
            msgView.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // Message clicks are ignored while setCanRun(false) is in force, the same as
                    // spins.
                    if (!canRun) {
                        return;
                    }

                    RewardDialog rewardDialog = new RewardDialog(getContext());
                    // Marks every current message as read only on dismissal, by copying the total
                    // count into the read count and hiding the red dot.
                    rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface arg0) {
                            preferences.setReadMsgCount(preferences.getMsgCount());
                            msgRedView.setVisibility(View.GONE);
                        }
                    });
                    rewardDialog.show();
                    StatsReporter.report(LazySwipeApp.getInstance().getAppContext(), "ds_sdabk",
                            "ds_sgmcbv");
                }
            });
        }

        // 礼品图像
        presentImage = contentView.findViewById(R.id.present_image);
        // 摇奖按钮
        spinButton = (SpinView)contentView.findViewById(R.id.spin_button);

        // 设置spin按钮的响应
        spinButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Records the trigger type before startSpin, which may still return early (no
                // network, already spinning, or canRun false).
                StatsReporter.report(appContext, "ds_sabk", "ds_sspcbv");
                reportTriggeredType = "ds_smsc";
                startSpin();
            }
        });

        scoreContainer = contentView.findViewById(R.id.score_container);

        // 控制线动画
        initAmbulate();

        backView = contentView.findViewById(R.id.duswipe_slot_machine_back);
    }

    /**
     * Starts the looping line animation at construction; afterwards it is stopped by stopAmbulate
     * and restarted by checkResult.
     */
    private void initAmbulate() {
        ambulateLineView = contentView.findViewById(R.id.ambulate_line_view);
        ambulateAnimator = AnimHelper.startAnim(ambulateLineView, ObjectAnimator.INFINITE, 500);
    }

    /**
     * Guards the spin methods: with no drawables the reels have no items to index.
     */
    private void checkBitmaps() {
        if (slotBitmaps.size() == 0) {
            throw new IllegalStateException(
                    "Please invoke setSlotBitmaps method firstly to init.");
        }
    }

    /**
     * Pulses the present image's scale 1.0 → 1.1 → 1.0 over 500 ms through AnimHelper.
     */
    public void playPresentAnim() {
        AnimHelper.startScaleAnim(presentImage, ObjectAnimator.RESTART, 500, new float[]{1.0f, 1.1f, 1.0f});
    }

    /**
     * Picks each reel's stopping index before anything moves, so the outcome is fixed when the
     * spin begins and the animation only has to land on it.
     */
    public void startSpin() {
        if (!canRun) {
            return;
        }

        final Context context = getContext();
        // 没网提示
        if (!FeatureUtil.isNetworkAvailable(context)) {
            // Returns before the spinning flag is set, so a spin refused for lack of network
            // changes no state.
            Toast.makeText(context, R.string.slot_machine_not_network,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Ignores a second request while the current spin has not reported its result.
        if (spinning) {
            return;
        }
        spinning = true;

        checkBitmaps();
        // Cleared so checkResult counts only this spin's three tags.
        resultTags.clear();
        // 是否三中奖
        triple = (null != listener) && listener.canTriple();
        // 目标位置
        int targetIndex1, targetIndex2, targetIndex3;
        // A forced triple picks a random position on reel 0 and finds the same tag on reels 1 and
        // 2. Each reel is shuffled separately, so the matching index usually differs per reel. The
        // tag may or may not be the 777 one, so a forced triple can still produce REWARD_SINGLE.
        if (triple) {
            targetIndex1 = random.nextInt(5);

            int tag = reels[0].getTagAt(targetIndex1);
            targetIndex2 = reels[1].indexOfTag(tag);
            targetIndex3 = reels[2].indexOfTag(tag);
        } else {
            // Independent indices in 0..4, matching the five items per reel; an equal-tag result
            // can still occur by chance.
            targetIndex1 = random.nextInt(5);
            targetIndex2 = random.nextInt(5);
            targetIndex3 = random.nextInt(5);
        }
        // Each reel reads targetIndex in its own startSpin to compute the extra distance it must
        // travel.
        reels[0].targetIndex = targetIndex1;
        reels[1].targetIndex = targetIndex2;
        reels[2].targetIndex = targetIndex3;

        // True when the three center tags are certain to match, whether forced or by chance; the
        // listener learns this before the reels move.
        boolean shouldStopCtrlLine = false;

        // 如果目标位置中有可能,单独处理  (see .checkResult)
        if (triple
                || (reels[0].getTagAt(targetIndex1) == reels[1]
                        .getTagAt(targetIndex2) && reels[0].getTagAt(targetIndex1) == reels[2]
                        .getTagAt(targetIndex3))
        ) {
            shouldStopCtrlLine = true;
        }

        stopAmbulate(shouldStopCtrlLine);

        if (DEBUG) {
            Logger.d("SlotMachine", "need triple = " + triple);
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 5; j++) {
                    Logger.d("SlotMachine", "Slot " + i + " item "
                            + j + " tag "
                            + reels[i].items.get(j).tag);
                }
            }
            Logger.d("SlotMachine", "Slot 0 target index = "
                    + targetIndex1 + " | tag = "
                    + reels[0].items.get(targetIndex1).tag);
            Logger.d("SlotMachine", "Slot 1 target index = "
                    + targetIndex2 + " | tag = "
                    + reels[1].items.get(targetIndex2).tag);
            Logger.d("SlotMachine", "Slot 2 target index = "
                    + targetIndex3 + " | tag = "
                    + reels[2].items.get(targetIndex3).tag);
        }

        // 开启动画
        int height = getHeight();
        int delay = 0;
        // Reels start 0, slotStopDelay and 2 × slotStopDelay ms apart (0, 500 and 1000 ms by
        // default).
        for (int i = 0; i < reels.length; i++) {
            reels[i].startSpin(i, height, delay);
            delay += slotStopDelay;
        }

        // stopSpin measures duration from this time.
        startTime = System.currentTimeMillis();
    }

    /**
     * Tells the listener whether a match is coming, then cancels the line animation and hides it
     * at alpha 0. The animator is set to null so checkResult can start a fresh one.
     */
    private void stopAmbulate(boolean shouldStop) {
        if (listener != null) {
            listener.onAmbulateStop(shouldStop);
        }

        if (ambulateAnimator != null) {
            ambulateAnimator.cancel();
            ambulateAnimator = null;
            ViewHelper.setAlpha(ambulateLineView, 0);
        }
    }

    /**
     * Without needRepeat, the reels stop on their own once their repeat counts run out, so this
     * call matters mainly for the endless mode.
     */
    public void stopSpin() {
        checkBitmaps();
        if (!spinning) {
            return;
        }
        long curTime = System.currentTimeMillis();
        long dur = curTime - startTime;

        long delay = 0;
        // The reels stop no earlier than duration (DURATION unless setDuration) after startSpin. A
        // call 1500 ms in waits another 2500 ms, and a later call stops them at once.
        if (dur < duration) {
            delay = duration - dur;
        }

        // Cancels the reels in the same staggered order they started, slotStopDelay apart, so they
        // stop left to right.
        postDelayed(new Runnable() {
            public void run() {
                int delay = 0;
                for (int i = 0; i < reels.length; i++) {
                    // cancelAfter only affects the reel's second-phase animator; cancelling it
                    // fires onAnimationEnd, which moves that reel into its shake.
                    reels[i].cancelAfter(delay);
                    delay += slotStopDelay;
                }
            }
        }, delay);
    }

    /**
     * Must run after layout and after setSlotBitmaps. prepareAnim reads a measured image height
     * and the item count, and both are 0 before then.
     */
    public void initReels() {
        for (int i = 0; i < reels.length; i++) {
            reels[i].prepareAnim();
        }
    }

    /**
     * Slides the bear up from one own-height below to its resting place with an overshoot, in 200
     * ms.
     */
    @SuppressLint("NewApi")
    public void showHeaderAnim() {
        bear.setVisibility(View.VISIBLE);

        // Built once and cached under "headeranim", so the start offset uses the bear's height at
        // first use; later calls replay that same animator.
        ValueAnimator bearAnimator = animators.get("headeranim");
        if (null == bearAnimator) {
            bearAnimator = ObjectAnimator.ofFloat(bear,
                    "translationY", (float)bear.getHeight(), 0);
            bearAnimator.setDuration(200);
            bearAnimator.setInterpolator(new OvershootInterpolator());
            animators.put("headeranim", bearAnimator);
        }
        bearAnimator.start();
    }

    /**
     * Stops every cached animator, including the reels' animators and the header animator, and
     * empties the cache so the next use rebuilds them with current settings.
     */
    public void cancelAnims() {
        for (ValueAnimator animator : animators.values()) {
            if (animator.isRunning()) {
                // Listeners are removed before cancel(), so the cancel does not fire
                // onAnimationEnd and the reel chain does not move on to its next phase or
                // checkResult.
                animator.removeAllUpdateListeners();
                animator.removeAllListeners();
                animator.cancel();
            }
        }
        animators.clear();
    }

    /**
     * Pulses the spin button's scale 1.0 → 1.1 → 1.0 over 500 ms through AnimHelper.
     */
    public void playSpinAnim() {
        AnimHelper.startScaleAnim(spinButton, ObjectAnimator.RESTART, 500, new float[]{1.0f, 1.1f, 1.0f});
    }

    public String getReportTriggeredType() {
        return reportTriggeredType;
    }

    public int getScore() {
        return scoreView.getScore();
    }

    /**
     * Makes the back view visible and starts AnimHelper's animation on it with a count of 2 and
     * 600 ms.
     */
    public void showBackAnim() {
        backView.setVisibility(VISIBLE);
        AnimHelper.startAnim(backView, 2, 600);
    }

    // View 被detach时，若有动画，应停止动画
    @Override
    protected void onDetachedFromWindow() {
        // Only the line animation is handled here; reel animators in the cache keep their state
        // until cancelAnims is called.
        super.onDetachedFromWindow();

        if (ambulateAnimator != null) {
            ambulateAnimator.setRepeatCount(1);
            ambulateAnimator.cancel();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onTouchEvent(MotionEvent event) {
        // Masking removes the pointer index bits, so a pointer-up packed with an index is still
        // compared against the bare action codes.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_UP:
                // Taps during a spin are swallowed without reporting a stat.
                if (spinning) {
                    break;
                }
                StatsReporter.report(LazySwipeApp.getInstance().getAppContext(), "ds_sabk", "ds_sacbv");
                startSpin();
                break;
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view so ACTION_UP arrives.
        return true;
    }

    /**
     * Blocks startSpin and message clicks, and tells the spin button to intercept when running is
     * disabled.
     */
    public void setCanRun(boolean canRun) {
        this.canRun = canRun;
        spinButton.setIntercept(!canRun);
    }

    /**
     * Changes only how long stopSpin waits; the reel phase durations are fixed by ANIM_DUR and the
     * second phase's 1000 ms.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Read by each reel when its second phase starts, so a change affects only spins started after
     * it.
     */
    public void setNeedRepeat(boolean needRepeat) {
        this.needRepeat = needRepeat;
    }

    public void setOnSlotListener(OnSlotListener listener) {
        this.listener = listener;
    }

    public void setPresentClickLis(OnClickListener lis) {
        scoreContainer.setOnClickListener(lis);
    }

    public void setReportTriggeredType(String reportTriggeredType) {
        this.reportTriggeredType = reportTriggeredType;
    }

    /**
     * Negative scores are ignored entirely. The progress is a percentage of 10000: for example,
     * 2500 gives 25, 15000 is capped at 100, 50 gives 0 but is raised to 1 so any positive score
     * shows progress, and 0 stays 0.
     */
    public void setScore(int scoreVal) {
        if (scoreVal < 0) {
            return;
        }
        scoreView.setScore(scoreVal);

        final int target = 10000;
        int percent = (int)(scoreVal * 100.0f / target);
        if (scoreVal > 0) {
            percent = percent <= 1 ? 1 : Math.min(percent, 100);
        } else {
            percent = 0;
        }
        progressView.setProgressWithAnim(percent);
    }

    public void setShakeCycles(int shakeCycles) {
        this.shakeCycles = shakeCycles;
    }

    public void setShakeDuration(int shakeDuration) {
        this.shakeDuration = shakeDuration;
    }

    /**
     * Allowed once; a second call throws even if the earlier list was different.
     */
    public void setSlotBitmaps(List<Drawable> bitmaps) {
        if (slotBitmaps.size() > 0) {
            throw new IllegalStateException("Bitmaps has been set, please don't set again.");
        }

        if (bitmaps == null || bitmaps.size() < 3) {
            throw new IllegalArgumentException("bitmaps must not be null, and size should be >= 3"
                    + ", but your arg is : " + bitmaps);
        }

        // Removes three randomly chosen drawables from the caller's list, so that list shrinks by
        // three and must be modifiable.
        for (int i = 0; i < 3 && !bitmaps.isEmpty(); i++) {
            int index = random.nextInt(bitmaps.size());
            slotBitmaps.add(bitmaps.remove(index));
        }

        // The bear lands at index 3 and the 777 icon at index 4, so every reel ends up with
        // exactly five drawables.
        slotBitmaps.add(getContext().getResources().getDrawable(R.drawable.duapp_icon_bear));
        slotBitmaps.add(getContext().getResources().getDrawable(R.drawable.duapp_icon_777));
        // Matches the index of the 777 drawable appended just above, which fillItems turns into
        // its tag.
        tripleTag = 4;
        // Each reel draws its own random order of the same five drawables.
        for (SlotReel slot : reels) {
            slot.fillItems();
        }
    }

    /**
     * Used for both the start stagger in startSpin and the stop stagger in stopSpin.
     */
    public void setSlotStopDelay(int slotStopDelay) {
        this.slotStopDelay = slotStopDelay;
    }

    /**
     * canTriple is asked at each spin start to force three matching tags.
     * onAmbulateStop(tripleComing) fires before the reels move. onResult(forcedTriple, rewardType)
     * fires once all three reels have stopped.
     */
    public interface OnSlotListener {
        public boolean canTriple();
        public void onResult(boolean forcedTriple, int rewardType);
        public void onAmbulateStop(boolean tripleComing);
    }

    /**
     * One reel cell: a drawable plus its tag, which is the drawable's index in slotBitmaps.
     */
    private class SlotItem {
        private Drawable drawable;
        private int tag;
    }

    /**
     * One reel, drawn with three stacked ImageViews that slide down by up to one cell. Whenever a
     * whole cell has passed, the images are redrawn with the next items, which gives the look of
     * an endless strip. The center image is the result.
     */
    private class SlotReel {
        private RelativeLayout container;
        private ArrayList<SlotItem> items;
        /**
         * Whole cells passed in the current phase; reset to 0 before each phase and on each
         * repeat, because every phase's value restarts at 0.
         */
        private int stepCount;
        /**
         * Reel position 0..2, used as the suffix of this reel's animator keys and as its
         * second-phase repeat count.
         */
        private int index;

        private ImageView footerImage, centerImage, upperImage;
        /**
         * currentIndex is the item shown in upperImage; the center shows currentIndex - 1 and the
         * footer currentIndex - 2, wrapped into 0..4. targetIndex is set by the outer startSpin,
         * and totalHeight is one full turn of five cells in pixels.
         */
        private int currentIndex, targetIndex, totalHeight;
        private int containerHeight, halfContainerHeight;
        private int slotHeight, halfSlotHeight;
        private int slotOverUpper, slotUpper, slotFooter;
        private int slotOverUpperCenter, slotUpperCenter, slotFooterCenter;
        private int itemHalfHeight;
        /**
         * The second-phase animator of the latest spin, kept so cancelAfter can end it.
         */
        private ValueAnimator animator;

        /**
         * Creates the three image views centered in the reel container at the fixed icon size.
         * Their vertical positions are set later by prepareAnim and the update listeners.
         */
        private SlotReel(RelativeLayout container, ArrayList<Drawable> bitmaps) {
            this.container = container;

            items = new ArrayList<SlotItem>();
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            // 调整尺寸
            Resources res = getContext().getResources();
            params.width = res.getDimensionPixelSize(R.dimen.duswipe_slot_icon_width);
            params.height = res.getDimensionPixelSize(R.dimen.duswipe_slot_icon_height);

            footerImage = new ImageView(getContext());
            centerImage = new ImageView(getContext());
            upperImage = new ImageView(getContext());
            footerImage.setBackgroundDrawable(null);
            centerImage.setBackgroundDrawable(null);
            upperImage.setBackgroundDrawable(null);
            this.container.addView(footerImage, params);
            this.container.addView(centerImage, params);
            this.container.addView(upperImage, params);
        }

        /**
         * Computes the reel geometry from dimensions. With a container height C = 300 and a cell
         * height S = 100, the center cell spans 100..200 and the image centers sit at 50 (upper),
         * 150 (center) and 250 (footer), one cell apart.
         */
        @SuppressLint("NewApi")
        private void prepareAnim() {
            Resources res = getResources();
            containerHeight = res.getDimensionPixelSize(R.dimen.duswipe_slot_heigth);
            halfContainerHeight = containerHeight / 2;
            slotHeight = res.getDimensionPixelSize(R.dimen.duswipe_slot_icon_container_height);
            halfSlotHeight = slotHeight / 2;

            slotUpper = halfContainerHeight - halfSlotHeight;
            slotFooter = halfContainerHeight + halfSlotHeight;
            slotOverUpper = slotUpper - slotHeight;

            slotOverUpperCenter = slotUpper - halfSlotHeight;
            slotUpperCenter = halfContainerHeight;
            slotFooterCenter = slotFooter + halfSlotHeight;

            // Uses the measured image height, which is 0 before layout, so this must run after the
            // reel images are laid out.
            itemHalfHeight = footerImage.getHeight() / 2;
            totalHeight = items.size() * slotHeight;

            // Each image's Y is its cell center minus half its height, so the image sits centered
            // in its cell.
            ViewHelper.setY(footerImage, slotFooterCenter - itemHalfHeight);
            ViewHelper.setY(centerImage, slotUpperCenter - itemHalfHeight);
            ViewHelper.setY(upperImage, slotOverUpperCenter - itemHalfHeight);

            if (DEBUG) {
                StringBuilder sb = new StringBuilder();
                sb.append("--------------- prepare for anim : args ----------------\n");
                sb.append("mContainerHeight     = " + containerHeight + "\n");
                sb.append("mHalfContainerHeight = " + halfContainerHeight + "\n");
                sb.append("mSlotHeight          = " + slotHeight + "\n");
                sb.append("mHalfSlotHeight      = " + halfSlotHeight + "\n");
                sb.append("mSlotUpper           = " + slotUpper + "\n");
                sb.append("mSlotFooter          = " + slotFooter + "\n");
                sb.append("mSlotOverUpper       = " + slotOverUpper + "\n");
                sb.append("mSlotOverUpperCenter = " + slotOverUpperCenter + "\n");
                sb.append("mSlotUpperCenter     = " + slotUpperCenter + "\n");
                sb.append("mSlotFooterCenter    = " + slotFooterCenter + "\n");
                sb.append("mItemHalfHeight      = " + itemHalfHeight + "\n");
                Logger.d("SlotMachine", sb.toString());
            }
        }

        /**
         * Runs after delay ms and does nothing if the second phase is not currently running.
         */
        private void cancelAfter(int delay) {
            if (DEBUG) {
                Logger.d("SlotMachine", "SlotMachine Item onStop(), delay = " + delay);
            }
            postDelayed(new Runnable() {
                public void run() {
                    if (animator != null && animator.isRunning()) {
                        animator.cancel();
                        animator = null;
                    }
                }
            }, delay);
        }

        /**
         * Works out how far the center item must move to reach targetIndex. For example, with
         * currentIndex 2 the center is item 1: a target of 4 gives 3 cells, and a target of 0
         * gives -1 + 5 = 4 cells.
         */
        private void startSpin(int index, int height, int delay) {
            this.index = index;
            stepCount = 0;

            // The center item is one behind currentIndex; wrapping keeps it in 0..4.
            int curIndex = currentIndex - 1;
            if (curIndex < 0) {
                curIndex += items.size();
            }
            int minus = 0;
            // minus stays 0 when the center already shows the target, so the first phase runs only
            // whole turns.
            if (curIndex != targetIndex) {
                minus = targetIndex - curIndex;
                if (minus < 0) {
                    minus += items.size();
                }
            }

            final int firstStep = minus * slotHeight;
            if (DEBUG) {
                Logger.d("SlotMachine", "Slot " + index + " | cur index = "
                        + curIndex + " | taret index = "
                        + targetIndex + " | minus = " + minus);
                Logger.d("SlotMachine", "Slot first step distance = " + firstStep);
            }

            // The reel's own start delay is applied here, so the three reels begin their first
            // phase staggered.
            postDelayed(new Runnable() {
                public void run() {
                    startFirstAnim(firstStep);
                }
            }, delay);
        }

        /**
         * Shared by the first and second phases. When animVal crosses a multiple of the cell
         * height, currentIndex advances by the number of cells crossed and the images are redrawn;
         * the remainder then moves all three images down within the cell.
         */
        @SuppressLint("NewApi")
        private void onAnimUpdate(ValueAnimator animation) {
            int animVal = (Integer)animation.getAnimatedValue();

            // With S = 100 and animVal = 250, the reel has passed 2 cells and sits 50 px into the
            // third. A fast frame can cross several cells at once, which is why the difference in
            // steps is added rather than 1.
            int newStepCount = animVal / slotHeight;
            if (stepCount != newStepCount) {
                int oldStepCount = stepCount;
                stepCount = newStepCount;

                int count = stepCount - oldStepCount;
                currentIndex = (currentIndex + count) % 5;
                updateImages(currentIndex);
            }

            // The remainder offsets every image from its rest position; on the next cell boundary
            // it drops back toward 0 while the images show new items, so the strip appears to keep
            // moving down.
            int deviation = animVal % slotHeight;
            ViewHelper.setY(upperImage, slotOverUpperCenter + deviation - itemHalfHeight);
            ViewHelper.setY(centerImage, slotUpperCenter + deviation - itemHalfHeight);
            ViewHelper.setY(footerImage, slotFooterCenter + deviation - itemHalfHeight);
        }

        /**
         * Builds this reel's items as a random permutation of the five drawables, keeping each
         * drawable's index as its tag. Called once, from setSlotBitmaps.
         */
        private void fillItems() {
            int size = slotBitmaps.size();

            // 先生成5张有规则的图片
            ArrayList<SlotItem> origin = new ArrayList<SlotItem>();
            // Reads exactly five entries, which setSlotBitmaps always provides.
            for (int i = 0; i < 5; i++) {
                SlotItem item = new SlotItem();
                item.drawable = slotBitmaps.get(i);
                item.tag = i;
                origin.add(item);
            }

            // 随机取出一张放入items中
            for (int i = 0; i < 5 && i < size; i++) {
                // Drawing without replacement from origin puts each tag on this reel exactly once,
                // which indexOfTag relies on.
                SlotItem item = origin.remove(random.nextInt(origin.size()));

                SlotItem slotItem = new SlotItem();
                slotItem.drawable = item.drawable;
                slotItem.tag = item.tag;

                items.add(slotItem);
            }

            // 初始化中间图片
            currentIndex = 0;
            // Fills the footer, center and upper images with items 0, 1 and 2, leaving
            // currentIndex at 2, the upper item, consistent with updateImages.
            footerImage.setImageDrawable(items.get(currentIndex).drawable);
            currentIndex = (currentIndex + 1) % size;
            centerImage.setImageDrawable(items.get(currentIndex).drawable);
            currentIndex = (currentIndex + 1) % size;
            upperImage.setImageDrawable(items.get(currentIndex).drawable);
        }

        /**
         * Accelerating first phase over ANIM_DUR ms. It covers six full turns plus the distance
         * from startSpin, so it ends with the target item in the center.
         */
        private void startFirstAnim(final int firstDistance) {
            // With S = 100 and a 3-cell first distance, totalHeight is 500 and the target is 3000
            // + 300 = 3300 px, or 33 cells. Since 33 ≡ 3 (mod 5), the center ends on the target.
            int target = (int)(6L * totalHeight) + firstDistance;
            ValueAnimator anim = animators.get("slotanim_first" + index);
            // Animators are cached per reel under keys such as "slotanim_first0"; the listeners
            // are attached only when an animator is built.
            if (anim == null) {
                final ValueAnimator valueAnimator = ValueAnimator.ofInt(0,
                        target);
                valueAnimator.setDuration(ANIM_DUR);
                valueAnimator.setInterpolator(new AccelerateInterpolator());
                valueAnimator.setEvaluator(new IntEvaluator());
                valueAnimator.addUpdateListener(new AnimatorUpdateListener() {
                    @SuppressLint("NewApi")
                    public void onAnimationUpdate(ValueAnimator animation) {
                        onAnimUpdate(animation);
                    }
                });
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Resets the cell counter because the second phase's value restarts at 0.
                        stepCount = 0;
                        startSecondAnim();
                    }
                });
                animators.put("slotanim_first" + index, valueAnimator);
                anim = valueAnimator;
            } else {
                // Reuses the cached animator and updates only its end value to this spin's
                // distance.
                anim.setIntValues(target);
            }

            anim.start();
        }

        /**
         * Linear phase of 15 cells (three full turns) per run, lasting 1000 ms. A full run leaves
         * the center item unchanged, so it only adds spinning time.
         */
        private void startSecondAnim() {
            ValueAnimator anim = animators.get("slotanim_second" + index);
            if (anim == null) {
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (int)(totalHeight * 3L));
                valueAnimator.setDuration(1000L);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.setEvaluator(new IntEvaluator());
                valueAnimator.addUpdateListener(new AnimatorUpdateListener() {
                    @SuppressLint("NewApi")
                    public void onAnimationUpdate(ValueAnimator animation) {
                        onAnimUpdate(animation);
                    }
                });
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restores a finite repeat setting on the cached animator and resets the
                        // counter before the shake.
                        ValueAnimator oldAnim = animators.get("slotanim_second" + index);
                        oldAnim.setRepeatCount(0);
                        oldAnim.setRepeatMode(ValueAnimator.RESTART);
                        stepCount = 0;
                        startFinalAnim();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // On each repeat the value jumps back to 0, so stepCount is reset for the
                        // new run. If it is not 5 at that point, currentIndex is moved by 5 -
                        // stepCount and the images are refreshed before counting starts again.
                        if (stepCount != 5) {
                            int oldStepCount = stepCount;
                            stepCount = 0;
                            int count = 5 - oldStepCount;
                            currentIndex = (currentIndex + count) % 5;
                            updateImages(currentIndex);
                        }
                        stepCount = 0;
                    }
                });
                animators.put("slotanim_second" + index, valueAnimator);
                anim = valueAnimator;
            }

            // Stored so cancelAfter can end this phase from stopSpin.
            animator = anim;

            // Set on every spin, so a change to needRepeat applies from the next spin. With the
            // default delays and no repeat, reels 0, 1 and 2 reach their shake at about 4000, 5500
            // and 7000 ms after startSpin.
            anim.setRepeatCount(needRepeat ? ValueAnimator.INFINITE : index);
            anim.start();
        }

        /**
         * Shows items index, index - 1 and index - 2 in the upper, center and footer images. Each
         * step adds 5 once when the value goes negative, so any input in -5..4 maps into 0..4.
         */
        private void updateImages(int index) {
            if (index < 0) {
                index += 5;
            }

            upperImage.setImageDrawable(items.get(index).drawable);
            index--;
            if (index < 0) {
                index += 5;
            }
            centerImage.setImageDrawable(items.get(index).drawable);
            index--;
            if (index < 0) {
                index += 5;
            }
            footerImage.setImageDrawable(items.get(index).drawable);
        }

        /**
         * Linear search over this reel's five items; startSpin uses it to line up a forced triple.
         */
        private int indexOfTag(int tag) {
            for (int i = 0, length = items.size(); i < length; i++) {
                if (items.get(i).tag == tag) {
                    return i;
                }
            }
            // 不存在，返回第一个
            return 0;
        }

        /**
         * Shake at the end of a spin. The CycleInterpolator swings the value from 0 up to half a
         * cell, down through negative, and back to 0, so the images wobble around their rest
         * positions and end there.
         */
        private void startFinalAnim() {
            ValueAnimator anim = animators.get("slotanim_final" + index);
            if (anim == null) {
                // Amplitude is half a cell; with S = 100 the images move at most 50 px either way.
                anim = ValueAnimator.ofInt(0, slotHeight / 2);
                animators.put("slotanim_final" + index, anim);
                anim.setDuration(shakeDuration);
                anim.setInterpolator(new CycleInterpolator(shakeCycles));
                anim.addUpdateListener(new AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animVal = (Integer)animation.getAnimatedValue();
                        ViewHelper.setY(footerImage,
                                (slotFooterCenter + animVal) - itemHalfHeight);
                        ViewHelper.setY(centerImage,
                                (slotUpperCenter + animVal) - itemHalfHeight);
                        ViewHelper.setY(upperImage, (animVal + slotOverUpperCenter)
                                - itemHalfHeight);
                    }
                });
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The center item, one behind currentIndex and wrapped into 0..4, is this
                        // reel's result.
                        int resultIndex = currentIndex - 1;
                        if (resultIndex < 0) {
                            resultIndex += items.size();
                        }
                        if (DEBUG) {
                            Logger.d("SlotMachine", "Slot " + index
                                    + " cur index = " + resultIndex
                                    + " | tag = " + items.get(resultIndex).tag);
                        }
                        // Each reel reports here independently; checkResult waits until it has
                        // three tags.
                        checkResult(items.get(resultIndex).tag);
                    }
                });
            }
            anim.start();
        }

        /**
         * Throws IndexOutOfBoundsException if called before fillItems or with an index outside
         * 0..4.
         */
        private int getTagAt(int index) {
            return items.get(index).tag;
        }
    }

}
