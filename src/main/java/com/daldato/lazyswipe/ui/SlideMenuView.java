/*
 * Hosts three curved item grids that rotate around a bottom corner of the screen, and turns drags,
 * toggle taps and back presses into rotations between the grids or into dismissing the menu.
 * Touches pass from onInterceptTouchEvent, which records the down point and claims vertical drags,
 * to onTouchEvent, which converts positions to angles and rotates every grid while the finger
 * moves. On release, onSwipeRelease and animateRotation settle the rotation, and the animation's
 * end makes a neighbouring grid current through setCurrentDragView. That change reports stats and
 * may bounce a favorite item. The order of curveViews, the pivots and the close area all follow
 * the side, so setSlideSide re-runs layoutCloseView.
 */
package com.daldato.lazyswipe.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.taboola.ViewHelper;
import app.taboola.GridAdapter;
import app.taboola.FavoriteDataSource;
import app.taboola.DataSource;
import app.taboola.RecentDataSource;
import app.taboola.ToolsDataSource;
import app.taboola.AddItem;
import app.taboola.FavoriteAddItem;
import app.taboola.SwipeItem;
import app.taboola.ComponentInfo;
import app.taboola.FeatureUtil;
import app.taboola.TipManager;
import app.taboola.Logger;
import app.taboola.Preferences;
import app.taboola.StatsReporter;
import app.taboola.DeviceUtil;

import com.daldato.lazyswipe.LazySwipeApp;
import com.daldato.lazyswipe.R;

import java.util.List;

/**
 * A {@link android.view.ViewGroup} which contains three curve grids: recent, favorite and tools. The
 * gestures are handled in this ViewGroup.
 *
 */
@SuppressLint("NewApi")
public class SlideMenuView extends FrameLayout {
    /**
     * Default direction when swipe.
     */
    private int swipeDirection = 12;
    /**
     * Grids in rotation order. setSlideSide swaps entries 0 and 2 while the favorite grid stays at
     * 1, so an index here means a position, not a fixed grid.
     */
    private CurveGridView[] curveViews = new CurveGridView[3];
    /**
     * Filled in bindViews in recent, favorite, tools order and never reordered afterwards, so
     * gridAdapters[1] is the favorite adapter whatever the side.
     */
    private GridAdapter[] gridAdapters = new GridAdapter[3];
    /**
     * Same order as gridAdapters, so dataSources[i] feeds gridAdapters[i].
     */
    private DataSource[] dataSources = new DataSource[3];

    private CurveGridView recentGrid;
    private CurveGridView favoriteGrid;
    private CurveGridView toolsGrid;

    /**
     * The grid in the middle position; changed only through setCurrentDragView so its current flag
     * and the change callback stay in step.
     */
    private CurveGridView currentGrid;

    private DataSource recentData;
    private DataSource favoriteData;
    private DataSource toolsData;

    private LazySwipeApp.OnSwipeMenuItemClickListener swipeItemClickListener;

    private Context context;
    private int screenWidth;
    private int screenHeight;
    private SlideInstructView instructView;
    /**
     * downX and touchDownY are recorded in onInterceptTouchEvent on ACTION_DOWN. onTouchEvent
     * reads them for the close-area test and the dismiss check, and zeroes them on release.
     */
    private float downX;
    private float touchDownY;
    /**
     * Minimum pixel movement, on both axes, for the edge-and-down swipe in onSwipeRelease that
     * dismisses the menu.
     */
    private int swipeThreshold;
    private long animDuration;
    private float moveX;
    private AddItem addItem;
    private float moveY;
    /**
     * dragStartAngle advances on every move so rotateCurves adds only the increment. dragBaseAngle
     * keeps the first angle of the drag so the total change can be measured on release. Zero in
     * both means no drag in progress.
     */
    private float dragStartAngle;
    private float dragBaseAngle;
    /**
     * Last positive result of computeDragAngle, returned when a touch maps to zero or fewer
     * degrees.
     */
    private float lastAngle;
    private Preferences settings;

    /**
     * animating is true while a settle or toggle rotation runs and blocks touches and toggles.
     * giftAnimating follows the instruct view's toggle animation.
     */
    private boolean animating;
    private boolean giftAnimating;

    /**
     * currentIndex is currentGrid's position in curveViews. targetIndex is where a running
     * rotation will end, and equals currentIndex when idle.
     */
    private int currentIndex;
    private int targetIndex;

    /**
     * The current side of this view.
     */
    private SlideSide side = SlideSide.LEFT;

    /**
     * The view's width.
     */
    private int viewWidth;
    /**
     * The view's height.
     */
    private int viewHeight;
    /**
     * Width of the drag curve ring.
     */
    private int ringBorderWidth;
    /**
     * Width of ring stroke.
     */
    private int strokeWidth;
    /**
     * Set in onSizeChanged from menuHeight and drawn multiplied by ringScale in dispatchDraw.
     */
    private int outerRadius;
    private int innerRadius;
    /**
     * 1 while shown; playExitAnimation shrinks it to 0 and onAttachedToWindow restores it.
     */
    private float ringScale = 1.0f;
    /**
     * Paint to draw ring.
     */
    private Paint ringPaint;
    /**
     * removeHighlighted records whether the trash icon shows its pressed drawable, so it is
     * swapped only on changes. removeEnabled keeps the last removing flag from the remove-region
     * listener; the instruct icons are visible while it is false.
     */
    private boolean removeHighlighted;
    private boolean removeEnabled = true;
    /**
     * Applied to the canvas in dispatchDraw so the ring and the rotated children are drawn with
     * anti-aliasing and bitmap filtering.
     */
    private DrawFilter drawFilter;

    /**
     * Held so releaseGiftAnimation can cancel the bounce; null when none is running.
     */
    private ObjectAnimator giftAnimator;
    private SpecificGridViewListener gridSwitchListener;

    /**
     * Fields for intercept touch events.
     */
    private int touchSlop;
    /**
     * Y of the down event, compared with touchSlop on later moves.
     */
    private int interceptDownY;

    /**
     * closeLeft and closeTop mark the corner region over the close layout; touches starting there
     * are left to the children.
     */
    private View closeLayout;
    /**
     * The horizontal bound of the close area.
     */
    private int closeLeft;
    /**
     * The top position of the close area.
     */
    private int closeTop;

    /**
     * Height of the menu in pixels, the base for both ring radii.
     */
    private int menuHeight;

    /**
     * Dismisses the menu when the system closes dialogs for the home key or the recent-apps key.
     * It is registered in onAttachedToWindow and unregistered in onDetachedFromWindow.
     */
    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        String reasonKey = "reason";
        String homeKey = "homekey";
        String recentAppsKey = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                // Only these two reasons dismiss; any other reason, or none, leaves the menu open.
                if (homeKey.equals(reason) || recentAppsKey.equals(reason)) {
                    LazySwipeApp.getInstance().dismiss(true);
                }
            }
        }
    };

    /**
     * Constructor for java code.
     */
    public SlideMenuView(Context context) {
        super(context);
        // Both constructors share initView, which inflates the children and reads sizes; child
        // lookup happens later in onFinishInflate.
        initView(context);
    }

    /**
     * Constructor for xml layout file.
     */
    public SlideMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Converts a touch point to degrees around the bottom corner of the current side. On LEFT,
     * rate = x / (screenHeight - y): a touch at x 300, y 1620 on a 1920-high screen gives 300 /
     * 300 = 1, so 45 degrees. RIGHT measures from the right edge instead. On both sides the angle
     * grows as the finger moves clockwise around the corner.
     */
    private float computeDragAngle(Context context, float posX, float posY) {
        float rate;

        // Screen size is fetched again if it is still zero, so the division has real bounds.
        if (screenHeight == 0 || screenWidth == 0) {
            screenWidth = DeviceUtil.getScreenWidth(context);
            screenHeight = DeviceUtil.getScreenHeight(context);
        }

        switch (side) {
            case LEFT:
                rate = posX / (screenHeight - posY);
                break;
            case RIGHT:
                rate = (screenHeight - posY) / (screenWidth - posX);
                break;
            default:
                rate = 0.f;
        }

        float angle = (float) Math.toDegrees(Math.atan(rate));
        // Non-positive results, such as a touch on the edge itself where the numerator is 0, fall
        // back to lastAngle so the grids do not jump.
        if (angle > 0) {
            lastAngle = angle;
            return angle;
        }
        return lastAngle;
    }

    /**
     * Direction code 10 steps back and 11 steps forward, wrapping over the three positions; 12 or
     * any other code stays put. Example: index 0 with 10 gives 2.
     */
    private int nextIndex(int index, int rotation) {
        switch (rotation) {
            case 10:
                return (index - 1 < 0) ? curveViews.length - 1 : index - 1;
            case 11:
                return (index + 1 > curveViews.length - 1) ? 0 : index + 1;
            default:
                return index;
        }
    }

    /**
     * Return the current index of given curve view.
     *
     * @param curve The given {@link CurveGridView}.
     * @return The index.
     */
    private int indexOfCurve(CurveGridView curve) {
        // Compares by reference; a grid that is not in the array yields 0.
        if (curve == curveViews[0]) {
            return 0;
        } else if (curve == curveViews[1]) {
            return 1;
        } else if (curve == curveViews[2]) {
            return 2;
        }
        return 0;
    }

    /**
     * Adds the change since the previous event to every grid's rotation, then stores current as
     * the next start. With start 40 and current 43, each grid turns by 3 degrees.
     */
    private void rotateCurves(float start, float current) {
        int length = curveViews.length;
        for (int i = 0; i < length; i++) {
            CurveGridView curve = curveViews[i];
            float baseDeg = ViewHelper.getRotation(curve);
            float curRot = current - start;
            ViewHelper.setRotation(curve, baseDeg + curRot);
        }
        dragStartAngle = current;
    }

    /**
     * Animates the current grid from start to end degrees, and updateCurveRotation keeps the
     * neighbours 90 degrees away on each frame. On start it fixes targetIndex and runs the
     * instruct view's toggle animation; on end the target becomes current.
     */
    private void animateRotation(float start, final float end, final int direction, long duration) {
        ValueAnimator anim = ValueAnimator.ofFloat(start, end);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                updateCurveRotation(currentGrid, val, direction);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                currentIndex = indexOfCurve(currentGrid);
                // Reads the swipeDirection field, which both callers set to the value passed as
                // direction before calling.
                targetIndex = nextIndex(currentIndex, swipeDirection);
                instructView.animateToggle(currentIndex, targetIndex, duration, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        giftAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        giftAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        giftAnimating = false;
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // The target grid becomes current and rotations return to 0, so it sits in the
                // middle with its neighbours at plus and minus 90. Any gift bounce started for the
                // old grid is cancelled.
                setCurrentDragView(curveViews[targetIndex]);
                currentIndex = targetIndex;
                targetIndex = currentIndex;
                resetRotation(currentGrid);
                releaseGiftAnimation();
                // If the new grid is not editing, edit mode is cleared on every grid and the
                // instruct icons are hidden.
                if (!currentGrid.isEditing()) {
                    instructView.setIconsVisible(false);
                    for (int i = 0; i < curveViews.length; i++) {
                        curveViews[i].exitEditing();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel only clears the flag; the current grid and indexes stay as they were.
                animating = false;
            }

            private void resetRotation(CurveGridView view) {
                // Code 12 positions both neighbours around the rest angle.
                setCurveRotation(view, 12);
            }
        });
        anim.start();
    }

    /**
     * Reads preferences and pixel sizes, inflates the layout into this view and prepares the ring
     * paint; none of it depends on the bound child views.
     */
    private void initView(Context context) {
        this.context = context;
        settings = Preferences.getInstance();
        // Children are attached to this view, which lets bindViews find them with findViewById.
        inflate(context, R.layout.slide_menu_view_layout, this);
        touchSlop = DeviceUtil.dpToPx(context, 5);
        screenWidth = DeviceUtil.getScreenWidth(context);
        screenHeight = DeviceUtil.getScreenHeight(context);

        swipeThreshold = DeviceUtil.dpToPx(this.context, 5);
        menuHeight = getResources().getDimensionPixelSize(R.dimen.duswipe_slide_menu_view_height);
        addItem = new FavoriteAddItem(this.context);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        ringBorderWidth = getResources().getDimensionPixelSize(R.dimen.duswipe_drag_curve_ring_width);
        strokeWidth = DeviceUtil.dpToPx(context, 2);
        initPaint();
    }

    /**
     * Decides where a released drag settles. A change within 4 degrees snaps back to 0 with code
     * 12 and may dismiss. Larger positive changes finish at 90 with code 10 (previous position),
     * and negative ones at -90 with code 11 (next position). Duration is 270 ms per 90 degrees
     * remaining: a change of 30 gives (90 - 30) / 90 * 270 = 180 ms, and a snap-back from 3 gives
     * 3 / 90 * 270 = 9 ms.
     */
    private void onSwipeRelease(Context context, float dragBaseAngle, float moveX, float moveY) {
        float endAngle;
        float deltaDeg = computeDragAngle(context, moveX, moveY) - dragBaseAngle;

        if (Math.abs(deltaDeg) <= 4.0f) {
            endAngle = 0.f;

            switch (side) {
                case LEFT:
                    // With little rotation, a move of more than swipeThreshold toward the screen
                    // edge and downward dismisses the menu. The snap animation still runs
                    // afterwards.
                    if (((downX - moveX) > swipeThreshold) &&
                            ((moveY - touchDownY) > swipeThreshold)) {
                        LazySwipeApp.getInstance().dismiss(true);
                    }
                    break;
                case RIGHT:
                    if (((moveX - downX) > swipeThreshold) &&
                            ((moveY - touchDownY) > swipeThreshold)) {
                        LazySwipeApp.getInstance().dismiss(true);
                    }
                    break;
            }

            swipeDirection = 12;
            animDuration = (long) (Math.abs(deltaDeg) * 1f / 90f * 270f);
        } else if (deltaDeg > 4.0f) {
            endAngle = 90f;
            swipeDirection = 10;
            animDuration = (long) ((90f - Math.abs(deltaDeg)) * 1f / 90f * 270f);
        } else {
            endAngle = -90f;
            swipeDirection = 11;
            animDuration = (long) ((90f - Math.abs(deltaDeg)) * 1f / 90f * 270f);
        }

        // Only a change beyond 90 degrees makes the duration negative: 120 gives (90 - 120) / 90 *
        // 270 = -90, which becomes 135 ms.
        if (animDuration < 0) {
            animDuration = 135L;
        }

        // Starts from deltaDeg, the rotation the drag already left on the current grid, so the
        // motion continues from where the finger stopped.
        animateRotation(deltaDeg, endAngle, swipeDirection, animDuration);
    }

    /**
     * Bounces the target vertically through the keyframes, to -50 and -25 pixels, a pause, then
     * again, over 1800 ms after the given delay. A completed run records the time in preferences.
     */
    private void startGiftAnimation(View target, long delay) {
        giftAnimator = ObjectAnimator.ofFloat(target, "translationY", 0, -50, 0, -25, 0, 0, 0, 0, -50, 0, -25, 0);
        giftAnimator.setDuration(1800);
        giftAnimator.setInterpolator(new AccelerateInterpolator());
        giftAnimator.setStartDelay(delay);
        giftAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (Logger.DEBUG) {
                    Logger.d("SlideMenuView", "gift anim end, set last anim time");
                }
                // Reached only on a natural finish, because releaseGiftAnimation strips the
                // listeners before cancelling.
                settings.setLastGiftAnimTime(System.currentTimeMillis());
            }
        });
        giftAnimator.start();
    }

    /**
     * Sets the given grid's rotation and keeps neighbours 90 degrees apart. Code 12 moves both
     * neighbours, 10 only the previous one and 11 only the next. Example: rotation 30 with code 10
     * puts the previous grid at -60, which reaches 0 when the current grid reaches 90. A null grid
     * does nothing.
     */
    private void updateCurveRotation(CurveGridView curveGridView, float rotation, int direction) {
        if (curveGridView == null) {
            return;
        }

        curveGridView.setRotation(rotation);

        int index = indexOfCurve(curveGridView);
        switch (direction) {
            case 12: {
                int prev = (index - 1 < 0) ? curveViews.length - 1 : index - 1;
                int next = (index + 1 > curveViews.length - 1) ? 0 : index + 1;
                curveViews[prev].setRotation(-90f + rotation);
                curveViews[next].setRotation(90f + rotation);
                break;
            }
            case 10: {
                int prev = (index - 1 < 0) ? curveViews.length - 1 : index - 1;
                curveViews[prev].setRotation(-90f + rotation);
                break;
            }
            case 11: {
                int next = (index + 1 > curveViews.length - 1) ? 0 : index + 1;
                curveViews[next].setRotation(90f + rotation);
                break;
            }
        }
    }

    /**
     * Returns the grid and the neighbours chosen by direction to the rest layout.
     */
    private void setCurveRotation(CurveGridView curveGridView, int direction) {
        updateCurveRotation(curveGridView, 0.f, direction);
    }

    /**
     * Picks the code for a toggle between positions: the same index gives 12, one step back
     * (wrapping) gives 10, anything else gives 11. From 0 to 2 the previous position of 0 is 2, so
     * 10; from 1 to 2 gives 11.
     */
    private int computeDirection(int from, int to) {
        int prev = (from - 1 < 0) ? curveViews.length - 1 : from - 1;
        if (from == to) {
            return 12;
        } else if (prev == to) {
            return 10;
        } else {
            return 11;
        }
    }

    /**
     * The ring starts fully transparent; fadeInRing raises its alpha on attach.
     */
    private void initPaint() {
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(0xff36404b);
        ringPaint.setAlpha(0);
    }

    /**
     * Looks up the children, creates the data sources and fills curveViews and the parallel arrays
     * in recent, favorite, tools order. It selects the favorite grid and attaches adapters and
     * click listeners. It must run before bindListeners, which uses gridAdapters[1].
     */
    private void bindViews() {
        instructView = (SlideInstructView) findViewById(R.id.slide_instruct_view);
        instructView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        closeLayout = instructView.findViewById(R.id.instruct_close_layout);

        recentGrid = (CurveGridView) findViewById(R.id.recent_curve_grid_view);
        favoriteGrid = (CurveGridView) findViewById(R.id.favorite_curve_grid_view);
        toolsGrid = (CurveGridView) findViewById(R.id.tools_curve_grid_view);
        recentGrid.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        favoriteGrid.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        toolsGrid.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        toolsData = new ToolsDataSource();
        favoriteData = new FavoriteDataSource();
        recentData = new RecentDataSource();

        curveViews[0] = recentGrid;
        curveViews[1] = favoriteGrid;
        curveViews[2] = toolsGrid;
        dataSources[0] = recentData;
        dataSources[1] = favoriteData;
        dataSources[2] = toolsData;

        // This fires onCurrentGridChanged before any adapter exists; its null-adapter check ends
        // it early.
        setCurrentDragView(favoriteGrid);
        currentIndex = indexOfCurve(currentGrid);
        targetIndex = currentIndex;
        instructView.highlightIndex(currentIndex);
        setCurveRotation(currentGrid, 12);

        for (int i = 0; i < curveViews.length; i++) {
            CurveGridView view = curveViews[i];
            ViewHelper.setPivotX(view, 0.f);
            // viewHeight is still 0 here; onSizeChanged calls layoutCloseView, which sets the real
            // pivots.
            ViewHelper.setPivotY(view, viewHeight);

            List<SwipeItem> items = dataSources[i].loadItems();
            // Favorites get the add item while under 9 entries: 8 loaded become 9 with the add
            // item, while 9 loaded get none.
            if (i == 1) {
                if (items.size() < 9) {
                    items.add(addItem);
                }
            }
            gridAdapters[i] = new GridAdapter(context, items);
            curveViews[i].setAdapter(gridAdapters[i]);
            // Each listener keeps i, the grid's bind-time index.
            curveViews[i].setOnItemClickListener(new GridItemClickListener(i));
        }
    }

    /**
     * Wires toggle taps, favorite removal, long-press editing, the steady check and remove-region
     * feedback; requires bindViews to have filled the arrays.
     */
    private void bindListeners() {
        instructView.setOnToggleListener(new SlideInstructView.OnToggleListener() {
            @Override
            public void onToggle(int from, int to) {
                toggleTo(from, to);
            }

            private void toggleTo(int from, int to) {
                // Toggles are ignored while a rotation runs; canToggle reports the same state to
                // the instruct view.
                if (animating) {
                    return;
                }

                // Toggles start from 0 degrees and always take 270 ms; code 12 animates from 0 to
                // 0.
                swipeDirection = computeDirection(from, to);
                int end;
                switch (swipeDirection) {
                    case 12:
                        end = 0;
                        break;
                    case 11:
                        end = -90;
                        break;
                    case 10:
                        end = 90;
                        break;
                    default:
                        end = 90;
                }
                animateRotation(0, end, swipeDirection, 270L);
            }

            @Override
            public boolean canToggle() {
                return !animating;
            }
        });

        // Removal from the favorite grid: keys ending in the add suffix are skipped. Other items
        // are removed from preferences and the adapter, and the add item is re-appended if the
        // list is empty, or under 9 without it at the end. Example: 9 favorites, remove one, 8
        // remain with a favorite last, so the add item makes 9.
        gridAdapters[1].setGridAdapterListener(new GridAdapter.GridAdapterListener() {
            @Override
            public void onItemRemoved(int index) {
                GridAdapter adapter = gridAdapters[1];
                List<SwipeItem> items = adapter.getItems();
                String key = items.get(index).getKey();

                if (key.endsWith("favorite_app_add")) {
                    return;
                }

                Preferences.getInstance().removeFavorite(key);
                adapter.removeItem(index);

                items = adapter.getItems();
                int count = items.size();

                if (count < 1 || (count < 9 && !(items.get(count - 1) instanceof AddItem))) {
                    adapter.addItem(addItem);
                }
            }

            @Override
            public boolean canRemove() {
                return favoriteGrid.isEditing();
            }
        });

        favoriteGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                GridAdapter adapter = gridAdapters[1];
                List<SwipeItem> items = adapter.getItems();
                SwipeItem item = items.get(position);
                // A long press on the add item is consumed without entering edit mode.
                if (item instanceof AddItem) {
                    return true;
                }

                favoriteGrid.startEditing(position);
                StatsReporter.report(context, "ds_smbc", "ds_smee");
                return true;
            }
        });

        // Indexes outside the item list count as not steady.
        favoriteGrid.setSteadyEvent(new CurveGridView.SteadyEventListener() {
            @Override
            public boolean isSteady(int index) {
                GridAdapter adapter = gridAdapters[1];
                List<SwipeItem> items = adapter.getItems();
                if (index >= 0 && index < items.size()) {
                    SwipeItem item = items.get(index);
                    return item.isSteady();
                }
                return false;
            }
        });

        favoriteGrid.setOnRemoveRegionListener(new CurveGridView.RemoveRegionListener() {
            @Override
            public void onRegionChanged(boolean inside, boolean removing) {
                // Releasing (removing) inside the region deletes the dragged favorite.
                if (inside && removing) {
                    favoriteGrid.removeDraggedItem();
                }

                // Icons are shown while not removing, and are touched only when the flag changes.
                if (removeEnabled != removing) {
                    removeEnabled = removing;
                    instructView.setIconsVisible(!removeEnabled);
                }

                // The trash highlights while the drag is inside but not yet removing. The early
                // return keeps the drawable and ripple from being reset on every callback.
                boolean remove = (inside && !removing);
                if (removeHighlighted == remove) {
                    return;
                }

                instructView.setRippleEnable(remove);
                if (remove) {
                    switch (side) {
                        case LEFT:
                            instructView.setRemoveDrawable(R.drawable.icon_trash_left_pressd);
                            break;
                        case RIGHT:
                            instructView.setRemoveDrawable(R.drawable.icon_trash_right_pressd);
                            break;
                    }
                } else {
                    instructView.setRemoveDrawable(R.drawable.icon_trash_normal);
                }
                removeHighlighted = remove;
            }
        });
    }

    /**
     * True when none of the three grids is tracking a touch; onInterceptTouchEvent then takes the
     * gesture.
     */
    private boolean noCurveTouched() {
        return (!recentGrid.isTouching() && !favoriteGrid.isTouching() && !toolsGrid.isTouching());
    }

    /**
     * Position of "slotmachine" in the saved favorites list, or -1. onCurrentGridChanged uses it
     * as the child index in the favorite grid.
     */
    private int findSlotMachineIndex() {
        List<String> actionList = Preferences.getInstance().getFavoriteList();

        int actionListCnt = actionList.size();
        for (int i = 0; i < actionListCnt; i++) {
            String action = actionList.get(i);
            if (action.equals("slotmachine")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Listeners are removed before cancel so cancelling does not run the end listener and record a
     * gift time. Nulling the field makes a second call do nothing.
     */
    private void releaseGiftAnimation() {
        if (giftAnimator != null) {
            if (Logger.DEBUG) {
                Logger.d("SlideMenuView", "release gift anim");
            }
            giftAnimator.removeAllUpdateListeners();
            giftAnimator.removeAllListeners();
            giftAnimator.cancel();
            giftAnimator = null;
        }
    }

    /**
     * Moves each grid's pivot to the bottom corner of the current side so rotations swing around
     * it. It recomputes the close area, aligns the instruct view to that side, passes the side to
     * the children and resets the rotations. Runs from onSizeChanged and setSlideSide because it
     * needs viewWidth and viewHeight.
     */
    private void layoutCloseView() {
        for (int i = 0; i < curveViews.length; i++) {
            CurveGridView curveView = curveViews[i];
            ViewHelper.setPivotY(curveView, viewHeight);
            switch (side) {
                case LEFT:
                    ViewHelper.setPivotX(curveView, 0.f);
                    // On LEFT the close area runs from 0 to the close layout's width; on RIGHT it
                    // runs from viewWidth minus that width to the right edge.
                    closeLeft = closeLayout.getMeasuredWidth();
                    closeTop = instructView.getTop() + closeLayout.getTop();
                    break;
                case RIGHT:
                    ViewHelper.setPivotX(curveView, viewWidth);
                    closeLeft = viewWidth - closeLayout.getMeasuredWidth();
                    closeTop = instructView.getTop() + closeLayout.getTop();
                    break;
            }
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) instructView.getLayoutParams();
        switch (side) {
            case LEFT:
                // The opposite rule is removed first so only one alignment rule stays on the
                // params.
                lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case RIGHT:
                lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }
        instructView.setLayoutParams(lp);
        instructView.setSlideSide(side);

        for (int i = 0; i < curveViews.length; i++) {
            curveViews[i].setSlideSide(side);
        }

        setCurveRotation(currentGrid, 12);
    }

    /**
     * Fades the ring's alpha from 0 to 255 over 500 ms, redrawing on each frame, and plays the
     * current grid's enter animation.
     */
    private void fadeInRing() {
        ValueAnimator anim = ValueAnimator.ofFloat(0.f, 1.f);
        anim.setInterpolator(new AnticipateOvershootInterpolator(0.1f));
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                ringPaint.setAlpha((int) (val * 255));
                postInvalidate();
            }
        });
        anim.start();

        currentGrid.playEnterAnimation();
    }

    /**
     * Same bounds as layoutCloseView computes, used by onTouchEvent while either value is still 0.
     */
    private void updateCloseBounds() {
        switch (side) {
            case LEFT:
                closeLeft = closeLayout.getMeasuredWidth();
                closeTop = instructView.getTop() + closeLayout.getTop();
                break;
            case RIGHT:
                closeLeft = viewWidth - closeLayout.getMeasuredWidth();
                closeTop = instructView.getTop() + closeLayout.getTop();
                break;
        }
    }

    /**
     * Clears the current flag on the old grid, sets it on the new one and fires
     * onCurrentGridChanged(false).
     */
    private void setCurrentDragView(CurveGridView curveGridView) {
        if (currentGrid != null) {
            currentGrid.setCurrent(false);
        }
        currentGrid = curveGridView;
        currentGrid.setCurrent(true);
        onCurrentGridChanged(false);
    }

    /**
     * Resets each grid, leaves edit mode and reloads every list with the same add-item rule as
     * bindViews.
     */
    public void refreshAdapters() {
        for (CurveGridView curveGridView : curveViews) {
            curveGridView.resetState();
            curveGridView.exitEditing();
        }

        for (int i = 0; i < 3; i++) {
            List<SwipeItem> items = dataSources[i].loadItems();
            if (i == 1) {
                if (items.size() < 9) {
                    items.add(addItem);
                }
            }
            gridAdapters[i].setItems(items);
        }
    }

    /**
     * Plays the grid's exit animation. The instruct view fades over 350 ms and, after 150 ms,
     * shrinks toward the bottom corner of the side, while the ring shrinks. The listener sits on
     * the fade, so the caller hears when the fade ends.
     */
    public void playExitAnimation(Animation.AnimationListener listener) {
        currentGrid.playExitAnimation();

        ScaleAnimation scaleAnim = null;
        if (SlideSide.LEFT == side) {
            // Pivot (0, 1) relative to itself is the bottom-left corner; RIGHT uses (1, 1), the
            // bottom-right.
            scaleAnim = new ScaleAnimation(1.0f, 0.f, 1.0f, 0.f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
        } else if (SlideSide.RIGHT == side) {
            scaleAnim = new ScaleAnimation(1.0f, 0.f, 1.0f, 0.f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
        }

        scaleAnim.setDuration(350);
        scaleAnim.setStartOffset(150);
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(350);
        AnimationSet anim = new AnimationSet(true);
        anim.setInterpolator(new AnticipateOvershootInterpolator(1.1f));

        alphaAnim.setAnimationListener(listener);

        anim.addAnimation(scaleAnim);
        anim.addAnimation(alphaAnim);
        instructView.startAnimation(anim);

        ValueAnimator ringAnim = ValueAnimator.ofFloat(1.f, 0.f);
        ringAnim.setInterpolator(new AnticipateOvershootInterpolator(0.1f));
        ringAnim.setDuration(350);
        ringAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ringScale = (Float) animation.getAnimatedValue();
                if (ringScale < 1.f) {
                    // Alpha follows the cube of the scale, so the ring fades faster than it
                    // shrinks: at scale 0.5 alpha is 0.125 * 255, about 31.
                    ringPaint.setAlpha((int) (Math.pow(ringScale, 3) * 255));
                }
                postInvalidate();
            }
        });
        ringAnim.start();
    }

    /**
     * Do something when the current SlideMenuView is changed(switched by swipe gesture).
     *
     * @param isFirstTab Whether the gift anim should start with a delay
     */
    public void onCurrentGridChanged(Boolean isFirstTab) {
        // selectedIndex is a curveViews position. 0 on LEFT or 2 on RIGHT is the recent grid, 2 on
        // LEFT or 0 on RIGHT is the tools grid, and 1 is favorites on both sides.
        int selectedIndex = indexOfCurve(currentGrid);

        // notify the specific listener
        if (gridSwitchListener != null) {
            gridSwitchListener.onGridIndexSelected(selectedIndex);
        }

        // Null only while bindViews is still running, which stops the method before any reporting.
        GridAdapter adapter = gridAdapters[currentIndex];
        if (adapter == null) {
            return;
        }

        TipManager tipManager = TipManager.getInstance();
        if (side == SlideSide.LEFT && selectedIndex == 0 || side == SlideSide.RIGHT && selectedIndex == 2) {
            StatsReporter.report(context, "ds_rac", "ds_ras");
            if (tipManager.hasPendingTip()) {
                tipManager.setPendingTip(false);
            }
        } else if (selectedIndex == 1) {
            final int gameIndex = findSlotMachineIndex();
            if (settings.isGiftAnimEnabled() && gameIndex >= 0) {
                // Posted 100 ms later. If the slot's child view exists, it bounces after a further
                // 1000 ms when isFirstTab is true, or at once otherwise.
                favoriteGrid.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Logger.DEBUG) {
                            Logger.d("SlideMenuView", "start gift anim");
                        }
                        View v = favoriteGrid.getChildAt(gameIndex);
                        if (v == null) {
                            return;
                        }

                        if (isFirstTab) {
                            startGiftAnimation(v, 1000);
                        } else {
                            startGiftAnimation(v, 0);
                        }
                    }
                }, 100);
            }

            StatsReporter.report(context, "ds_fac", "ds_fas");
            List<String> curActivityNames = settings.getFavoriteList();
            // Reports the top component when its activity name is in the favorites list,
            // preferring the package name and using the activity name when the package is empty.
            if (FeatureUtil.isTopAppStatEnabled()
                    && curActivityNames.contains(LazySwipeApp.getInstance().getTopComponent().getActivityName())) {
                ComponentInfo topActivityInfo = LazySwipeApp.getInstance().getTopComponent();
                String packageName = topActivityInfo.getPackageName();
                String activityName = topActivityInfo.getActivityName();
                StatsReporter.report(context, "ds_fars", TextUtils.isEmpty(packageName) ? activityName : packageName);
            }
        } else {
            if (side == SlideSide.LEFT && selectedIndex == 2 || side == SlideSide.RIGHT && selectedIndex == 0) {
                StatsReporter.report(context, "ds_ssc", "ds_sss");
                // The cast holds because bindViews creates toolsData as a ToolsDataSource.
                List<String> actions = ((ToolsDataSource) toolsData).getActionKeys();
                if (actions.contains("search")) {
                    StatsReporter.report(context, "ds_tsk", "ds_tssv");
                }
                if (actions.contains("camera")) {
                    StatsReporter.report(context, "ds_ssc", "ds_sscs");
                }
                if (actions.contains("flashlight")) {
                    StatsReporter.report(context, "ds_ssc", "ds_ssfs");
                }
                if (tipManager.hasPendingTip()) {
                    tipManager.setPendingTip(false);
                }
            }
        }
    }

    public boolean isCurrentGridEditing() {
        return currentGrid.isEditing();
    }

    /**
     * Leaves edit mode on each grid that is in it.
     */
    public void exitEditing() {
        if (recentGrid.isEditing()) {
            recentGrid.exitEditing();
        }
        if (favoriteGrid.isEditing()) {
            favoriteGrid.exitEditing();
        }
        if (toolsGrid.isEditing()) {
            toolsGrid.exitEditing();
        }
    }

    /**
     * The ring is drawn before the children so the grids paint over it. Its centre is the bottom
     * corner of the side, and its radii are scaled by ringScale.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        switch (side) {
            case LEFT:
                canvas.drawCircle(0, viewHeight, outerRadius * ringScale, ringPaint);
                canvas.drawCircle(0, viewHeight, innerRadius * ringScale, ringPaint);
                break;
            case RIGHT:
                canvas.drawCircle(viewWidth, viewHeight, outerRadius * ringScale, ringPaint);
                canvas.drawCircle(viewWidth, viewHeight, innerRadius * ringScale, ringPaint);
                break;
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Back is handled on the first uncancelled down: it leaves edit mode, or dismisses if the
     * current grid is not editing. Repeats and the up event go to the default handling.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && !event.isCanceled()) {
                // Only the current grid is checked, but exitEditing clears all three grids.
                if (isCurrentGridEditing()) {
                    exitEditing();
                } else {
                    LazySwipeApp.getInstance().dismiss(true);
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public CurveGridView getCurrentCurveView() {
        return currentGrid;
    }

    public int getCurrentDragViewIndex() {
        return currentIndex;
    }

    /**
     * Each attach restores the full ring and fades it in. The receiver registered here is
     * unregistered in onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ringScale = 1.f;
        fadeInRing();
        context.registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Releases the add item, unregisters the receiver and cancels any gift bounce.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (addItem != null) {
            addItem.release();
        }

        context.unregisterReceiver(closeDialogReceiver);

        releaseGiftAnimation();
    }

    /**
     * Children exist once inflation finishes, so views are bound before the listeners that use
     * them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        bindListeners();
    }

    /**
     * Records the down position that onTouchEvent later uses. Once vertical movement reaches
     * touchSlop, the gesture is taken if no grid is tracking it or if a non-current grid is. It is
     * left alone if the current grid is tracking it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;

        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                interceptDownY = y;
                downX = ev.getX();
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(y - interceptDownY) >= touchSlop) {
                    if (noCurveTouched()) {
                        return true;
                    } else if (currentGrid.isTouching()) {
                        break;
                    }
                    intercept = true;
                }
                break;
        }
        return intercept;
    }

    /**
     * Once the size is known, pivots and ring radii are set. With menuHeight 300, ringBorderWidth
     * 40 and strokeWidth 4: outer = 300 - 80 + 2 = 222, inner = 300 - 2 = 298.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        layoutCloseView();

        outerRadius = menuHeight - ringBorderWidth * 2 + strokeWidth / 2;
        innerRadius = menuHeight - strokeWidth / 2;
    }

    /**
     * Declines events while animating and for gestures that began in the close area. Otherwise,
     * moves rotate the grids and a release settles them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (animating) {
            return false;
        }

        // Zero means the bounds were not computed yet, so they are filled from the current layout.
        if (closeLeft == 0 || closeTop == 0) {
            updateCloseBounds();
        }
        switch (side) {
            case LEFT:
                if (downX < closeLeft && touchDownY > closeTop) {
                    return false;
                }
                break;
            case RIGHT:
                if (downX > closeLeft && touchDownY > closeTop) {
                    return false;
                }
                break;
        }

        moveX = ev.getX();
        moveY = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragStartAngle = computeDragAngle(context, moveX, moveY);
                dragBaseAngle = dragStartAngle;
                instructView.updateSlideProgress(currentIndex, 0.f);
                break;
            case MotionEvent.ACTION_MOVE:
                float dragCurAngle = computeDragAngle(context, moveX, moveY);

                // A zero start means the down went to a child and this view took over through
                // interception, so the first move becomes the start and base.
                if (dragStartAngle == 0) {
                    dragStartAngle = dragCurAngle;
                    dragBaseAngle = dragCurAngle;
                }

                rotateCurves(dragStartAngle, dragCurAngle);
                if (animating || giftAnimating) {
                    // The slide guide is not updated while a rotation or toggle animation is running
                    break;
                }
                instructView.updateSlideProgress(currentIndex, dragCurAngle - dragBaseAngle);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After settling, all drag state is cleared, so the next gesture starts from zero.
                onSwipeRelease(context, dragBaseAngle, moveX, moveY);
                dragStartAngle = 0;
                dragBaseAngle = 0;
                downX = 0;
                touchDownY = 0;
                moveX = 0;
                moveY = 0;
        }

        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing focus dismisses the menu unless the feature flag keeps it. The dismissal is
        // posted so it runs after the current focus dispatch.
        if (!hasWindowFocus && !FeatureUtil.isKeepOnFocusLost()) {
            post(new Runnable() {
                @Override
                public void run() {
                    LazySwipeApp.getInstance().dismiss(true);
                }
            });
        }
    }

    /**
     * Set {@link FavoriteCurveGridView.FavoriteViewTouchListener} for favorite CurveGridView.
     *
     * @param listener The {@link FavoriteCurveGridView.FavoriteViewTouchListener}.
     */
    public void setFavoriteViewTouchListener(FavoriteCurveGridView.FavoriteViewTouchListener listener) {
        ((FavoriteCurveGridView) favoriteGrid).setFavoriteViewTouchListener(listener);
    }

    /**
     * Set a {@link LazySwipeApp.OnSwipeMenuItemClickListener} to watch out the item click event.
     *
     * @param listener The listener.
     */
    public void setOnSwipeMenuItemClickListener(LazySwipeApp.OnSwipeMenuItemClickListener listener) {
        // Null means clicks still run the item's own action, with no callback.
        this.swipeItemClickListener = listener;
    }

    /**
     * Set slide side for this {@link SlideMenuView}.
     *
     * @param side The given side.
     */
    public void setSlideSide(SlideSide side) {
        // Reorders positions so favorites stay in the middle and the recent and tools grids swap
        // ends. Adapters and data sources keep their bind-time order.
        this.side = side;
        switch (side) {
            case LEFT:
                curveViews[0] = recentGrid;
                curveViews[1] = favoriteGrid;
                curveViews[2] = toolsGrid;
                break;
            case RIGHT:
                curveViews[0] = toolsGrid;
                curveViews[1] = favoriteGrid;
                curveViews[2] = recentGrid;
                break;
        }
        // Pivots, close area and instruct alignment depend on the side, so they are redone here.
        layoutCloseView();
    }

    /**
     * Set a listener to watch out the item switch event.
     *
     * @param listener The SpecificGridViewListener.
     */
    public void setSpecificGridViewListener(SpecificGridViewListener listener) {
        this.gridSwitchListener = listener;
    }

    /**
     * Called from onCurrentGridChanged with the curveViews position of the newly current grid.
     */
    public interface SpecificGridViewListener {
        void onGridIndexSelected(int gridIndex);
    }

    /**
     * position is the bind-time index (0 recent, 1 favorite, 2 tools), which setSlideSide leaves
     * unchanged, so it always selects the matching adapter.
     */
    private class GridItemClickListener implements AdapterView.OnItemClickListener {
        private int position;

        public GridItemClickListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int viewPos, long id) {
            // viewPos indexes the adapter's items directly.
            SwipeItem item = gridAdapters[position].getItems().get(viewPos);
            if (position == 0) {
                StatsReporter.report(context, "ds_racpk", String.valueOf(viewPos));
            } else if (1 == position) {
                StatsReporter.report(context, "ds_facpk", String.valueOf(viewPos));
            } else if (2 == position) {
                StatsReporter.report(context, "ds_sscpk", String.valueOf(viewPos));
            }
            // While the current grid is editing, only the add item responds. The listener gets the
            // item's key after the item's own onClick.
            if (!currentGrid.isEditing() || item instanceof AddItem) {
                item.onClick(view);
                if (swipeItemClickListener != null) {
                    swipeItemClickListener.onItemClick(item.getKey());
                }
            }
        }
    }
}
