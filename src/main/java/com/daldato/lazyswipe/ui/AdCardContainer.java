/*
 * Tracks a vertical pull over the card slot and turns it into a translation of the inner
 * cardLayout plus DraggerListener calls. While closed, cardLayout sits one initY above its rest
 * position; a pull moves it down by the clamped offset, and on release settle animates it fully
 * open or back up. Interception passes the first touch through onTouchEvent, so children still
 * receive taps while a downward pull is taken over. The open flag decides both where a pull may
 * start and whether it counts as a refresh.
 */
package com.daldato.lazyswipe.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.daldato.lazyswipe.ad.view.AdCardView;

/**
 * The pull-down view's card slot. A pull from the top strip brings the card layout down; a pull
 * while it is open asks for a refresh. The listener hears each step.
 */
public class AdCardContainer extends FrameLayout {
    /**
     * Card views live in here, so moving this one layout moves whatever card is shown.
     */
    private final FrameLayout cardLayout;
    private final int touchSlop;
    private AdCardDragger.DraggerListener listener;
    private SlideSide side = SlideSide.LEFT;
    private boolean draggerFree;
    private boolean expanded;
    /**
     * Set by settle when a pull passes the threshold; unlike expanded, only settle changes it.
     */
    private boolean open;
    private boolean tracking;
    private boolean started;
    /**
     * Captured when a pull starts, so start, settle and end all report the same flag even though
     * open changes during the pull.
     */
    private boolean refresh;
    private float downY;
    private int offset;

    public AdCardContainer(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        cardLayout = new FrameLayout(context);
        addView(cardLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setSlideSide(SlideSide side) {
        this.side = side;
    }

    public void setDraggerListener(AdCardDragger.DraggerListener listener) {
        this.listener = listener;
    }

    /** While free, the card layout stays put during a pull (the slot machine shows instead). */
    public void setDraggerFree(boolean free) {
        draggerFree = free;
    }

    /** How far the card travels down to show fully: a third of the height. */
    public int getAdCardLayoutInitY() {
        // Never below 1, so before layout (height 0) the clamp range and the threshold still work.
        // Example: a height of 900 gives 300.
        return Math.max(getHeight() / 3, 1);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        // Shows the card at rest without setting open, so a later pull is still treated as a pull
        // on a closed card.
        cardLayout.setTranslationY(0);
    }

    public void clearCard() {
        for (int i = 0; i < cardLayout.getChildCount(); i++) {
            // Each AdCardView is released before all views are removed.
            View card = cardLayout.getChildAt(i);
            if (card instanceof AdCardView) {
                ((AdCardView) card).release();
            }
        }
        cardLayout.removeAllViews();
    }

    public boolean showCard(View card, String type, boolean refresh, boolean isPullCard) {
        if (card == null) {
            return false;
        }
        // A non-null card is added on top of any card already there; nothing is removed here.
        cardLayout.addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL));
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A pull that starts on the shown card is taken from it once it moves past the slop; a tap
        // stays the card's.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // onTouchEvent records downY and tracking, but false is returned so the down event
            // still reaches the child.
            onTouchEvent(ev);
            return false;
        }
        // Only a downward move past the slop, during a tracked pull, is intercepted; upward moves
        // stay with the child.
        return ev.getAction() == MotionEvent.ACTION_MOVE && tracking && ev.getY() - downY > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull starts in the top strip, or anywhere on an open card.
                if (!open && y > getHeight() / 5) {
                    return false;
                }
                tracking = true;
                // started is reset for each gesture, so every pull reports onDragStart once.
                started = false;
                downY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return false;
                }
                // Clamped to the range 0 to initY: with initY 300, a finger 450 px below the down
                // point still gives 300, and moving above the down point gives 0.
                offset = (int) Math.max(0, Math.min(y - downY, getAdCardLayoutInitY()));
                if (!started && offset > touchSlop) {
                    started = true;
                    // The refresh flag is fixed at this moment from open.
                    refresh = open;
                    if (listener != null) {
                        listener.onDragStart(refresh);
                    }
                }
                if (started) {
                    if (!open && !draggerFree) {
                        // Example: an offset of 120 with initY 300 puts the card at -180, and an
                        // offset of 300 puts it at rest. An open card or a free dragger leaves
                        // cardLayout where it is.
                        cardLayout.setTranslationY(offset - getAdCardLayoutInitY());
                    }
                    if (listener != null) {
                        listener.onDragProgress(offset);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking && started) {
                    // Opens when the pull went past a third of initY: with initY 300, an offset of
                    // 101 opens and 100 closes. A pull that never started does not settle.
                    settle(offset > getAdCardLayoutInitY() / 3);
                }
                tracking = false;
                return true;
        }
        return false;
    }

    private void settle(final boolean dragging) {
        // Captured before open is overwritten, so onDragEnd can report the state before this pull.
        final boolean wasOpen = open;
        if (listener != null) {
            // The settle callback runs before open changes and before the animation begins.
            listener.onDragSettle(refresh, dragging);
        }
        open = dragging;
        if (!dragging) {
            expanded = false;
        }
        // Slides in 200 ms either to rest or to fully hidden above.
        cardLayout.animate().translationY(dragging ? 0 : -getAdCardLayoutInitY()).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Every animate() call on the view returns the same animator, so the
                        // listener is cleared to keep this callback from firing again on a later
                        // animation.
                        cardLayout.animate().setListener(null);
                        if (listener != null) {
                            // onDragEnd always comes before onDragIdle.
                            listener.onDragEnd(refresh, wasOpen);
                            listener.onDragIdle();
                        }
                    }
                });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A closed card is hidden again by the new initY; an open one is left at rest.
        if (!open) {
            cardLayout.setTranslationY(-getAdCardLayoutInitY());
        }
    }
}
