/*
 * Draws a press ripple for a host view that forwards its touch events to onTouchEvent and calls
 * draw while drawing itself. A down event records the touch point and precomputes per-frame steps
 * for the circle's centre, its radius and the background alpha. Each draw paints one frame,
 * advances those values and invalidates the view to ask for the next. Up, cancel or a move outside
 * the bounds reverse the alpha so the ripple fades. When the fade ends with a click marked by
 * markClickPending, a ClickTask is posted that fires the parent AdapterView's item click and then
 * the view's own click. The cached screen width and the last click time are static, so all
 * instances share them.
 */
package com.duapps.search.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

public class RippleEffect {
    /**
     * Posted from draw once the fade ends.
     */
    public final class ClickTask implements Runnable {
        private final RippleEffect effect;
        public ClickTask(RippleEffect effect) {
            this.effect = effect;
        }

        @Override
        public final void run() {
            RippleEffect.triggerItemClick(effect);
            RippleEffect.getView(effect).performClick();
        }
    }

    class InvalidateTask implements Runnable {
        @Override
        public void run() {
            view.invalidate();
        }
    }

    /**
     * Read from the default display on the first press and reused by every instance.
     */
    private static int screenWidth;
    private final Paint paint;
    private final View view;

    private boolean pressed;
    private boolean enabled = true;
    private int backgroundColor = 0;
    private int rippleColor = 0;
    private boolean clickPending;
    private float cornerRadius;
    private int duration;
    private boolean useFixedDuration = false;
    private int fixedDuration = 800;
    private int fadeDuration;
    private int expandDuration;

    private int width;
    private int height;

    private RectF rect;
    private float centerX;
    private float circleX;
    private float deltaX;

    private float radius;
    private float maxRadius;
    private float deltaRadius;

    private float circleY;

    private float alpha;
    private float alphaTarget;
    private Runnable pendingRunnable;
    /**
     * Added to alpha on each frame; positive while the ripple grows, negative once
     * reverseAnimation has run.
     */
    private float alphaStep;

    public RippleEffect(View view) {
        view.setClickable(true);
        this.view = view;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
    }

    public static void triggerItemClick(RippleEffect effect) {
        effect.performItemClick();
    }

    /**
     * Shared by all instances, so markClickPending ignores a second click within 200 ms even from
     * another view.
     */
    private static long lastClickTime = 0;

    /**
     * Reports whether a visible, clickable view lies under (x, y); if so, the press belongs to
     * that child and no ripple starts. A child group counts if it is clickable itself, or if it
     * has such a descendant with the point shifted into its own coordinates. A plain child counts
     * only when the point is strictly inside its bounds.
     */
    private boolean hasClickableChildAt(ViewGroup container, float x, float y) {
        final int childCount = container.getChildCount();
        if (childCount <= 0) {
            return false;
        }
        for (int i = 0; i < childCount; i++) {
            final View child = container.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child instanceof ViewGroup) {
                if (x >= child.getRight() || x <= child.getLeft() || y >= child.getBottom() || y <= child.getTop()) {
                    continue;
                }
                if (child.isClickable() || hasClickableChildAt((ViewGroup) child, x - child.getLeft(), y - child.getTop())) {
                    return true;
                }
            } else if (child.isClickable() && x < child.getRight() && x > child.getLeft() && y < child.getBottom() && y > child.getTop()) {
                return true;
            }
        }
        return false;
    }

    public static View getView(RippleEffect effect) {
        return effect.view;
    }

    private void onPressDown(MotionEvent event) {
        // No new ripple starts while a click is waiting to fire or while the view is disabled.
        if (clickPending || !view.isEnabled()) {
            return;
        }
        if (view instanceof ViewGroup) {
            if (hasClickableChildAt((ViewGroup) view, event.getX(), event.getY())) {
                return;
            }
        }

        pressed = true;
        circleY = event.getY();
        if (screenWidth == 0) {
            WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            screenWidth = wm.getDefaultDisplay().getWidth();
        }
        width = view.getWidth();
        height = view.getHeight();
        // The rectangle is made only once, so a later size change needs setSize.
        if (rect == null) {
            rect = new RectF(0, 0, width, height);
        }
        if (!useFixedDuration) {
            // The duration scales with the view's share of the screen width and is at least 1000
            // ms. A 540 px view on a 1080 px screen gets 2000 × 540 / 1080 = 1000 ms, a full-width
            // view gets 2000 ms, and a 300 px view gets 555 ms, raised to 1000.
            duration = (int) (2000.0f * width / screenWidth);
            if (duration < 1000) {
                duration = 1000;
            }
        } else {
            duration = fixedDuration;
        }
        fadeDuration = 300;
        expandDuration = 400;
        circleX = event.getX();
        centerX = width >> 1;
        // The distance to the centre is split into duration / 20 steps, one per frame, so the
        // circle drifts to the middle as the animation runs.
        deltaX = (centerX - circleX) * 20 / duration;

        radius = 0;
        // The maximum radius uses the half width and the distance to the farther of the top and
        // bottom edges, times 1.5. For a 540 × 200 view touched at y 150, sqrt(270² + 150²) × 1.5
        // ≈ 463, which gives a step of 463 × 20 / 1000 ≈ 9.3 per frame at 1000 ms.
        if (circleY >= height >> 1) {
            maxRadius = ((float) Math.sqrt(Math.pow(width >> 1, 2) + Math.pow(circleY, 2)) * 1.5f);
        } else {
            maxRadius = ((float) Math.sqrt(Math.pow(width >> 1, 2) + Math.pow(height - circleY, 2)) * 1.5f);
        }
        deltaRadius = (maxRadius - radius) * 20 / duration;

        alpha = 0;
        alphaTarget = 0.1f;
        // 2 / 400 = 0.005 per frame, so alpha reaches its 0.1 target after 20 frames.
        alphaStep = 2.0f / expandDuration;
        pendingRunnable = new InvalidateTask();
        // The first frame is requested 100 ms after the press; a move out of bounds or a cancel
        // before then removes this callback.
        view.postDelayed(pendingRunnable, 100);
    }

    private void reverseAnimation() {
        // Runs at most once per press because it flips alphaStep negative. Alpha restarts from
        // 0.1, so the fade lasts 20 frames. The position and radius steps grow by duration /
        // fadeDuration, about 3.3 times at 1000 ms, so the circle moves faster while it fades.
        if (pressed && alphaStep > 0) {
            alpha = 0.1f;
            alphaStep = -alphaStep;
            alphaTarget = 0;
            deltaX = deltaX * duration / fadeDuration;
            deltaRadius = deltaRadius * duration / fadeDuration;
        }
    }

    private void onPressMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Leaving the view's bounds starts the fade, drops the pending first frame and clears any
        // pending click.
        if (x < 0 || x > width || y < 0 || y > height) {
            reverseAnimation();
            view.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
            pressed = false;
            clickPending = false;
        }
    }

    private void cancelRipple() {
        reverseAnimation();
        view.removeCallbacks(pendingRunnable);
        pendingRunnable = null;
        pressed = false;
        clickPending = false;
    }

    /**
     * Release only starts the fade. pressed stays true until draw brings alpha to its target, so a
     * marked click fires after the fade.
     */
    private void onRelease() {
        reverseAnimation();
    }

    private void performItemClick() {
        try {
            // Only an AdapterView parent with an item click listener gets the item click; any
            // exception thrown is printed and swallowed.
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView adapterView = (AdapterView) parent;
                int position = adapterView.getPositionForView(view);
                AdapterView.OnItemClickListener itemClickListener = adapterView.getOnItemClickListener();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(adapterView, view, position, adapterView.getItemIdAtPosition(position));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (rect == null) {
            rect = new RectF(0, 0, this.width, this.height);
        } else {
            rect.set(0, 0, this.width, this.height);
        }
    }

    public final void draw(Canvas canvas) {
        // Nothing is drawn when no press is active, which also ends the invalidate loop.
        if (!pressed) {
            return;
        }
        if (!enabled) {
            return;
        }
        canvas.save();
        int scrollX = view.getScrollX();
        int scrollY = view.getScrollY();
        // Offsets the drawing by the view's scroll so the ripple stays over the visible area.
        if (scrollX != 0 || scrollY != 0) {
            canvas.translate(scrollX, scrollY);
        }

        paint.reset();
        paint.setAntiAlias(true);

        // bg
        paint.setColor(backgroundColor);
        // With no corner radius, the background alpha follows the animated alpha. The rounded
        // branch draws with the background colour's own alpha.
        if (cornerRadius == 0) {
            paint.setAlpha((int) (255 * alpha));
            canvas.drawRect(0, 0, width, height, paint);
        } else {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }

        alpha += alphaStep;
        // During the fade, reaching the target ends the press and posts the pending click, if any;
        // while growing, alpha just stops at 0.1.
        if (alphaStep < 0) {
            if (alpha < alphaTarget) {
                alpha = alphaTarget;
                pressed = false;
                if (clickPending) {
                    view.post(new ClickTask(this));
                    clickPending = false;
                }
            }
        } else if (alpha > alphaTarget) {
            alpha = alphaTarget;
        }
        // ripple
        if (cornerRadius == 0) {
            paint.setColor(rippleColor);
            canvas.drawCircle(circleX, circleY, radius, paint);
        } else {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            // The offscreen layer with SRC_IN clips the circle to the rounded rect. It takes no paint,
            // so it is composited as drawn, not with the background colour's alpha.
            int sc = canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            paint.setColor(rippleColor);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawCircle(circleX, circleY, radius, paint);
            canvas.restoreToCount(sc);
        }

        // The centre moves toward centerX and is clamped there from either side, while the radius
        // is clamped at maxRadius.
        circleX += deltaX;
        if (deltaX < 0) {
            if (circleX < centerX) {
                circleX = centerX;
            }
        } else {
            if (circleX > centerX) {
                circleX = centerX;
            }
        }

        radius += deltaRadius;
        if (radius > maxRadius) {
            radius = maxRadius;
        }

        canvas.restore();

        // Requests the next frame; draw keeps doing this until pressed becomes false.
        view.invalidate();
    }

    public final void onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                onPressMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelRipple();
                break;
            case MotionEvent.ACTION_UP:
                onRelease();
                break;
            case MotionEvent.ACTION_DOWN:
                onPressDown(event);
                break;
            default:
                useFixedDuration = false;
                break;
        }
    }

    public final boolean isPressed() {
        return pressed;
    }

    /**
     * Marks a click to fire after the fade, but only when more than 200 ms have passed since the
     * last accepted click in any instance.
     */
    public final void markClickPending() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastClickTime) > 200) {
            lastClickTime = now;
            clickPending = true;
        }
    }

    public void setRippleColor(int color) {
        this.rippleColor = color;
    }
}
