/*
 * Drives PremiumSplashActivity under Robolectric with a PremiumInfo extra, then checks its views,
 * the show count it records, the statistics events it logs and what each button and purchase
 * answer does. Every test builds the activity through open, which runs the full setup lifecycle,
 * so checks made right after open see the finished layout. Settings and the statistics event list
 * are shared singletons that outlive a test. For that reason, tests read the show count and the
 * event count first and compare only what changed after. Purchase answers come through a post to
 * the main looper, so those tests idle it before checking.
 */
package com.pelvorix.android.pop.app.openscreenad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.editor.PopNoteEditor;
import com.pelvorix.android.pop.app.premium.PremiumHelpDialog;
import com.pelvorix.android.pop.app.premium.PremiumInfo;
import com.pelvorix.android.pop.app.premium.PremiumPageActivity;
import com.pelvorix.android.pop.app.premium.PremiumSplashRecorder;
import com.pelvorix.android.statistics.StatisticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.taboola.PremiumManager;
import billing.BillingStore;

@RunWith(RobolectricTestRunner.class)
public class PremiumSplashActivityTest {

    /**
     * Builds and sets up the activity from an explicit intent. A null info leaves the extra out
     * entirely, which is how the missing-info case is produced.
     */
    private static PremiumSplashActivity open(PremiumInfo info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumSplashActivity.class);
        if (info != null) {
            intent.putExtra("info", info);
        }
        return Robolectric.buildActivity(PremiumSplashActivity.class, intent).setup().get();
    }

    /**
     * Only the product id is set, and every other field keeps the PremiumInfo default. The
     * fallback test relies on this, since it expects no badge, button text or prices.
     */
    private static PremiumInfo offer(String productId) {
        PremiumInfo info = new PremiumInfo();
        info.productId = productId;
        return info;
    }

    /**
     * Returns the events logged since index from. Callers take from as the list size before
     * acting, and subList throws if the list has since shrunk below it.
     */
    private static List<String> eventsSince(int from) {
        List<String> events = StatisticsManager.getInstance().getEvents();
        return events.subList(from, events.size());
    }

    /**
     * Assumes the view is a TextView, because the cast fails otherwise. A missing id gives null,
     * and getText on it then throws.
     */
    private static String text(PremiumSplashActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void missingInfoClosesAtOnce() {
        // Without the extra, the activity must already be finishing once setup returns.
        assertTrue(open(null).isFinishing());
    }

    @Test
    public void dayStyleShowsBadgeButtonTextAndStruckOriginalPrice() {
        // Read before opening, because the count persists across tests and only an increase of
        // exactly one is checked.
        int shows = AppSettings.getInstance().getInt(PremiumSplashRecorder.KEY_SHOW_COUNT, 0);
        int from = StatisticsManager.getInstance().getEvents().size();
        PremiumInfo info = offer("p.day");
        // With defaultStyle true the layout has year_btn and no day_btn, as the asserts below
        // require.
        info.defaultStyle = true;
        info.badgeText = "-50%";
        info.buttonText = "Buy";
        info.originalPrice = "$9.99";
        info.price = "$4.99";
        PremiumSplashActivity activity = open(info);

        assertNull(activity.findViewById(R.id.day_btn));
        assertNotNull(activity.findViewById(R.id.year_btn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_icon).getVisibility());
        assertEquals("-50%", text(activity, R.id.yearly_badge));
        assertEquals("Buy", text(activity, R.id.buy_btn));
        Spanned price = (Spanned) ((TextView) activity.findViewById(R.id.price_info)).getText();
        // The text is the original price, three spaces, then the price.
        assertEquals("$9.99   $4.99", price.toString());
        StrikethroughSpan[] struck = price.getSpans(0, price.length(), StrikethroughSpan.class);
        assertEquals(1, struck.length);
        // "$9.99" is five characters, so the single strikethrough span must end at 5 and cover
        // only the original price; its start is not checked.
        assertEquals(5, price.getSpanEnd(struck[0]));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noteTextView).getVisibility());
        // Each opening raises the stored show count by one.
        assertEquals(shows + 1, AppSettings.getInstance().getInt(PremiumSplashRecorder.KEY_SHOW_COUNT, 0));
        List<String> events = eventsSince(from);
        // Checks the first two events after opening, in order: a psmk event containing "vmp", then
        // a premium_show event containing pt3.
        assertTrue(events.get(0).startsWith("psmk:") && events.get(0).contains("\"vmp\""));
        assertTrue(events.get(1).startsWith("premium_show:") && events.get(1).contains("pt3"));
    }

    @Test
    public void yearStyleWithoutPricesRecoloursAndFallsBack() {
        // The flag is set only around open and cleared before any assert, so a failing check
        // cannot leave the note hidden for later tests.
        AppSettings.getInstance().putBoolean(PopNoteEditor.KEY_HIDE_NOTE, true);
        // offer leaves defaultStyle false and the badge, button and price texts unset, so each
        // fallback path is taken.
        PremiumSplashActivity activity = open(offer("p.year"));
        AppSettings.getInstance().putBoolean(PopNoteEditor.KEY_HIDE_NOTE, false);

        assertNull(activity.findViewById(R.id.year_btn));
        assertNotNull(activity.findViewById(R.id.day_btn));
        // Unlike the defaultStyle case, this layout hides the title icon and gives the title a
        // different text colour.
        assertEquals(View.GONE, activity.findViewById(R.id.title_icon).getVisibility());
        assertEquals(activity.getResources().getColor(0x7f11008b),
                ((TextView) activity.findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(View.GONE, activity.findViewById(R.id.yearly_badge).getVisibility());
        // With no button text or prices, the button and the price line show string resources
        // instead.
        assertEquals(activity.getString(R.string.premium_do_transform), text(activity, R.id.buy_btn));
        assertEquals(activity.getString(R.string.premium_noprice), text(activity, R.id.price_info));
        assertEquals(View.GONE, activity.findViewById(R.id.noteTextView).getVisibility());
    }

    @Test
    public void closeBackHelpAndMoreActions() {
        // One count is taken before all four activities, so the final check sees the events of
        // every one of them.
        int from = StatisticsManager.getInstance().getEvents().size();
        PremiumSplashActivity closed = open(offer("p"));
        closed.findViewById(R.id.close).performClick();
        assertTrue(closed.isFinishing());

        PremiumSplashActivity backed = open(offer("p"));
        backed.onBackPressed();
        assertTrue(backed.isFinishing());

        PremiumSplashActivity helped = open(offer("p"));
        helped.findViewById(R.id.help).performClick();
        // Help opens a PremiumHelpDialog and keeps the screen open, unlike close, back and more.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumHelpDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(helped.isFinishing());

        PremiumSplashActivity more = open(offer("p"));
        more.findViewById(R.id.more).performClick();
        Intent started = shadowOf(more).getNextStartedActivity();
        assertEquals(PremiumPageActivity.class.getName(), started.getComponent().getClassName());
        // More starts PremiumPageActivity with source extra 11 and then finishes the splash.
        assertEquals(11, started.getIntExtra(PremiumPageActivity.EXTRA_SOURCE, 0));
        assertTrue(more.isFinishing());

        // The events are joined into one string and checked only for presence, not for order or
        // count.
        String events = eventsSince(from).toString();
        assertTrue(events.contains("\"vhb\""));
        assertTrue(events.contains("\"vbk\""));
        assertTrue(events.contains("\"vmb\""));
    }

    @Test
    public void unpaidPurchaseLeavesScreenOpen() {
        int from = StatisticsManager.getInstance().getEvents().size();
        PremiumSplashActivity activity = open(offer("p.unpaid"));
        // A click on the price line starts the purchase. BillingStore posts its answer to the main
        // looper, so idle is needed to deliver it.
        activity.findViewById(R.id.price_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // An unpaid answer leaves the splash open. The click event names the product and the
        // PremiumSplash route.
        assertFalse(activity.isFinishing());
        String events = eventsSince(from).toString();
        assertTrue(events.contains("\"vpb\""));
        assertTrue(events.contains("premium_purchase_click:{\"product\":\"p.unpaid\",\"route\":\"PremiumSplash\"}"));
    }

    @Test
    public void paidPurchaseClosesScreenAndMakesAppPremium() {
        // BillingStore has no way to clear a paid product, so this product id is used by no other
        // test.
        BillingStore.setPaid("p.paid");
        PremiumSplashActivity activity = open(offer("p.paid"));
        activity.findViewById(R.id.price_info).performClick();
        // The screen is still open right after the click, because the answer only arrives when the
        // looper is idled.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // A paid answer both finishes the splash and turns on premium in PremiumManager.
        assertTrue(PremiumManager.getInstance().isPremium());
    }
}
