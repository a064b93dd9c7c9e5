/*
 * Hands itself to LazySwipeApp as host once attached, and has it drop the window without animation
 * when destroyed.
 */
package com.daldato.lazyswipe;

import android.app.Activity;

import com.daldato.lazyswipe.ui.SlideSide;

/**
 * Opens the swipe window: start it with the extra "side" set to "left" (the default) or "right".
 * It shows nothing itself and finishes when the window closes.
 */
public class SwipeActivity extends Activity {
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Any extra other than "right", including a missing one, picks LEFT.
        SlideSide side = "right".equals(getIntent().getStringExtra("side")) ? SlideSide.RIGHT : SlideSide.LEFT;
        // Showing from here rather than from onCreate means the activity's window is attached
        // before the swipe window is added through its window manager.
        LazySwipeApp.getInstance().show(this, side);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the window has already closed and finished this activity, dismiss finds no window
        // and returns.
        LazySwipeApp.getInstance().dismiss(false);
    }
}
