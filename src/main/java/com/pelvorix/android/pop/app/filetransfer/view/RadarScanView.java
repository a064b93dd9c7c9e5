/*
 * Draws a circle filling the smaller side. While running, it also draws a line from the centre to
 * the rim that turns once every three seconds, and asks for a new frame after each draw.
 */
package com.pelvorix.android.pop.app.filetransfer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A radar whose beam turns while the send screen searches for receiving devices. */
public class RadarScanView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private long startTime;

    public RadarScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
        paint.setColor(0xFF43A047);
    }

    public void startAnimation() {
        running = true;
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void stopAnimation() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // The style is set on every draw because one paint serves both the circle and the beam.
        paint.setStyle(Paint.Style.STROKE);
        // radius - 2 keeps the 4-pixel stroke, half of which falls outside the circle, inside the
        // view.
        canvas.drawCircle(cx, cy, radius - 2, paint);
        if (running) {
            // Elapsed time modulo 3000 ms maps to 0 to 2π. At 750 ms the angle is π/2, which
            // points straight down because canvas y grows downward.
            double angle = ((System.currentTimeMillis() - startTime) % 3000) / 3000.0 * 2 * Math.PI;
            canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * radius, cy + (float) Math.sin(angle) * radius, paint);
            postInvalidateOnAnimation();
        }
    }
}
