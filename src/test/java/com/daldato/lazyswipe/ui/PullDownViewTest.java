/*
 * Drives the swipe window's pull-down gesture end to end. show opens the window through
 * LazySwipeApp over a fresh activity and returns the newest window root, and pull feeds a
 * synthetic drag into the AdCardContainer found under that root. find searches the view tree for
 * views of a given class. With an ad file each pull shows a new big ad card; without one the slot
 * machine drops in, and its spin is observed through the stored score, the score view and the
 * shown dialogs.
 */
package com.daldato.lazyswipe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.daldato.lazyswipe.LazySwipeApp;
import com.daldato.lazyswipe.R;
import com.daldato.lazyswipe.ad.view.BigImageAdCardView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import java.time.Duration;

import app.taboola.Preferences;
import app.taboola.SlotScoreDialog;

@RunWith(RobolectricTestRunner.class)
public class PullDownViewTest {
    @After
    public void tearDown() {
        LazySwipeApp.getInstance().dismiss(false);
    }

    /**
     * Depth-first, pre-order search that returns the first match in child order, or null when the
     * subtree holds none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shows the swipe window and returns its root. */
    private static View show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LazySwipeApp.getInstance().show(activity, SlideSide.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        // The last entry is used because show adds its window after any others.
        return windows.get(windows.size() - 1);
    }

    /** A pull down from the top strip of the card container. */
    private static void pull(View root) {
        AdCardContainer container = (AdCardContainer) find(root, AdCardContainer.class);
        long now = SystemClock.uptimeMillis();
        // The press starts at y 10, inside the top strip. It then moves to 60 and to 400 so the
        // drag passes any touch slop and travels far. Every event shares the same down time and
        // comes 20 ms after the last.
        container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, 60, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 100, 400, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 100, 400, 0));
        // Two seconds of looper time let the release animation and the posted card load finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aPullShowsTheServedBigCardAndASecondPullRefreshesIt() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ads.json");
        // A minimal ad with only id, title and channel type is enough for a big card.
        Files.write(file.toPath(), "{\"0\": [{\"id\": \"a\", \"title\": \"Ad title\", \"channelType\": 1}]}".getBytes("UTF-8"));
        System.setProperty("ads.file", file.getAbsolutePath());
        try {
            View root = show();
            // The sleep lets the background ad load fill the cache before the first pull.
            Thread.sleep(500);
            pull(root);
            View card = find(root, BigImageAdCardView.class);
            assertTrue(card != null);
            assertTrue(find(root, SlotMachineView.class) == null);
            pull(root);
            View refreshed = find(root, BigImageAdCardView.class);
            assertTrue(refreshed != null && refreshed != card);
        } finally {
            // No @After clears the property in this class, so the finally block does it even when
            // an assertion fails.
            System.clearProperty("ads.file");
        }
    }

    @Test
    public void withNoAdTheSlotMachineDropsInAndASpinReachingTheTopOpensTheScoreDialog() throws Exception {
        // A stored score of 9999 means any win carries it past the top, and the score view is then
        // expected to read 10000.
        RuntimeEnvironment.getApplication().getSharedPreferences("lazyswipe", 0).edit().putInt("score", 9999).commit();
        View root = show();
        assertEquals("big", Preferences.getInstance().getAdType());
        pull(root);
        assertTrue(find(root, SlotMachineView.class) != null);
        // A natural triple may show the first-win dialog after it, so any shown dialog counts.
        for (int i = 0; i < 40 && !scoreDialogShown(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        int score = Preferences.getInstance().getScore();
        assertTrue(score > 9999);
        assertTrue(scoreDialogShown());
        assertEquals(10000, ((UserScoreView) root.findViewById(R.id.user_score_view)).getScore());
    }

    private static boolean scoreDialogShown() {
        // All dialogs shown so far are scanned, not just the latest, because another dialog may
        // open after the score dialog.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SlotScoreDialog) {
                return true;
            }
        }
        return false;
    }
}
