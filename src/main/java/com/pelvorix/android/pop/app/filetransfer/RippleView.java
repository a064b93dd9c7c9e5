/*
 * Draws three concentric rings whose radii grow from zero to half the smaller side over a
 * two-second cycle. The rings are spaced a third of a cycle apart, and the view keeps redrawing
 * every frame while running.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Rings that grow from the centre while the receive screen waits for files. */
public class RippleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private long startTime;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xFF1E88E5);
    }

    public void startRipple() {
        running = true;
        // Resetting startTime restarts the cycle with the first ring at zero.
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void stopRipple() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float max = Math.min(getWidth(), getHeight()) / 2f;
        // phase runs from 0 to 1 every 2000 ms. At 500 ms it is 0.25, which gives ring radii of
        // 0.25, 0.583 and 0.917 of max.
        float phase = ((System.currentTimeMillis() - startTime) % 2000) / 2000f;
        for (int i = 0; i < 3; i++) {
            float radius = max * ((phase + i / 3f) % 1f);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
        // After stopRipple the rings are drawn once more at their current sizes, and no further
        // frame is requested.
        if (running) {
            postInvalidateOnAnimation();
        }
    }
}
