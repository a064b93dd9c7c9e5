/*
 * A FrameLayout that offers the first back-key press to a listener before normal key dispatch.
 */
package com.daldato.lazyswipe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class SwipeMainLayout extends FrameLayout {

    public SwipeMainLayout(Context context) {
        super(context);
    }

    public SwipeMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMainLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SwipeMainLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Null by default, in which case back presses dispatch normally.
     */
    private KeyEventListener keyListener;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 返回键先交给监听器处理
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0 && !event.isCanceled() && keyListener != null
                && keyListener.onBackKey()) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    public void setOnKeyEventListener(KeyEventListener keyListener) {
        this.keyListener = keyListener;
    }

    /**
     * Return true from onBackKey to stop the back press here.
     */
    public interface KeyEventListener {
        boolean onBackKey();
    }
}
