/*
 * Full-size overlay layout that centres children and dims itself: show fades a black background
 * from transparent to alpha 230 over 500 ms. Once shown, the overlay takes touches so they do not
 * reach views beneath. On detach it stops the fade and notifies the RemoveContainerListener, so
 * the owner learns the overlay has left the window.
 */
package com.daldato.lazyswipe.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.taboola.Logger;

public class GiftBoxAdView extends RelativeLayout {

    public interface RemoveContainerListener {
        void onRemoveContainer();
    }

    private boolean shown;
    private ValueAnimator backgroundAnimator;
    private RemoveContainerListener removeContainerListener;

    public GiftBoxAdView(Context context) {
        this(context, null);
    }

    public GiftBoxAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftBoxAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setWillNotDraw(true);
    }

    private void fadeInBackground() {
        // Each call builds a new animator, so a second show restarts the fade from 0.
        backgroundAnimator = ValueAnimator.ofInt(0, 230);
        backgroundAnimator.setDuration(500);
        backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer) animation.getAnimatedValue();
                // The end value of 230 gives about 90% opaque black.
                setBackgroundColor(Color.argb(alpha, 0, 0, 0));
            }
        });
        backgroundAnimator.start();
    }

    public void show() {
        fadeInBackground();
        shown = true;
    }

    public void addCenteredView(View view) {
        // Children fill the overlay and are centred in it.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(view, params);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Logger.DEBUG) {
            Logger.log("GiftBoxAdView", "onDetachedFromWindow");
        }
        shown = false;
        if (backgroundAnimator != null) {
            // Listeners are removed first so no further callbacks touch the detached view, then
            // the animator is cancelled.
            backgroundAnimator.removeAllUpdateListeners();
            backgroundAnimator.removeAllListeners();
            backgroundAnimator.cancel();
        }
        if (removeContainerListener != null) {
            removeContainerListener.onRemoveContainer();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taking ACTION_DOWN once shown claims the gesture, so taps do not pass through; before
        // show every event is declined.
        if (event.getAction() == MotionEvent.ACTION_DOWN && shown) {
            return true;
        }
        return false;
    }

    public void setRemoveContainerListener(RemoveContainerListener removeContainerListener) {
        this.removeContainerListener = removeContainerListener;
    }
}
