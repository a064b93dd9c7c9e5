/*
 * Lays out adapter items itself, rebuilding every child on each layout and placing them on two
 * quarter-circle rings around the bottom corner of the current side. Touches are handled only
 * while current is set: a press on an item posts a long-press runnable, a move past the slop
 * cancels it, and a release without movement is an item click. Once startEditing marks an item as
 * dragged, moves translate that child with the finger and report whether the finger is in the
 * corner trash. On release this is reported once more with removing set, and then resetState
 * clears the drag. Data changes in the adapter only trigger a new layout, through the observer.
 */
package com.daldato.lazyswipe.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import app.taboola.GridAdapter;

import com.daldato.lazyswipe.R;

/**
 * A grid whose items sit on two quarter circles around the bottom corner of its side: four on the
 * inner one, five on the outer. While editing, an item is dragged with the finger; the corner
 * region is the trash.
 */
public class CurveGridView extends AdapterView<ListAdapter> {
    /**
     * Items 0 to 3 fill the inner ring; every later item goes on the outer ring.
     */
    private static final int INNER_COUNT = 4;
    private ListAdapter adapter;
    private SlideSide side = SlideSide.LEFT;
    private final int menuSize;
    private final int itemSize;
    private final int ringWidth;
    private final int touchSlop;
    /**
     * Only a grid with current set takes touches; any other returns false at once.
     */
    private boolean current;
    private boolean editing;
    private boolean touching;
    /**
     * The child index under the last down. It equals the adapter position because onLayout adds
     * views in order.
     */
    private int downPosition = INVALID_POSITION;
    private int draggedPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    private boolean moved;
    private SteadyEventListener steadyListener;
    private RemoveRegionListener removeListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any data change re-runs onLayout, which rebuilds all children from the adapter.
            requestLayout();
        }
    };

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            // Runs after the long-press timeout unless a move past the slop, a release or
            // resetState removed it; the position is also passed as the id.
            View child = getChildAt(downPosition);
            if (child != null && getOnItemLongClickListener() != null) {
                getOnItemLongClickListener().onItemLongClick(CurveGridView.this, child, downPosition, downPosition);
            }
        }
    };

    public CurveGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuSize = getResources().getDimensionPixelSize(R.dimen.duswipe_slide_menu_view_height);
        itemSize = getResources().getDimensionPixelSize(R.dimen.duswipe_curve_item_size);
        ringWidth = getResources().getDimensionPixelSize(R.dimen.duswipe_drag_curve_ring_width);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    public void setSlideSide(SlideSide side) {
        this.side = side;
        requestLayout();
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isEditing() {
        return editing;
    }

    /** Enters editing; the item at position, unless steady, follows the finger. */
    public void startEditing(int position) {
        editing = true;
        // A steady item enters editing without being dragged, so touching stays false for it.
        if (steadyListener == null || !steadyListener.isSteady(position)) {
            draggedPosition = position;
            touching = true;
        }
    }

    public void exitEditing() {
        editing = false;
        resetState();
    }

    public void resetState() {
        removeCallbacks(longPress);
        for (int i = 0; i < getChildCount(); i++) {
            // Moves dragged children back to their laid-out spots.
            getChildAt(i).setTranslationX(0);
            getChildAt(i).setTranslationY(0);
        }
        touching = false;
        draggedPosition = INVALID_POSITION;
        downPosition = INVALID_POSITION;
    }

    public boolean isTouching() {
        return touching;
    }

    public void removeDraggedItem() {
        // Does nothing unless an item is being dragged and the adapter is a GridAdapter. It must
        // run before resetState clears draggedPosition, for example from onRegionChanged with
        // removing set.
        if (draggedPosition != INVALID_POSITION && adapter instanceof GridAdapter) {
            ((GridAdapter) adapter).requestRemove(draggedPosition);
        }
    }

    public void setSteadyEvent(SteadyEventListener listener) {
        steadyListener = listener;
    }

    public void setOnRemoveRegionListener(RemoveRegionListener listener) {
        removeListener = listener;
    }

    public void playEnterAnimation() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setScaleX(0);
            child.setScaleY(0);
            // Children pop in one after another, 20 ms apart: the ninth child starts at 160 ms.
            child.animate().scaleX(1).scaleY(1).setStartDelay(i * 20L).setDuration(300).start();
        }
    }

    public void playExitAnimation() {
        for (int i = 0; i < getChildCount(); i++) {
            // setStartDelay(0) clears the stagger that each view's animator keeps from the enter
            // animation.
            getChildAt(i).animate().scaleX(0).scaleY(0).setStartDelay(0).setDuration(300).start();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // On every layout pass the children are discarded and rebuilt from the adapter without
        // convert views, which also drops any drag translation.
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int width = right - left;
        int height = bottom - top;
        int count = adapter.getCount();
        // Each child may be at most twice itemSize in each direction.
        int spec = MeasureSpec.makeMeasureSpec(itemSize * 2, MeasureSpec.AT_MOST);
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, null, this);
            addViewInLayout(child, i, generateDefaultLayoutParams(), true);
            child.measure(spec, spec);
            boolean inner = i < INNER_COUNT;
            // Example with 9 items: the inner ring count is 4 and the outer 5; with 3 items the
            // inner ring holds 3 and the outer none.
            int ringCount = inner ? Math.min(count, INNER_COUNT) : count - INNER_COUNT;
            int ringIndex = inner ? i : i - INNER_COUNT;
            // On the two rings SlideMenuView draws, clear of the corner indicator.
            double radius = inner ? menuSize - ringWidth * 2 : menuSize;
            // The angles split the quarter circle evenly, with a half step at each end. Measured
            // from the bottom edge, 4 inner items sit at 11.25, 33.75, 56.25 and 78.75 degrees,
            // and 5 outer items at 9, 27, 45, 63 and 81.
            double angle = Math.PI / 2 * (ringIndex + 0.5) / ringCount;
            int cx = (int) (radius * Math.cos(angle));
            // On the right side x is mirrored, so the rings circle the bottom-right corner.
            if (side == SlideSide.RIGHT) {
                cx = width - cx;
            }
            // Screen y grows downward, so the center rises from the bottom edge by radius times
            // sine; the first item of each ring sits nearest the bottom.
            int cy = height - (int) (radius * Math.sin(angle));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The child is centered on (cx, cy).
            child.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
        }
    }

    private int positionAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Hit testing uses the laid-out bounds, so translation from a drag is ignored.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    /** The trash: the quarter circle of the instruct view at the bottom corner. */
    private boolean inRemoveRegion(float x, float y) {
        float dx = side == SlideSide.LEFT ? x : getWidth() - x;
        float dy = getHeight() - y;
        // Compares the squared distance from the corner with (2·itemSize)², which avoids a square
        // root. With itemSize 40, a point 60 across and 60 up gives 7200, which is outside 6400.
        return dx * dx + dy * dy < itemSize * itemSize * 4;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!current) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                downPosition = positionAt(x, y);
                if (downPosition == INVALID_POSITION) {
                    // A down off every item is refused, so the touch goes to the parent.
                    return false;
                }
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement past the slop on either axis cancels the long press and rules out a
                // click.
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    moved = true;
                    removeCallbacks(longPress);
                }
                if (draggedPosition != INVALID_POSITION) {
                    View child = getChildAt(draggedPosition);
                    // Offset from the last down point, so the item stays under the finger from
                    // where the press began.
                    child.setTranslationX(x - downX);
                    child.setTranslationY(y - downY);
                    if (removeListener != null) {
                        // With removing false, this reports hovering, not a drop.
                        removeListener.onRegionChanged(inRemoveRegion(x, y), false);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (draggedPosition != INVALID_POSITION) {
                    if (removeListener != null) {
                        // Reported with removing true before resetState, so the listener can still
                        // reach draggedPosition, for example through removeDraggedItem.
                        removeListener.onRegionChanged(inRemoveRegion(x, y), true);
                    }
                    resetState();
                } else if (!moved && ev.getAction() == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION) {
                    performItemClick(getChildAt(downPosition), downPosition, downPosition);
                }
                downPosition = INVALID_POSITION;
                return true;
        }
        return false;
    }

    public interface SteadyEventListener {
        boolean isSteady(int index);
    }

    public interface RemoveRegionListener {
        void onRegionChanged(boolean inside, boolean removing);
    }
}
