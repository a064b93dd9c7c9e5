/*
 * Drives the home screen's card list under Robolectric. Each test starts FileExplorerActivity,
 * lets the background card work and the main looper settle, then finds rows by their title text in
 * a RecyclerView laid out at a fixed size. Ads come from a JSON file whose path goes into the
 * ads.file system property, so writeAds must run before start. setUp resets shared singleton
 * state, and tearDown ends the activity, so a test can call tearDown and then start again to check
 * what a fresh load keeps. Reported events are matched by prefix in the statistics manager's list.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldato.lazyswipe.SwipeActivity;
import com.dcmobile.e;
import com.facebook.ads.AdChoicesView;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.premium.PremiumPageActivity;
import com.pelvorix.android.pop.app.swipe.SwipeManager;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.HomeCardAdapter;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.TaskExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.taboola.AdCard;
import app.taboola.Card;
import app.taboola.PremiumManager;
import billing.BillingStore;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    /**
     * The titles in the order the list shows them when no ads file is set. A served ad card comes
     * before all of these, and a paid user sees the list without Unlock themes, Premium and Try
     * our cleaner.
     */
    private static final List<String> HOME = Arrays.asList("Tip of the day", "Clean up", "Swipe window",
            "Unlock themes", "Premium", "Like the app?", "Popular file manager", "Storage news", "Share the app",
            "Storage access", "Try our cleaner", "What's new");
    private Application app;
    /**
     * Set by start and read by list, row and tearDown. It stays null when a test never starts the
     * activity, which is why tearDown checks it.
     */
    private ActivityController<FileExplorerActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears an ads file left over from a test that stopped before its tearDown, so a test
        // that never calls writeAds starts with no ads.
        System.clearProperty("ads.file");
        // The premium state is a singleton's: start each test unpaid.
        Field premium = PremiumManager.class.getDeclaredField("premium");
        premium.setAccessible(true);
        // Goes through reflection because the field is private and has no setter in the shown
        // calls; the singleton instance is the one the activity reads.
        premium.set(PremiumManager.getInstance(), false);
        // So is the pool of preloaded ads: take the home ad an earlier test's ad card preloaded.
        com.pelvorix.android.pop.app.ad.AdManager.getInstance().loadAd(137071, null,
                new com.pelvorix.android.pop.app.ad.AdManager.AdLoadListener() {
                    // The callback ignores the ad and the error, since only the load's effect on
                    // the shared pool matters here.
                    @Override
                    public void onAdLoaded(e ad, Object tag, com.dcmobile.a error) {
                    }
                });
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Finishing first means the pause, stop and destroy that follow run on a finishing
            // activity, in the platform's order.
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        // Also cleared here, so a start that follows tearDown inside the same test reads no file
        // unless writeAds runs again.
        System.clearProperty("ads.file");
    }

    /**
     * Keys are placement ids, each mapping to an array of ad objects, as the tests below write
     * them; "{}" gives no ad for any placement.
     */
    private void writeAds(String json) throws Exception {
        File file = new File(app.getFilesDir(), "cards-ads.json");
        // Try-with-resources closes the writer before the property points at the file, so a reader
        // never finds it half written.
        try (FileWriter out = new FileWriter(file)) {
            out.write(json);
        }
        System.setProperty("ads.file", file.getAbsolutePath());
    }

    /** Runs the background card work and the main thread until both are quiet. */
    private void settle() throws Exception {
        // Each round drains the main looper, waits up to five seconds for a marker task run by
        // TaskExecutor (the assert fails the test if it never runs), then drains the looper again
        // for what the background work posted back. Four rounds cover work that hops between the
        // two threads a few times.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            final CountDownLatch done = new CountDownLatch(1);
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            });
            assertTrue(done.await(5, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private FileExplorerActivity start() throws Exception {
        // setup() takes the activity through create, start and resume before settle lets the card
        // loading finish.
        controller = Robolectric.buildActivity(FileExplorerActivity.class).setup();
        settle();
        return controller.get();
    }

    private RecyclerView list() {
        RecyclerView list = (RecyclerView) controller.get().getCurrentView();
        // The 20000-pixel height lets every card lay out as a child at once. With a screen-sized
        // height RecyclerView would create children only for the visible rows, and titles would
        // miss the rest.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private List<String> titles() {
        RecyclerView list = list();
        List<String> titles = new ArrayList<>();
        // Child order matches adapter position here only because layout starts at the top with
        // nothing scrolled. Every row must have an R.id.title TextView, or the cast and lookup
        // fail.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private View row(String title) {
        RecyclerView list = list();
        // When the title is missing, indexOf gives -1 and getChildAt returns null, so the callers
        // fail with a NullPointerException rather than an assertion message.
        return list.getChildAt(titles().indexOf(title));
    }

    private void click(String title, int viewId) throws Exception {
        // Settling after the click lets whatever the click queued in the background, and posted
        // back, reach the list before the caller asserts.
        row(title).findViewById(viewId).performClick();
        settle();
    }

    private boolean reported(String event) {
        // The match is by prefix, so "card_show" counts any event whose text starts with it,
        // whatever follows.
        for (String e : StatisticsManager.getInstance().getEvents()) {
            if (e.startsWith(event)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void mainScreenShowsHomeCardsInConfigOrderAndStyle() throws Exception {
        start();
        assertEquals(HOME, titles());
        // Fixed cards take card_bg_fixed and the others card_bg. The backgrounds must be
        // ColorDrawables, or the cast fails.
        assertEquals(app.getResources().getColor(R.color.card_bg_fixed),
                ((ColorDrawable) row("Tip of the day").getBackground()).getColor());
        assertEquals(app.getResources().getColor(R.color.card_bg),
                ((ColorDrawable) row("Like the app?").getBackground()).getColor());
        assertEquals("Rate", ((TextView) row("Like the app?").findViewById(R.id.card_action_btn)).getText().toString());
        assertTrue(reported("card_show"));
    }

    @Test
    public void premiumPurchaseReloadsWithoutPremiumOnlyCards() throws Exception {
        FileExplorerActivity activity = start();
        // The product is marked paid before purchase runs, so the purchase succeeds; settle then
        // lets the list reload without the premium-only cards.
        BillingStore.setPaid("cards_test_product");
        PremiumManager.getInstance().purchase(activity, "cards_test_product", 0, "", null);
        settle();
        assertEquals(Arrays.asList("Tip of the day", "Clean up", "Swipe window", "Like the app?", "Popular file manager",
                "Storage news", "Share the app", "Storage access", "What's new"), titles());
    }

    @Test
    public void unlockClickUnlocksAndRemovesItsRow() throws Exception {
        // Serves one ad on the unlock placement, so the unlock click has an ad to show and can
        // complete the unlock.
        writeAds("{\"" + UnlockManager.UNLOCK_PLACEMENT_ID + "\": [{\"id\": \"u1\", \"title\": \"Unlock ad\"}]}");
        start();
        final List<Integer> removedRows = new ArrayList<>();
        // Records where rows are removed, so the test can check that the removal targets the row's
        // shown position.
        list().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removedRows.add(positionStart);
            }
        });
        // Clicking the action button requests the unlock; the event name carries the source and
        // the feature.
        click("Unlock themes", R.id.card_action_btn);
        assertTrue(reported("unlock_request:home:theme"));
        assertFalse(titles().contains("Unlock themes"));
        // Its row, not its configured position 4 (the ad card before it is not shown).
        assertEquals(Arrays.asList(3), removedRows);
        // Unlocked stays unlocked: the next load leaves the card out.
        tearDown();
        // An empty ads file means no unlock ad, so the card's absence on the next start can only
        // come from the unlocked state being kept.
        writeAds("{}");
        start();
        assertFalse(titles().contains("Unlock themes"));
    }

    @Test
    public void unlockWithoutAnAdKeepsTheFeatureLocked() throws Exception {
        start();
        // With no ads file there is no unlock ad to show, so the click leaves the card, and the
        // feature, as they were.
        click("Unlock themes", R.id.card_action_btn);
        assertTrue(titles().contains("Unlock themes"));
    }

    @Test
    public void rateClickOpensRateDialog() throws Exception {
        start();
        click("Like the app?", R.id.card_action_btn);
        // Robolectric records the last alert dialog shown; its title must be the rate dialog's
        // string.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.card_rate_title), shadowOf(dialog).getTitle().toString());
        assertTrue(reported("card_click"));
    }

    @Test
    public void functionClickOpensItsLink() throws Exception {
        FileExplorerActivity activity = start();
        // A function card's action opens its configured link as an ACTION_VIEW intent on the
        // activity.
        click("Clean up", R.id.card_action_btn);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://127.0.0.1/clean", intent.getDataString());
    }

    @Test
    public void tipCountRisesOnceADayAndIsKept() throws Exception {
        start();
        // The first click raises the count from its start to 1 and makes the button unclickable.
        click("Tip of the day", R.id.card_action_btn);
        TextView count = (TextView) row("Tip of the day").findViewById(R.id.card_action_btn);
        assertEquals("1", count.getText().toString());
        assertFalse(count.isClickable());
        // performClick still reaches the listener on an unclickable view, so this shows the count
        // itself refuses a second rise on the same day.
        count.performClick();
        assertEquals("1", count.getText().toString());
        tearDown();
        // A fresh activity still shows 1, so the count is stored outside the activity.
        start();
        assertEquals("1", ((TextView) row("Tip of the day").findViewById(R.id.card_action_btn)).getText().toString());
    }

    @Test
    public void swipeWidgetClickTurnsSwipeOnAndRemovesItsRow() throws Exception {
        start();
        final List<Integer> changedRows = new ArrayList<>();
        final HomeCardAdapter adapter = (HomeCardAdapter) list().getAdapter();
        // The listener replaces the adapter's own change handling and notifies the removal itself,
        // so the recorded position is the one the adapter reports.
        adapter.setChangeListener(new CmsCardChangeListener() {
            @Override
            public void onCardChanged(int position, CHANGED type) {
                changedRows.add(position);
                adapter.notifyItemRemoved(position);
            }
        });
        click("Swipe window", R.id.card_action_btn);
        assertTrue(reported("swipe_open:card"));
        // The swipe card's action starts SwipeActivity from the application context, not the
        // activity.
        assertEquals(SwipeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList(2), changedRows);
        assertFalse(titles().contains("Swipe window"));
        // A later swipe removes the card registered for it, not the first one again.
        adapter.registerSwipe((Card) adapter.getItem(titles().indexOf("What's new")));
        // Opening swipe from "card" now removes the card passed to registerSwipe, not the Swipe
        // window card that was already removed.
        SwipeManager.getInstance().open("card");
        settle();
        assertFalse(titles().contains("What's new"));
    }

    @Test
    public void cardRemovalsWaitForARebuildThatHoldsTheCards() throws Exception {
        writeAds("{\"" + UnlockManager.UNLOCK_PLACEMENT_ID + "\": [{\"id\": \"u1\", \"title\": \"Unlock ad\"}]}");
        start();
        HomeCardAdapter adapter = (HomeCardAdapter) list().getAdapter();
        // sourceCards is private; the test reads it to hold the same lock the adapter's rebuild
        // takes.
        List<Card> cards = ReflectionHelpers.getField(adapter, "sourceCards");
        Card swipe = (Card) adapter.getItem(titles().indexOf("Swipe window"));
        Card unlock = (Card) adapter.getItem(titles().indexOf("Unlock themes"));
        // While the test thread holds the lock, removeCard can't change the list; after 300 ms the
        // card is still there, so the removal waits for the rebuild instead of editing the list
        // directly.
        synchronized (cards) {
            adapter.removeCard(swipe);
            Thread.sleep(300);
            assertTrue(cards.contains(swipe));
        }
        settle();
        synchronized (cards) {
            // The unlock click, and the main-thread work it posts, also run under the held lock,
            // and the card stays until the lock is released.
            row("Unlock themes").findViewById(R.id.card_action_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(300);
            assertTrue(cards.contains(unlock));
        }
        settle();
        // Once both locks are released and the work has settled, both removals have taken effect.
        assertFalse(titles().contains("Swipe window") || titles().contains("Unlock themes"));
    }

    @Test
    public void premiumClickOpensPlanPageThatOnlyAPaidPurchaseCloses() throws Exception {
        FileExplorerActivity activity = start();
        // The Premium card starts PremiumPageActivity; the test builds it from that intent, since
        // Robolectric does not launch started activities on its own.
        click("Premium", R.id.card_action_btn);
        PremiumPageActivity page = Robolectric.buildActivity(PremiumPageActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The premium event carries a JSON payload naming the page and the route to it from home.
        assertTrue(reported("premium_show:{\"page\":\"PremiumPage\",\"route\":\"home>PremiumPage\"}"));
        page.findViewById(R.id.premium_buy).performClick();
        // No product is paid yet, so the purchase fails and the page stays open.
        settle();
        assertFalse(page.isFinishing());
        // Only after the page's product is marked paid does the buy click finish the page.
        BillingStore.setPaid("es_premiun_global1m_1211");
        page.findViewById(R.id.premium_buy).performClick();
        settle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void topicRecommendShareAndPermissionCardsOpenTheirPages() throws Exception {
        FileExplorerActivity activity = start();
        // This card's dismiss button, not its action button, opens the store page of the app's own
        // package.
        click("Popular file manager", R.id.card_dismiss_btn);
        assertEquals("market://details?id=com.pelvorix.android.pop", shadowOf(activity).getNextStartedActivity().getDataString());
        click("Try our cleaner", R.id.card_action_btn);
        assertEquals("market://details?id=com.pelvorix.cleaner", shadowOf(activity).getNextStartedActivity().getDataString());
        click("Share the app", R.id.card_action_btn);
        // The share action starts a chooser, and the ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Back end: "));
        click("Storage access", R.id.card_action_btn);
        // Storage access starts an activity for a result, tagging where the request came from in
        // the key_from extra.
        assertEquals("key_permission", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("key_from"));
    }

    @Test
    public void dismissOnMessageTipOpensItsLink() throws Exception {
        FileExplorerActivity activity = start();
        // On a message tip, the dismiss button opens the tip's link instead of only closing the
        // card.
        click("Tip of the day", R.id.card_dismiss_btn);
        assertEquals("https://127.0.0.1/tips", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void servedAdMergesInFirstAndItsRowRefreshes() throws Exception {
        // One ad on that placement must appear as the first row, with every home card following in
        // the order HOME gives.
        writeAds("{\"137071\": [{\"id\": \"a1\", \"title\": \"Ad title\", \"channelType\": 1}]}");
        start();
        assertEquals("Ad title", titles().get(0));
        assertEquals(HOME, titles().subList(1, HOME.size() + 1));
        assertTrue(reported("hp_lastadshow"));
        final List<Integer> changed = new ArrayList<>();
        list().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed.add(positionStart);
            }
        });
        // Bringing the activity back to the front refreshes only the ad row at position 0; no
        // other row changes.
        controller.pause().stop().restart().start().resume();
        assertEquals(Arrays.asList(0), changed);
    }

    @Test
    public void adCardShowsItsTextsAndATapOnItsRowOpensTheAd() throws Exception {
        writeAds("{\"137071\": [{\"id\": \"a1\", \"title\": \"Ad title\", \"description\": \"Ad text\", "
                + "\"callToAction\": \"Get it\", \"clickUrl\": \"http://127.0.0.1/a1\", \"channelType\": 2}]}");
        FileExplorerActivity activity = start();
        View row = row("Ad title");
        assertEquals("Ad text", ((TextView) row.findViewById(R.id.card_summary)).getText().toString());
        assertEquals("Get it", ((TextView) row.findViewById(R.id.card_action_btn)).getText().toString());
        // The ad row hosts an AdChoicesView inside the view tagged fbAdChoicesLayout and hides
        // ad_info_container.
        assertTrue(((ViewGroup) row.findViewWithTag("fbAdChoicesLayout")).getChildAt(0) instanceof AdChoicesView);
        assertEquals(View.GONE, row.findViewById(R.id.ad_info_container).getVisibility());
        // A tap on the ad layout opens the ad's clickUrl.
        row.findViewById(R.id.card_ad_layout).performClick();
        assertEquals("http://127.0.0.1/a1", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private e ad(String json) throws Exception {
        // Puts the given JSON under placement "1", then builds an e for placement 1 and loads it.
        // Idling the main looper lets what load posts run before the caller uses it.
        writeAds("{\"1\": [" + json + "]}");
        e ad = new e(app, 1);
        ad.load();
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    @Test
    public void shouldShowAdFollowsChannelRules() throws Exception {
        Card card = new AdCard("home_page_feed", new JSONObject("{\"id\": \"a\", \"type\": \"ad\"}"));
        e admob = ad("{\"title\": \"t\", \"channelType\": 4}");
        // A removal time of now keeps ads hidden.
        AppSettings.getInstance().setAdRemoveTime(System.currentTimeMillis());
        assertFalse(CardFactory.shouldShowAd(admob, card));
        // Six minutes after the removal time, ads show again, and the check clears the stored
        // removal time to 0.
        AppSettings.getInstance().setAdRemoveTime(System.currentTimeMillis() - 6 * 60 * 1000);
        assertTrue(CardFactory.shouldShowAd(admob, card));
        assertEquals(0L, AppSettings.getInstance().getAdRemoveTime());
        // The rules depend on channelType: with a title, 6 is refused; without a title, 9 is
        // accepted and 1 is refused, which reports cardlist_ad_no_title.
        assertFalse(CardFactory.shouldShowAd(ad("{\"title\": \"t\", \"channelType\": 6}"), card));
        assertTrue(CardFactory.shouldShowAd(ad("{\"channelType\": 9}"), card));
        assertFalse(CardFactory.shouldShowAd(ad("{\"channelType\": 1}"), card));
        assertTrue(reported("cardlist_ad_no_title"));
    }

    @Test
    public void normalizeStyleAcceptsOnlyWholeStyleIds() {
        // A full id such as "s02" passes through unchanged, while a short or empty one falls back
        // to "default".
        assertEquals("s02", CardFactory.normalizeStyle("s02"));
        assertEquals("default", CardFactory.normalizeStyle("s0"));
        assertEquals("default", CardFactory.normalizeStyle(""));
    }

    @Test
    public void cardsOutsideTheirDatesOrWithoutLinkAreNotBuilt() throws Exception {
        // A card whose start-to-end window has already passed, or a function card with no link, is
        // not built, and createCard returns null.
        assertEquals(null, CardFactory.createCard("home_page_feed", "rate",
                new JSONObject("{\"id\": \"r\", \"type\": \"rate\", \"start\": \"2000.01.01\", \"end\": \"2000.01.02\"}")));
        assertEquals(null, CardFactory.createCard("home_page_feed", "function",
                new JSONObject("{\"id\": \"f\", \"type\": \"function\"}")));
    }
}
