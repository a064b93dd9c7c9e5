/*
 * Robolectric tests of the window SwipeActivity opens: the menu is found among the window
 * manager's views, not in the activity's content. open launches the activity with a side extra and
 * returns the attached root, and tap, turn and direct touch calls stand in for the user.
 * Assertions check the window's attachment, activity finishing, started intents, Preferences, the
 * adapters' items and the events StatisticsManager records. Preferences and the statistics are
 * shared singletons, so tests expect the stored favorites to be slot machine, search and camera,
 * and tearDown dismisses the window so it does not leak into the next test.
 */
package com.daldato.lazyswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import com.daldato.lazyswipe.ui.CurveGridView;
import com.daldato.lazyswipe.ui.SlideMenuView;
import com.daldato.lazyswipe.ui.SwipeAdView;
import com.daldato.lazyswipe.ui.SwipeMainLayout;
import com.pelvorix.android.statistics.StatisticsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.taboola.GridAdapter;
import app.taboola.Preferences;

/** The swipe window as SwipeActivity opens it: the slide menu under the pull-down view. */
@RunWith(RobolectricTestRunner.class)
public class SwipeWindowTest {
    /**
     * Set by each open call; it always holds the most recently opened activity.
     */
    private Activity activity;

    /**
     * Idles after setup so posted work that adds the window runs before the search; it returns
     * null if no root was added.
     */
    private SwipeMainLayout open(String side) {
        activity = Robolectric.buildActivity(SwipeActivity.class, new Intent().putExtra("side", side)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Only an attached root counts, so a root that was dismissed earlier is not returned
            // even if still listed.
            if (view instanceof SwipeMainLayout && view.isAttachedToWindow()) {
                return (SwipeMainLayout) view;
            }
        }
        return null;
    }

    private static SlideMenuView menu(SwipeMainLayout root) {
        return (SlideMenuView) root.findViewById(R.id.slide_menu_view);
    }

    @After
    public void tearDown() {
        // Runs after every test, so a window a test leaves open never carries over.
        LazySwipeApp.getInstance().dismiss(false);
    }

    @Test
    public void opensOnEitherSideWithTheMenuUnderThePullDownView() {
        // Both sides are opened within one test, with a dismiss between them, so each pass starts
        // with no window attached.
        for (String side : new String[]{"left", "right"}) {
            SwipeMainLayout root = open(side);
            assertNotNull(root);
            assertTrue(root.getChildAt(1) instanceof SwipeAdView);
            CurveGridView favorites = (CurveGridView) root.findViewById(R.id.favorite_curve_grid_view);
            // the stored favorites (slot machine, search, camera) and the add entry
            assertEquals(4, favorites.getChildCount());
            LazySwipeApp.getInstance().dismiss(false);
            // Dismissing the window also finishes the activity that opened it.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void backHomeAndFocusLossDismiss() {
        SwipeMainLayout root = open("left");
        // Back goes through the root's key dispatch; after idling, the window must be gone and the
        // activity finishing.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(root.isAttachedToWindow());
        assertTrue(activity.isFinishing());

        root = open("left");
        Application app = RuntimeEnvironment.getApplication();
        // The close-system-dialogs broadcast with reason "homekey" stands in for a home press.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(root.isAttachedToWindow());

        root = open("right");
        // Loss of focus on the menu alone is enough to take the window down.
        menu(root).onWindowFocusChanged(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(root.isAttachedToWindow());
    }

    @Test
    public void turnedToTheOtherSideTheCornerIndicatorKeepsItsSize() {
        SlideMenuView menu = menu(open("left"));
        // Switched after the menu was laid out for the left side, so the idle lets the relayout
        // run before measuring.
        menu.setSlideSide(com.daldato.lazyswipe.ui.SlideSide.RIGHT);
        shadowOf(Looper.getMainLooper()).idle();
        View instruct = menu.findViewById(R.id.slide_instruct_view);
        // Flush with the menu's right edge, and a positive left shows the indicator did not
        // stretch across the full width.
        assertEquals(menu.getWidth(), instruct.getRight());
        assertTrue(instruct.getLeft() > 0);
    }

    /** A tap at the middle of the view, through the window's root. */
    private static void tap(View root, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates, because the events go through the root; a view at (100, 200) sized
        // 80 by 60 is tapped at (140, 230).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, and the 1 s idle lets any delayed click handling or
        // animation finish.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aTapOnAnInnerRingItemReportsAndOpensIt() {
        SwipeMainLayout root = open("left");
        CurveGridView favorites = (CurveGridView) root.findViewById(R.id.favorite_curve_grid_view);
        // Child 1 is the stored search favorite; its tap must log "ds_facpk:1" and start a web
        // search.
        tap(root, favorites.getChildAt(1));
        assertTrue(StatisticsManager.getInstance().getEvents().contains("ds_facpk:1"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, started.getAction());
    }

    @Test
    public void theAddEntryListsTheAppsAndAddsThePickedOne() {
        SwipeMainLayout root = open("left");
        CurveGridView favorites = (CurveGridView) root.findViewById(R.id.favorite_curve_grid_view);
        // Child 3 is the add entry; the picker it opens is expected as the root's last child.
        tap(root, favorites.getChildAt(3));
        ListView picker = (ListView) root.getChildAt(root.getChildCount() - 1);
        // The first row lists this app by its app_name string.
        assertEquals(activity.getString(R.string.app_name), ((TextView) picker.getChildAt(0)).getText().toString());
        tap(root, picker.getChildAt(0));

        // The pick is saved, the picker removed, and the app inserted at index 3 ahead of the add
        // entry, leaving five children.
        assertTrue(Preferences.getInstance().getFavoriteList().contains(activity.getPackageName()));
        assertEquals(-1, root.indexOfChild(picker));
        assertEquals(activity.getPackageName(), ((GridAdapter) favorites.getAdapter()).getItems().get(3).getKey());
        assertEquals(5, favorites.getChildCount());
    }

    @Test
    public void theFlashlightToolSwitchesTheTorch() {
        // The camera with a flash is registered before open so the tools grid can use it; after
        // turning to that grid, child 2 is the flashlight, and two taps turn the torch on and then
        // off.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", camera);
        SwipeMainLayout root = open("left");
        turn(menu(root), 150, 40);
        View flashlight = ((CurveGridView) root.findViewById(R.id.tools_curve_grid_view)).getChildAt(2);
        tap(root, flashlight);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        tap(root, flashlight);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void draggingAFavoriteToTheTrashRemovesItAndKeepsTheAddEntry() {
        SwipeMainLayout root = open("left");
        CurveGridView favorites = (CurveGridView) root.findViewById(R.id.favorite_curve_grid_view);
        View camera = favorites.getChildAt(2);
        // The long click puts the grid into editing; the up near the grid's bottom-left corner, at
        // (2, height - 2), is where the test expects the trash.
        favorites.getOnItemLongClickListener().onItemLongClick(favorites, camera, 2, 2);
        assertTrue(favorites.isEditing());
        long now = SystemClock.uptimeMillis();
        favorites.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2, favorites.getHeight() - 2, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(Preferences.getInstance().getFavoriteList().contains("camera"));
        GridAdapter adapter = (GridAdapter) favorites.getAdapter();
        // Three items remain, and the add entry moves up from index 3 to index 2.
        assertEquals(3, adapter.getCount());
        assertEquals("favorite_app_add", adapter.getItems().get(2).getKey());
    }

    @Test
    public void aFlickTowardTheEdgeDismisses() {
        SwipeMainLayout root = open("left");
        SlideMenuView menu = menu(root);
        long now = SystemClock.uptimeMillis();
        // a move straight toward the bottom corner: barely turned, down and toward the edge
        float x = 300;
        float y = menu.getHeight() - 70;
        // The down goes to onInterceptTouchEvent first, as a parent's dispatch would, and then to
        // onTouchEvent.
        menu.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x - 60, y + 14, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(root.isAttachedToWindow());
    }

    /** A drag around the bottom left corner from x to toX, at a third of the way up. */
    private static void turn(SlideMenuView menu, float x, float toX) {
        long now = SystemClock.uptimeMillis();
        // With a menu height of 900 this gives y = 600; turn(menu, 150, 40) then drags 110 px
        // toward the left edge along that line.
        float y = menu.getHeight() * 2 / 3f;
        menu.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        menu.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0));
        // The 1 s idle lets the turn animation settle before callers assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aDragTurnsToTheNextGridAndTheCornerIndicatorFollows() {
        SwipeMainLayout root = open("left");
        SlideMenuView menu = menu(root);
        turn(menu, 150, 40);
        // After one turn the tools grid is current, the "ds_ssc:ds_sss" event is logged, and the
        // tools indicator is fully opaque while the favorites one is at 0.75.
        assertSame(root.findViewById(R.id.tools_curve_grid_view), menu.getCurrentCurveView());
        assertTrue(StatisticsManager.getInstance().getEvents().contains("ds_ssc:ds_sss"));
        assertEquals(1f, root.findViewById(R.id.tools_image).getAlpha(), 0.01f);
        assertEquals(0.75f, root.findViewById(R.id.favorite_image).getAlpha(), 0.01f);
    }

    @Test
    public void turningToTheFavoritesBouncesTheGiftOnce() {
        SlideMenuView menu = menu(open("left"));
        turn(menu, 150, 40);
        // The first turn leaves the gift animation enabled; turning back to the favorites and
        // idling 3 s plays it once and clears the flag.
        assertTrue(Preferences.getInstance().isGiftAnimEnabled());
        turn(menu, 40, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(Preferences.getInstance().isGiftAnimEnabled());
    }
}
