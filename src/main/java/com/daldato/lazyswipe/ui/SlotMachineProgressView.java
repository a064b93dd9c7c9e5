/*
 * Draws a horizontal pill-shaped progress bar whose fill is the slot_machine_progress bitmap,
 * tiled sideways by a BitmapShader. onSizeChanged computes the corner radius, the usable width and
 * the fill rect. setProgressWithAnim animates the progress field toward a new value, and on each
 * frame onDraw converts progress into the fill's right edge. onDraw relies on the progressRect
 * created in onSizeChanged.
 */
package com.daldato.lazyswipe.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.taboola.DeviceUtil;
import com.daldato.lazyswipe.R;

public class SlotMachineProgressView extends View {

    private RectF progressRect;

    private Bitmap progressBitmap;

    private Paint progressPaint;

    /**
     * Current value, from 0 to 100, stepped by the animator.
     */
    private int progress;

    private int cornerRadius;

    /**
     * 50 dp held back from the width for values up to 99.
     */
    private int horizontalPadding;

    private int progressWidth;

    private int viewWidth;
    
    private int viewHeight;

    private ValueAnimator progressAnimator;

    public SlotMachineProgressView(Context context) {
        super(context);
        init(context);
    }

    public SlotMachineProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Maps 0 to 99 linearly onto progressWidth and maps 100 straight to the full width. With a
     * width of 1000 and 150 px of padding, progressWidth is 850: 50 gives 50*850/99 = 429 after
     * integer division, 99 gives 850, and 100 gives 1000.
     */
    private int progressToX(int progress) {
        int x;
        if (progress == 100) {
            x = viewWidth;
        } else {
            x = progress * progressWidth / 99;
        }
        return x;
    }

    private void initPaint() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setFilterBitmap(true);
        progressPaint.setDither(true);

        // REPEAT tiles the bitmap along x; CLAMP repeats its edge pixels along y if the view is
        // taller than the bitmap.
        BitmapShader shader = new BitmapShader(progressBitmap, TileMode.REPEAT, TileMode.CLAMP);
        progressPaint.setShader(shader);
    }

    private void init(Context context) {
        // 计算水平的padding
        horizontalPadding = DeviceUtil.dpToPx(context, 50);

        loadBitmap(context);

        // 初始化Paint
        initPaint();
    }

    private void loadBitmap(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.slot_machine_progress);
        progressBitmap = ((BitmapDrawable) drawable).getBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        progressRect.right = progressToX(progress);
        // A radius of half the height turns the ends into semicircles; at progress 0 the rect is
        // empty.
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 记录view的宽高
        viewWidth = w;
        viewHeight = h;

        cornerRadius = viewHeight / 2;
        progressWidth = (viewWidth - horizontalPadding);
        progressRect = new RectF(0, 0, 0, viewHeight);
    }

    public void setProgressWithAnim(int progress) {
        // Out-of-range values throw rather than being clamped.
        if (progress < 0 || progress > 100) {
            throw new IllegalArgumentException("SlotMachineProgressView: progress need in 0 - 100");
        }

        // Cancelling first makes the new animation start from whatever value the old one had
        // reached.
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        progressAnimator = ValueAnimator.ofInt(this.progress, progress);
        progressAnimator.setDuration(350);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                SlotMachineProgressView.this.progress = (Integer) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        progressAnimator.start();
    }
}
