/*
 * Tells a registered listener when a touch on the favorites grid begins, then lets CurveGridView
 * handle the touch as usual.
 */
package com.daldato.lazyswipe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The favorites grid: a curve grid that also tells a listener when it is touched. */
public class FavoriteCurveGridView extends CurveGridView {
    private FavoriteViewTouchListener touchListener;

    public FavoriteCurveGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFavoriteViewTouchListener(FavoriteViewTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getAction() equals ACTION_DOWN only for a gesture's first event, so one drag fires the
        // listener once.
        if (touchListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchListener.onFavoriteViewTouched();
        }
        return super.onTouchEvent(ev);
    }

    public interface FavoriteViewTouchListener {
        void onFavoriteViewTouched();
    }
}
