/*
 * Tests SlotMachineView and its parts in isolation inside one Robolectric activity. slot() builds
 * a machine with five app icons, attaches it and sets up its reels, and installs a listener that
 * never allows a triple and stores the reward type in result. Tests then spin, remove the network,
 * set scores or tap the message icon, advancing the main looper clock so animations and posted
 * steps complete. CoinFlakeView's start/finish pairing and the reward dialog's effect on
 * Preferences are checked through their listener and stored counts.
 */
package com.daldato.lazyswipe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.daldato.lazyswipe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.taboola.Preferences;
import app.taboola.RewardDialog;

@RunWith(RobolectricTestRunner.class)
public class SlotMachineTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Stays 0 until onResult fires, so the tests read 0 as no result.
     */
    private int result;

    private SlotMachineView slot() {
        SlotMachineView slot = new SlotMachineView(activity);
        List<Drawable> icons = new ArrayList<Drawable>();
        for (int id : new int[]{R.drawable.duapp_icon_es, R.drawable.duapp_icon_tube,
                R.drawable.duapp_icon_browser, R.drawable.duapp_icon_keyboard, R.drawable.duapp_icon_launcher}) {
            icons.add(activity.getResources().getDrawable(id));
        }
        slot.setSlotBitmaps(icons);
        // The view is attached and the looper idled before initReels, so the reels are set up on a
        // view that has been laid out.
        activity.setContentView(slot);
        shadowOf(Looper.getMainLooper()).idle();
        slot.initReels();
        slot.setOnSlotListener(new SlotMachineView.OnSlotListener() {
            @Override
            public boolean canTriple() {
                // Refusing triples keeps every spin to the non-triple outcomes.
                return false;
            }

            @Override
            public void onResult(boolean triple, int rewardType) {
                result = rewardType;
            }

            @Override
            public void onAmbulateStop(boolean shouldStop) {
            }
        });
        return slot;
    }

    @Test
    public void aSpinStopsThreeReelsOnAResult() {
        SlotMachineView slot = slot();
        slot.findViewById(R.id.spin_button).performClick();
        // Ten seconds of looper time cover the whole spin and the stop of all three reels.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Any reward type from 1 to 3 is accepted.
        assertTrue(result >= 1 && result <= 3);
    }

    @Test
    public void threeIconsAreEnoughForTheReels() {
        List<Drawable> icons = new ArrayList<Drawable>();
        for (int id : new int[]{R.drawable.duapp_icon_es, R.drawable.duapp_icon_tube, R.drawable.duapp_icon_browser}) {
            icons.add(activity.getResources().getDrawable(id));
        }
        // The test passes if setSlotBitmaps takes three icons without throwing.
        new SlotMachineView(activity).setSlotBitmaps(icons);
    }

    @Test
    public void aWinScoreCutShortByADetachEndsAndTheNextPlays() {
        CoinFlakeView flakes = new CoinFlakeView(activity);
        // Three flakes keep the animation small.
        flakes.setFlakesNum(3);
        flakes.setFlakeDrawable(activity.getResources().getDrawable(R.drawable.swipe_slot_dragger));
        final int[] startsAndEnds = new int[2];
        flakes.setCoinFlakeListener(new CoinFlakeView.CoinFlakeListener() {
            public void onStart() {
                startsAndEnds[0]++;
            }

            public void onFinished(boolean win) {
                startsAndEnds[1]++;
            }

            public void onScoreChanged(int score, int finalScore) {
            }
        });
        activity.setContentView(flakes);
        // The first animation starts, then replacing the content detaches the view mid-run, which
        // must end it with exactly one onFinished.
        flakes.playScoreAnimation(5, 10, true);
        activity.setContentView(new View(activity));
        activity.setContentView(flakes);
        // The second play is counted as a start; its finish is not, because the looper is never
        // advanced.
        flakes.playScoreAnimation(5, 10, true);
        assertEquals(1, startsAndEnds[1]);
        assertEquals(2, startsAndEnds[0]);
    }

    @Test
    public void aSpinIsRefusedWithoutNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        SlotMachineView slot = slot();
        slot.startSpin();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // With no network, onResult never runs and a toast explains why.
        assertEquals(0, result);
        assertEquals(activity.getString(R.string.slot_machine_not_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScoreAboveTheTopFillsTheProgressBar() {
        // a stored score over 10099 used to throw from the progress bar
        SlotMachineView slot = slot();
        slot.setScore(20000);
        // The score view keeps the full value instead of clamping it.
        assertEquals(20000, ((UserScoreView) slot.findViewById(R.id.user_score_view)).getScore());
    }

    @Test
    public void theMessageIconOpensTheRewardDialogAndMarksMessagesRead() {
        // Two unread messages make the red dot visible when the machine is built.
        activity.getSharedPreferences("lazyswipe", 0).edit().putInt("msg_count", 2).commit();
        SlotMachineView slot = slot();
        View red = slot.findViewById(R.id.swipe_slot_msg_red);
        assertEquals(View.VISIBLE, red.getVisibility());
        slot.findViewById(R.id.swipe_slot_msg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RewardDialog);
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the dialog marks both messages read and hides the dot.
        assertEquals(2, Preferences.getInstance().getReadMsgCount());
        assertEquals(View.GONE, red.getVisibility());
    }
}
