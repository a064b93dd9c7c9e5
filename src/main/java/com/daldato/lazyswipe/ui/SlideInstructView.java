/*
 * Shows the swipe-instruction overlay: three shortcut icons in a bottom corner, a close button, a
 * remove icon and a red quarter-circle ripple drawn behind the children from that same corner.
 * setSlideSide picks the corner, sets gravity and margins, and orders slideViews so that list
 * index and icon position agree; onSizeChanged and onAttachedToWindow then replay each icon's
 * entry slide from its margin offset. Selection lives in selectedIndex and is shown through scale
 * and alpha: highlightIndex sets it at once, updateSlideProgress blends two icons during a drag,
 * and animateToggle (also used by clicks) animates the change and commits selectedIndex when it
 * ends. setRippleEnable grows or shrinks rippleRadius, which dispatchDraw reads on each frame.
 */
package com.daldato.lazyswipe.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import app.taboola.StatsReporter;
import app.taboola.TweenInterpolator;
import app.taboola.ViewHelper;
import com.daldato.lazyswipe.LazySwipeApp;
import com.daldato.lazyswipe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示滑动指示的DuSwipe View.
 */
public class SlideInstructView extends FrameLayout implements View.OnClickListener {
    // 每个图标的缩放范围
    private float scaleRange = 0.39999998f;

    // 每个图标的透明度范围
    private float alphaRange = 0.25f;

    // 当前选中的图标的缩放比例
    private float currentScale;

    // 目标图标的缩放比例
    private float targetScale;

    // 缩放半径，用于动画.
    private float rippleRadius;

    /**
     * Radius the ripple animation is heading to: maxRadius when the ripple is enabled, 0 when it
     * is disabled.
     */
    private float targetRadius;

    /**
     * Shorter of the view's width and height, set in onSizeChanged; the ripple never grows past
     * it, so the quarter circle stays inside the view.
     */
    private float maxRadius;

    // 画笔，用于画ripple的圈.
    private Paint arcPaint;

    /**
     * Bounding square of the ripple circle, centred on the bottom corner; allocated in
     * onSizeChanged and reset in dispatchDraw on every frame.
     */
    private RectF arcRect;

    // 抗锯齿用的DrawFilter.
    private DrawFilter drawFilter;

    /**
     * Cached in init for the drawable and dimension lookups in setSlideSide and setRemoveDrawable.
     */
    private Resources resources;

    // 一半的图标的宽度
    private int halfIconWidth;

    // 一半的图标的高度
    private int halfIconHeight;

    // 控件的宽度
    private int viewWidth;

    // 控件的高度
    private int viewHeight;

    // 图标所在的位置（左右）
    private SlideSide slideSide;

    // 当前选中的图标的Index
    private int selectedIndex;

    // 目标图标的Index
    private int targetIndex;

    // 每个图标的View
    private List<View> slideViews;

    // 各个view：“最近”的图标
    private View recentImage;
    // “最爱”的图标
    private View favoriteImage;
    // “工具”的图标
    private View toolsImage;

    // 关闭按钮的布局
    private View instructCloseLayout;
    // 关闭按钮的图标
    private View instructCloseIcon;
    // 取消图标
    private ImageView removeIcon;

    // ripple的动画
    private ValueAnimator rippleAnimator;

    /**
     * Last state passed to setRippleEnable; lets a repeated call with the same value return
     * without restarting the animation.
     */
    private boolean rippleEnabled;

    /**
     * Optional; while it is null, every click on an icon toggles.
     */
    private OnToggleListener toggleListener;

    public SlideInstructView(Context context) {
        super(context);
        init(context);
    }

    public SlideInstructView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void initPaint() {
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(0xFFFF5F5F);
    }

    private void init(Context context) {
        resources = getResources();
        // Half the recent_icon bitmap size becomes the scale pivot for all three icons in
        // setPivotsToCenter; the cast requires that resource to be a plain bitmap.
        Drawable drawable = getResources().getDrawable(R.drawable.recent_icon);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        halfIconWidth = bitmap.getWidth() / 2;
        halfIconHeight = bitmap.getHeight() / 2;

        // Inflates with this view as the root, so the layout's children become direct children of
        // this FrameLayout.
        inflate(context, R.layout.slide_instruct_view_layout, this);

        // Adds anti-aliasing and bitmap filtering to every paint drawn through the canvas in
        // dispatchDraw, including the children's paints.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        initPaint();
    }

    /**
     * The fade-in takes 30 ms while the slide takes 1500 ms, so the icon shows almost at once
     * and then glides. The translations end at 0, leaving the view at its laid-out position.
     */
    private void animateIn(View view, int xFrom, int yFrom) {
        // 从透明到不透明渐变; a grid icon other than the selected one ends dimmed, as highlightIndex
        // leaves it
        int slot = slideViews.indexOf(view);
        // slot is -1 for the close icon, which is not in slideViews, so that icon always fades
        // fully in.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0f,
                slot == -1 || slot == selectedIndex ? 1f : 1f - alphaRange);
        // 从左边或者右边平移过来
        ObjectAnimator transXAnim = ObjectAnimator.ofFloat(view, "translationX", (float) xFrom, 0);
        // 从底部平移上来
        ObjectAnimator transYAnim = ObjectAnimator.ofFloat(view, "translationY", (float) yFrom, 0);
        // Example for LEFT with leftMargin 40 and bottomMargin 60: the view starts 40 px left of
        // its place and 60 px below it, which puts it flush in the corner, and both offsets reach
        // 0 after 1500 ms.
        alphaAnim.setDuration(30);
        alphaAnim.setInterpolator(new LinearInterpolator());
        transXAnim.setInterpolator(new TweenInterpolator(1500.0f));
        transXAnim.setDuration(1500l);
        transYAnim.setInterpolator(new TweenInterpolator(1500.0f));
        transYAnim.setDuration(1500l);
        final AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(transXAnim, transYAnim, alphaAnim);
        animSet.start();
    }

    /**
     * Picks the neighbour a drag is heading to. Positive progress steps down and negative progress
     * steps up, both wrapping around the list; zero stays put. With three icons, (0, +10) gives 2,
     * (2, -10) gives 0 and (1, -10) gives 2.
     */
    private int getNextIndex(int index, float progress) {
        if (progress > 0) {
            if (index - 1 < 0) {
                return slideViews.size() - 1;
            } else {
                return index - 1;
            }
        } else if (progress < 0) {
            if (index + 1 > slideViews.size() - 1) {
                return 0;
            } else {
                return index + 1;
            }
        } else {
            return index;
        }
    }

    /**
     * Gives every child a hardware layer so the scale, alpha and translation animations redraw
     * from a cached layer; the SuppressLint silences the API-level lint check on setLayerType.
     */
    @SuppressLint("NewApi")
    private void enableHardwareLayers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                child.setLayerType(LAYER_TYPE_HARDWARE, null);
            }
        }
    }

    /**
     * Pivots every icon at half the recent_icon bitmap size, so scaling grows an icon around its
     * centre rather than its top-left corner; this is centred only for icons of that size.
     */
    private void setPivotsToCenter() {
        for (int i = 0; i < slideViews.size(); i++) {
            View view = slideViews.get(i);
            ViewHelper.setPivotX(view, halfIconWidth);
            ViewHelper.setPivotY(view, halfIconHeight);
        }
    }

    /**
     * Starts the entry animation for the three icons and the close icon. Each starts offset
     * outward by its own side margin (negative x on LEFT, positive x on RIGHT) and down by its
     * bottom margin. It reads the margins set by setSlideSide; with slideSide unset, neither
     * branch runs.
     */
    private void layoutSlideChildren() {
        LayoutParams recentImageLayoutParams = (LayoutParams) recentImage.getLayoutParams();
        LayoutParams favoriteImageLayoutParams = (LayoutParams) favoriteImage.getLayoutParams();
        LayoutParams toolsImageLayoutParams = (LayoutParams) toolsImage.getLayoutParams();
        LayoutParams instructCloseIconLayoutParams = (LayoutParams) instructCloseIcon
                .getLayoutParams();
        if (SlideSide.LEFT == slideSide) {
            animateIn(recentImage, -recentImageLayoutParams.leftMargin,
                    recentImageLayoutParams.bottomMargin);
            animateIn(favoriteImage, -favoriteImageLayoutParams.leftMargin,
                    favoriteImageLayoutParams.bottomMargin);
            animateIn(toolsImage, -toolsImageLayoutParams.leftMargin,
                    toolsImageLayoutParams.bottomMargin);
            animateIn(instructCloseIcon, -instructCloseIconLayoutParams.leftMargin,
                    instructCloseIconLayoutParams.bottomMargin);
        } else if (SlideSide.RIGHT == slideSide) {
            animateIn(recentImage, recentImageLayoutParams.rightMargin,
                    recentImageLayoutParams.bottomMargin);
            animateIn(favoriteImage, favoriteImageLayoutParams.rightMargin,
                    favoriteImageLayoutParams.bottomMargin);
            animateIn(toolsImage, toolsImageLayoutParams.rightMargin,
                    toolsImageLayoutParams.bottomMargin);
            animateIn(instructCloseIcon, instructCloseIconLayoutParams.rightMargin,
                    instructCloseIconLayoutParams.bottomMargin);
        }
    }

    /**
     * Click path into animateToggle; onClick passes no listener.
     */
    private void onClickToggle(int fromIndex, int toIndex, long duration,
            AnimatorListenerAdapter listener) {
        animateToggle(fromIndex, toIndex, duration, listener);
    }

    /**
     * Snaps the selection without animation: the icon at index gets scale 1 + scaleRange and alpha
     * 1, and the others get scale 1 and alpha 1 - alphaRange (0.75). An unset or empty list
     * returns early; an index outside the list still becomes selectedIndex but leaves every icon
     * dimmed.
     */
    public void highlightIndex(int index) {
        if (slideViews == null || slideViews.size() == 0) {
            return;
        }
        currentScale = 1.0f + scaleRange;
        selectedIndex = index;
        // 让图标回归初始的状态
        for (int i = 0; i < slideViews.size(); i++) {
            View view = slideViews.get(i);
            float scale = 1.0f;
            if (i == index) {
                scale += scaleRange;
            }
            float alpha = 1.0f - alphaRange;
            if (i == index) {
                alpha += alphaRange;
            }
            ViewHelper.setScaleX(view, scale);
            ViewHelper.setScaleY(view, scale);
            ViewHelper.setAlpha(view, alpha);
        }
    }

    /**
     * 更新滑动过程
     * @param index 当前选中视图的Index
     * @param progress 滑动进度
     */
    public void updateSlideProgress(int index, float progress) {
        // index must be a valid slot, or get throws.
        View indexView = slideViews.get(index);
        // At zero progress only the selected icon is restored to full size and alpha; no neighbour
        // is touched.
        if (progress == 0.0f) {
            if (indexView != null) {
                ViewHelper.setScaleX(indexView, 1.0f + scaleRange);
                ViewHelper.setScaleY(indexView, 1.0f + scaleRange);
                ViewHelper.setAlpha(indexView, 1.0f);
            }
            return;
        }
        int nextIndex = getNextIndex(index, progress);
        View nextView = slideViews.get(nextIndex);
        // Only the sign of progress picks the direction; its magnitude is scaled by 90. At 45,
        // percent is 0.5: the current icon shrinks from 1.4 to 1.2 and fades to 0.875, while the
        // next icon grows from 1.0 to 1.2 and brightens from 0.75 to 0.875. Beyond 90, the values
        // pass those endpoints.
        float percent = Math.abs(progress) / 90.0f;
        // 1.4 matches 1 + scaleRange to float precision, the selected scale that highlightIndex
        // sets.
        currentScale = 1.4f - scaleRange * percent;
        targetScale = 1.0f + scaleRange * percent;
        float alphaDelta = alphaRange * percent;

        ViewHelper.setScaleX(indexView, currentScale);
        ViewHelper.setScaleY(indexView, currentScale);
        ViewHelper.setAlpha(indexView, 1.0f - alphaDelta);

        ViewHelper.setScaleX(nextView, targetScale);
        ViewHelper.setScaleY(nextView, targetScale);
        // 0.75 equals 1 - alphaRange, the dimmed alpha.
        ViewHelper.setAlpha(nextView, 0.75f + alphaDelta);
    }

    /** 
     * 切换选中图标的动画。
     */
    public void animateToggle(int fromIndex, int toIndex, long duration,
            final AnimatorListenerAdapter listener) {
        // Every animator starts from the view's present scale and alpha, so a toggle after a
        // partial drag continues from where updateSlideProgress left the icons instead of jumping.
        View fromView = slideViews.get(fromIndex);
        ObjectAnimator scaleXAnimFrom = ObjectAnimator.ofFloat(fromView, "scaleX",
                ViewHelper.getScaleX(fromView), 1.0f);
        ObjectAnimator scaleYAnimFrom = ObjectAnimator.ofFloat(fromView, "scaleY",
                ViewHelper.getScaleY(fromView), 1.0f);
        ObjectAnimator alphaAnimFrom = ObjectAnimator.ofFloat(fromView, "alpha",
                ViewHelper.getAlpha(fromView), 0.75f);
        View toView = slideViews.get(toIndex);
        ObjectAnimator scaleXAnimTo = ObjectAnimator.ofFloat(toView, "scaleX",
                ViewHelper.getScaleX(toView), 1.0f + scaleRange);
        ObjectAnimator scaleYAnimTo = ObjectAnimator.ofFloat(toView, "scaleY",
                ViewHelper.getScaleY(toView), 1.0f + scaleRange);
        ObjectAnimator alphaAnimTo = ObjectAnimator.ofFloat(toView, "alpha", ViewHelper.getAlpha(toView),
                1.0f);
        // Only scaleYAnimTo carries the listener; because the set gives all six animators the same
        // duration, its end marks the end of the whole toggle.
        scaleYAnimTo.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) {
                    listener.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
                // selectedIndex changes only here, after the caller's listener has run, so that
                // listener still sees the old index.
                selectedIndex = toIndex;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }
        });
        AnimatorSet toggleAnimSet = new AnimatorSet();
        // The set's duration overrides each child's, so all six animators run for the given length
        // (270 ms from a click). Clicking the already selected icon passes equal indices and
        // animates that icon in place.
        toggleAnimSet.setDuration(duration);
        toggleAnimSet.play(scaleXAnimFrom).with(scaleYAnimFrom).with(alphaAnimFrom)
                .with(scaleXAnimTo).with(scaleYAnimTo).with(alphaAnimTo);
        toggleAnimSet.start();
    }

    /**
     * 在取消的时候隐藏所有内容
     */
    public void setIconsVisible(boolean visible) {
        // true shows only the remove icon and hides the three icons and the close button; false
        // restores them, hides the remove icon and also turns the ripple off.
        if (visible) {
            removeIcon.setVisibility(View.VISIBLE);
            recentImage.setVisibility(View.INVISIBLE);
            favoriteImage.setVisibility(View.INVISIBLE);
            toolsImage.setVisibility(View.INVISIBLE);
            instructCloseLayout.setVisibility(View.INVISIBLE);
        } else {
            removeIcon.setVisibility(View.INVISIBLE);
            recentImage.setVisibility(View.VISIBLE);
            favoriteImage.setVisibility(View.VISIBLE);
            toolsImage.setVisibility(View.VISIBLE);
            instructCloseLayout.setVisibility(View.VISIBLE);
            setRippleEnable(false);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The filter is set before both the ripple and the children are drawn.
        canvas.setDrawFilter(drawFilter);
        // A zero radius skips the ripple; the ripple is drawn before super.dispatchDraw so the
        // children paint over it.
        if (rippleRadius != 0) {
            switch (slideSide) {
                case LEFT:
                    // Square centred on the bottom-left corner; the 90-degree wedge runs clockwise
                    // from -90 (straight up) to 0 (right), the quarter that lies inside the view.
                    arcRect.set(-rippleRadius, viewHeight - rippleRadius, rippleRadius, viewHeight
                            + rippleRadius);
                    canvas.drawArc(arcRect, -90.0f, 90, true, arcPaint);
                    break;
    
                case RIGHT:
                    // Square centred on the bottom-right corner; the wedge runs from -180 (left)
                    // to -90 (up), again the inner quarter.
                    arcRect.set(viewWidth - rippleRadius, viewHeight - rippleRadius, viewWidth
                            + rippleRadius, viewHeight + rippleRadius);
                    canvas.drawArc(arcRect, -180.0f, 90, true, arcPaint);
                    break;
            }
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replays the entry animation on re-attach only when a size is already known; otherwise
        // onSizeChanged starts it once the view is laid out.
        if (viewHeight > 0) {
            layoutSlideChildren();
        }
    }

    @Override
    public void onClick(View v) {
        // The index mapping mirrors the ordering in setSlideSide, so on either side targetIndex is
        // the clicked icon's position in slideViews.
        if (v == recentImage || v == favoriteImage || v == toolsImage) {
            // A null listener allows every toggle; otherwise canToggle can veto it.
            if (toggleListener == null || toggleListener.canToggle()) {
                switch (slideSide) {
                    case LEFT:
                        if (v == recentImage) {
                            targetIndex = 0;
                        } else if (v == favoriteImage) {
                            targetIndex = 1;
                        } else if (v == toolsImage) {
                            targetIndex = 2;
                        }
                        break;
    
                    case RIGHT:
                        if (v == recentImage) {
                            targetIndex = 2;
                        } else if (v == favoriteImage) {
                            targetIndex = 1;
                        } else if (v == toolsImage) {
                            targetIndex = 0;
                        }
                        break;
    
                }
    
                if (toggleListener != null) {
                    // The listener hears about the change before the animation runs, while
                    // selectedIndex still holds the old value.
                    toggleListener.onToggle(selectedIndex, targetIndex);
                }
                onClickToggle(selectedIndex, targetIndex, 270l, null);
            }
        } else if (v == instructCloseLayout) {
            // 记录点击统计
            StatsReporter.report(getContext(), "ds_sbs", "ds_sbsccc");
            // Marks the instruction as closed app-wide after recording the click; this view does
            // not hide itself here.
            LazySwipeApp.getInstance().setInstructClosed(true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These children come from the layout inflated in init. Each icon and the close layout
        // route clicks to onClick; removeIcon gets no click listener.
        recentImage = findViewById(R.id.recent_image);
        recentImage.setOnClickListener(this);
        favoriteImage = findViewById(R.id.favorite_image);
        favoriteImage.setOnClickListener(this);
        toolsImage = findViewById(R.id.tools_image);
        toolsImage.setOnClickListener(this);
        instructCloseLayout = findViewById(R.id.instruct_close_layout);
        instructCloseIcon = instructCloseLayout.findViewById(R.id.instruct_close_icon);
        instructCloseLayout.setOnClickListener(this);
        removeIcon = (ImageView) findViewById(R.id.instruct_remove_icon);

        // The default order is the LEFT order; setSlideSide rebuilds it.
        slideViews = new ArrayList<View>();
        slideViews.add(recentImage);
        slideViews.add(favoriteImage);
        slideViews.add(toolsImage);

        setPivotsToCenter();

        enableHardwareLayers();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The ripple rect starts from the current radius; dispatchDraw resets it on each frame
        // anyway.
        arcRect = new RectF(-rippleRadius, viewHeight - rippleRadius, rippleRadius, viewHeight
                + rippleRadius);
        // The ripple's ceiling is the shorter side: a 720x400 view gives 400.
        maxRadius = viewWidth <= viewHeight ? viewWidth : viewHeight;
        // Every size change replays the entry animation.
        layoutSlideChildren();
    }

    public void setOnToggleListener(OnToggleListener onToggleListener) {
        toggleListener = onToggleListener;
    }

    public void setRemoveDrawable(int resId) {
        // Ignored until onFinishInflate has found removeIcon.
        if (removeIcon != null) {
            removeIcon.setImageDrawable(resources.getDrawable(resId));
        }
    }

    /**
     * 设置是否在滑动取消的时候有效果
     */
    public void setRippleEnable(boolean enable) {
        if (rippleEnabled == enable) {
            return;
        }
        rippleEnabled = enable;

        if (rippleAnimator != null) {
            // Cancelling first and starting from the current rippleRadius lets a reversal
            // mid-animation shrink or grow from where the ripple stopped, over a fresh 200 ms.
            rippleAnimator.cancel();
        }
        // maxRadius is 0 until the first onSizeChanged, so enabling the ripple before layout
        // animates to nothing.
        targetRadius = enable ? maxRadius : 0;
        rippleAnimator = ValueAnimator.ofFloat(rippleRadius, targetRadius);
        rippleAnimator.setDuration(200);
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rippleRadius = (Float) animation.getAnimatedValue();
                // postInvalidate leads to dispatchDraw, which redraws the wedge at the new radius.
                postInvalidate();
            }
        });
        rippleAnimator.start();
    }

    /**
     * Needs onFinishInflate to have run, since it uses slideViews and the child views. It changes
     * layout params only; the entry animation runs on the next size change or attach.
     */
    public void setSlideSide(SlideSide slideSide) {
        this.slideSide = slideSide;
        // RIGHT reverses the order, so index 0 is tools and index 2 is recent, matching the
        // mapping in onClick.
        slideViews.clear();
        switch (slideSide) {
            case LEFT:
                slideViews.add(recentImage);
                slideViews.add(favoriteImage);
                slideViews.add(toolsImage);
                break;

            case RIGHT:
                slideViews.add(toolsImage);
                slideViews.add(favoriteImage);
                slideViews.add(recentImage);
                break;
        }

        LayoutParams recentImageLayoutParams = (LayoutParams) recentImage.getLayoutParams();
        LayoutParams favoriteImageLayoutParams = (LayoutParams) favoriteImage.getLayoutParams();
        LayoutParams instructCloseIconLayoutParams = (LayoutParams) instructCloseIcon
                .getLayoutParams();
        LayoutParams instructCloseLayoutLayoutParams = (LayoutParams) instructCloseLayout
                .getLayoutParams();
        LayoutParams toolsImageLayoutParams = (LayoutParams) toolsImage.getLayoutParams();
        LayoutParams removeIconLayoutParams = (LayoutParams) removeIcon.getLayoutParams();

        // The same dimensions serve as left margins on LEFT and as right margins on RIGHT,
        // mirroring the layout.
        int slideImageMarginLeft = resources
                .getDimensionPixelSize(R.dimen.duswipe_recent_image_margin_left);
        int slideImageMarginBottom = resources
                .getDimensionPixelSize(R.dimen.duswipe_recent_image_margin_bottom);
        switch (slideSide) {
            case LEFT:
                recentImageLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                recentImageLayoutParams.leftMargin = slideImageMarginLeft;

                favoriteImageLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                favoriteImageLayoutParams.leftMargin = resources
                        .getDimensionPixelSize(R.dimen.duswipe_favorite_image_margin_left);

                toolsImageLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                toolsImageLayoutParams.leftMargin = resources
                        .getDimensionPixelSize(R.dimen.duswipe_tools_image_margin_left);

                // 左下角的关闭按钮
                instructCloseIconLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                instructCloseLayoutLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                instructCloseIconLayoutParams.leftMargin = resources
                        .getDimensionPixelSize(R.dimen.duswipe_instruct_remove_icon_margin_left);
                removeIconLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                removeIconLayoutParams.leftMargin = resources
                        .getDimensionPixelSize(R.dimen.duswipe_instruct_remove_icon_margin);
                removeIconLayoutParams.bottomMargin = resources
                        .getDimensionPixelSize(R.dimen.duswipe_instruct_remove_icon_margin);
                instructCloseLayout
                        .setBackgroundResource(R.drawable.slide_instruct_close_left_btn);
                break;

            case RIGHT:
                recentImageLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                recentImageLayoutParams.rightMargin = slideImageMarginLeft;

                favoriteImageLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                favoriteImageLayoutParams.rightMargin = resources
                        .getDimensionPixelSize(R.dimen.duswipe_favorite_image_margin_left);

                toolsImageLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                toolsImageLayoutParams.rightMargin = resources
                        .getDimensionPixelSize(R.dimen.duswipe_tools_image_margin_left);

                // 右下角的关闭按钮
                instructCloseIconLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                instructCloseLayoutLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                instructCloseIconLayoutParams.rightMargin = resources
                        .getDimensionPixelSize(R.dimen.duswipe_instruct_remove_icon_margin_left);
                removeIconLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                removeIconLayoutParams.rightMargin = resources
                        .getDimensionPixelSize(R.dimen.duswipe_instruct_remove_icon_margin);
                removeIconLayoutParams.bottomMargin = resources
                        .getDimensionPixelSize(R.dimen.duswipe_instruct_remove_icon_margin);
                instructCloseLayout
                        .setBackgroundResource(R.drawable.slide_instruct_close_right_btn);
                break;
        }

        // Bottom margins are the same on both sides, so they are set after the switch.
        recentImageLayoutParams.bottomMargin = slideImageMarginBottom;

        favoriteImageLayoutParams.bottomMargin = resources
                .getDimensionPixelSize(R.dimen.duswipe_favorite_image_margin_bottom);

        toolsImageLayoutParams.bottomMargin = resources
                .getDimensionPixelSize(R.dimen.duswipe_tools_image_margin_bottom);
        instructCloseIconLayoutParams.bottomMargin = resources
                .getDimensionPixelSize(R.dimen.duswipe_instruct_remove_icon_margin_bottom);
        // Reassigning the params requests a new layout, so the gravity and margin changes take
        // effect for these five views.
        recentImage.setLayoutParams(recentImageLayoutParams);
        favoriteImage.setLayoutParams(favoriteImageLayoutParams);
        toolsImage.setLayoutParams(toolsImageLayoutParams);
        instructCloseIcon.setLayoutParams(instructCloseIconLayoutParams);
        instructCloseLayout.setLayoutParams(instructCloseLayoutLayoutParams);
    }

    /**
     * Lets the host veto icon clicks through canToggle and learn each accepted toggle's from and
     * to indices through onToggle, which is called before the animation.
     */
    public interface OnToggleListener {
        void onToggle(int fromIndex, int toIndex);

        boolean canToggle();
    }
}
