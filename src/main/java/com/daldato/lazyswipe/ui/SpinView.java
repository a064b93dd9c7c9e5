/*
 * A TextView that drives its own press feedback and click. It shrinks on touch-down; on touch-up
 * it calls the stored click listener and grows back. It consumes every event it handles, so the
 * TextView's own click handling never runs.
 */
package com.daldato.lazyswipe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.widget.TextView;

import app.taboola.AnimHelper;

public class SpinView extends TextView {
    private OnClickListener clickListener;
    private boolean intercept;

    public SpinView(Context context) {
        super(context);
    }

    public SpinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With intercept set, the event is not consumed, so no scaling or click happens and the
        // parent may handle it.
        if (intercept) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                AnimHelper.startScaleAnim(this, 0, 60, new float[]{1.0f, 0.9f});
                break;
            // The listener fires on any ACTION_UP, before the view scales back.
            case MotionEvent.ACTION_UP:
                if (clickListener != null) {
                    clickListener.onClick(this);
                }
                AnimHelper.startScaleAnim(this, 0, 60, new float[]{0.9f, 1.0f});
                break;
            case MotionEvent.ACTION_CANCEL:
                AnimHelper.startScaleAnim(this, 0, 60, new float[]{0.9f, 1.0f});
                break;
        }

        return true;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // super keeps the usual clickable state; the stored copy is what onTouchEvent calls.
        this.clickListener = l;
    }
}
