/*
 * A LinearLayout that hands ripple drawing, sizing, touch tracking and click timing to a
 * RippleEffect helper. The helper is set up from the TBRipple styled attributes during
 * construction. It then receives size changes, every touch event and each draw pass.
 */
package com.duapps.search.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import app.taboola.RippleStyleable;

public class CommonRippleLinearLayout extends LinearLayout {

    /**
     * Set in initAttributes, which every constructor reaches, so it is non-null before any draw,
     * size or touch callback.
     */
    private RippleEffect rippleHelper;

    public CommonRippleLinearLayout(Context context) {
        this(context, null);
    }

    public CommonRippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CommonRippleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public CommonRippleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    /**
     * attrs is null when the one-argument constructor is used, so each getter then returns its
     * default.
     */
    private void initAttributes(final Context context, final AttributeSet attrs) {
        // A LinearLayout is a ViewGroup and skips onDraw by default; clearing this flag lets the
        // ripple paint.
        setWillNotDraw(false);
        rippleHelper = new RippleEffect(this);
        final TypedArray array = context.obtainStyledAttributes(attrs, RippleStyleable.TBRipple);
        final int cornerRadius = array.getDimensionPixelSize(RippleStyleable.TBRipple_TBRippleCornerRadius, 0);
        // Defaults: translucent black background, half-transparent black ripple
        final int backgroundColor = array.getColor(RippleStyleable.TBRipple_TBRippleBackground, 150994944);
        final int rippleColor = array.getColor(RippleStyleable.TBRipple_TBRippleColor, Integer.MIN_VALUE);
        rippleHelper.setCornerRadius((float) cornerRadius);
        rippleHelper.setBackgroundColor(backgroundColor);
        rippleHelper.setRippleColor(rippleColor);
        // The TypedArray must not be read after recycle, so every value is copied out first.
        array.recycle();
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        // Drawn before super, so the layout's own content paints over the ripple.
        rippleHelper.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rippleHelper.setSize(w, h);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The helper's result is ignored; the superclass alone decides whether the event is
        // consumed.
        rippleHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // While the ripple is active, the click is deferred to the ripple helper
        if (rippleHelper.isPressed()) {
            // Returning true reports the click as handled without running the listener now.
            rippleHelper.markClickPending();
            return true;
        } else {
            return super.performClick();
        }
    }
}
