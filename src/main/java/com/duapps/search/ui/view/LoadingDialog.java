/*
 * Full-screen loading dialog with a spinning circle and a message. The spin and the text are
 * applied in onStart, so they begin again each time the dialog is shown, and the animation is
 * cleared in onStop. setMessageRes updates the text at once only while the dialog is showing;
 * otherwise onStart applies it.
 */
package com.duapps.search.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import app.taboola.R.Id;
import app.taboola.R.Layout;
import app.taboola.R.Style;

public class LoadingDialog extends Dialog {

    private Context context;
    private ImageView spinner;
    private TextView loadingText;
    private String message;

    public LoadingDialog(Context context) {
        super(context, Style.Loading_Dialog_Fullscreen);
        this.context = context;
        setContentView(Layout.search_loading_dialog_layout);
        loadingText = (TextView) findViewById(Id.loading_text);
        spinner = (ImageView) findViewById(Id.loading_circle);
    }

    /**
     * One linear turn per second about the image's centre, repeated until the animation is
     * cleared.
     */
    private void startSpinning() {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        spinner.startAnimation(rotateAnimation);
    }

    private void updateText() {
        loadingText.setText(message);
    }

    public void setMessageRes(int id) {
        this.message = context.getString(id);
        if (isShowing()) {
            updateText();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key is consumed so it does nothing while loading; every other key keeps the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startSpinning();
        updateText();
    }

    @Override
    protected void onStop() {
        super.onStop();
        spinner.clearAnimation();
    }

}
