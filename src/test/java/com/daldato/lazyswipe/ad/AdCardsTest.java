/*
 * Robolectric tests that drive the ad card code from a local JSON ad file rather than the network.
 * The ads helper writes that file and points the "ads.file" system property at it. Each test then
 * loads cards through AdCardManager, ADCardController, ColumnAdCardMgr, AdCardFactory or the app's
 * gift box. It checks the resulting views, the recorded statistics events and the next started
 * activity. Background work is driven by idling the main looper, with sleeps where loads run off
 * the main thread, and tearDown clears the property and dismisses the app window after every test.
 */
package com.daldato.lazyswipe.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldato.lazyswipe.LazySwipeApp;
import com.daldato.lazyswipe.R;
import com.daldato.lazyswipe.ad.view.AdCardListener;
import com.daldato.lazyswipe.ad.view.AdCardView;
import com.daldato.lazyswipe.ad.view.BannerAdCardView;
import com.daldato.lazyswipe.ad.view.BigCardView;
import com.daldato.lazyswipe.ad.view.BigImageAdCardView;
import com.daldato.lazyswipe.ad.view.FloatAdCard;
import com.daldato.lazyswipe.ad.view.NativeAdCardView;
import com.daldato.lazyswipe.ad.view.SmallCardList;
import com.daldato.lazyswipe.ad.view.TriggerAdCard;
import com.daldato.lazyswipe.ui.SlideSide;
import com.dcmobile.AdError;
import com.dcmobile.AdManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdCardsTest {
    /**
     * Each test instance builds and sets up its own activity, which gives the managers and card
     * views a real context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private AdCardView delivered;

    @After
    public void tearDown() {
        // Clearing the property means a later test sees no ad file at all, and the no-ad tests
        // depend on that.
        System.clearProperty("ads.file");
        LazySwipeApp.getInstance().dismiss(false);
    }

    /** Writes the local ad file: each placement with one ad of the given channel. */
    private void ads(int channel, String... placements) throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The JSON is built by hand as an object keyed by placement, each key mapping to a
        // one-element array holding one ad.
        StringBuilder json = new StringBuilder("{");
        for (String placement : placements) {
            // A comma goes in only once the builder holds more than the opening brace, so
            // placements "0" and "5" give {"0": [...],"5": [...]} with no leading comma.
            json.append(json.length() > 1 ? "," : "").append('"').append(placement).append("\": [{\"id\": \"a\", \"title\": \"Ad title\", ")
                    .append("\"description\": \"Ad text\", \"callToAction\": \"Install\", \"channelType\": ").append(channel)
                    .append(", \"format\": \"install\", \"sourceType\": \"src\", \"imageUrl\": \"file://").append(image.getAbsolutePath())
                    .append("\", \"iconUrl\": \"file://").append(image.getAbsolutePath()).append("\"}]");
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ads.json");
        // The file is fully written before the property is set, so any loader that reads the
        // property finds complete content.
        Files.write(file.toPath(), json.append('}').toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("ads.file", file.getAbsolutePath());
    }

    /**
     * Returns the first child of the container's first child (the card layout), or null when that
     * layout is empty; the tests read null as nothing shown.
     */
    private static View card(ViewGroup container) {
        ViewGroup cardLayout = (ViewGroup) container.getChildAt(0);
        return cardLayout.getChildCount() == 0 ? null : cardLayout.getChildAt(0);
    }

    /**
     * Polls up to 50 times at 100 ms, about 5 seconds, idling the main looper each round so
     * callbacks posted from background threads run. It stops as soon as the holder's first slot is
     * set; on timeout it just returns and the caller's assertion fails.
     */
    private static void waitFor(Object[] holder) throws InterruptedException {
        for (int i = 0; i < 50 && holder[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theBigAndWallSlotsShowServedAdsAndClicksReport() throws Exception {
        ads(1, "0");
        AdCardManager manager = new AdCardManager(activity);
        // With true the card is shown at once; the prefill test below shows that false only fills
        // the cache.
        manager.loadCard("big", true);
        shadowOf(Looper.getMainLooper()).idle();
        View big = card(manager.getCardContainer());
        assertTrue(big instanceof BigImageAdCardView);
        assertEquals("Ad title", ((TextView) big.findViewById(R.id.ad_title)).getText().toString());
        // The served ad is still cached after being shown.
        assertTrue(manager.hasCache("big"));

        manager.loadCard("wall", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(card(manager.getCardContainer()) instanceof SmallCardList);

        // The big card is loaded again before the click, so the click goes to a served ad card
        // rather than the wall list.
        manager.loadCard("big", true);
        shadowOf(Looper.getMainLooper()).idle();
        card(manager.getCardContainer()).performClick();
        boolean clickReported = false;
        // Any event with the "ds_accck:" prefix counts; the suffix is not checked.
        for (String event : StatisticsManager.getInstance().getEvents()) {
            clickReported |= event.startsWith("ds_accck:");
        }
        assertTrue(clickReported);
    }

    @Test
    public void withNoAdARefreshShowsThePullCardWhichOpensTheApp() {
        // No ad file is configured here, so the load has no ad to serve.
        AdCardManager manager = new AdCardManager(activity);
        manager.loadCard("big", true);
        shadowOf(Looper.getMainLooper()).idle();
        View pull = card(manager.getCardContainer());
        assertEquals(activity.getString(R.string.swipe_pull_files_title),
                ((TextView) pull.findViewById(R.id.duswipe_pull_card_title)).getText().toString());
        // The fallback pull card leaves the cache empty.
        assertFalse(manager.hasCache("big"));
        // The button click must both record "ds_crac:files" and start the file explorer, and both
        // are checked next.
        pull.findViewById(R.id.duswipe_pull_card_btn).performClick();
        assertTrue(StatisticsManager.getInstance().getEvents().contains("ds_crac:files"));
        assertEquals(FileExplorerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePrefillFillsTheCacheForTheNextPull() throws Exception {
        ads(1, "0");
        AdCardManager manager = new AdCardManager(activity);
        // A load with false only prefills, so the container stays empty.
        manager.loadCard("big", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(card(manager.getCardContainer()));
        // The sleep gives the background prefill time to finish, so the second call finds the ad
        // cached and shows it.
        Thread.sleep(500);
        manager.loadCard("big", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(card(manager.getCardContainer()) instanceof BigImageAdCardView);
    }

    @Test
    public void theFloatCardIsDeliveredOnceItsImageLoads() throws Exception {
        ads(1, "0");
        ADCardController controller = new ADCardController(activity, 0);
        // A one-slot array lets the anonymous listener hand back either the card or the error;
        // waitFor stops once the slot is set.
        final Object[] result = new Object[1];
        controller.setAdListener(new AdCardListener() {
            @Override
            public void onSuccess(AdCardView card) {
                result[0] = card;
            }

            @Override
            public void onFail(AdError error) {
                result[0] = error;
            }
        });
        controller.loadCard(ADCardController.ADCardType.SWIPECARD);
        waitFor(result);
        assertTrue(result[0] instanceof FloatAdCard);
        // After delivery, cancelAndGetState reports -1.
        assertEquals(-1, controller.cancelAndGetState());
        // the second load's image comes from the memory cache: its own card is still delivered
        Object first = result[0];
        result[0] = null;
        controller.loadCard(ADCardController.ADCardType.SWIPECARD);
        waitFor(result);
        assertTrue(result[0] instanceof FloatAdCard && result[0] != first);
        // cancelled once its ad data has arrived, before its card is ready: nothing is delivered
        result[0] = null;
        controller.loadCard(ADCardController.ADCardType.SWIPECARD);
        // Running exactly one looper task, instead of idling, stops the load after its data
        // arrives and before its card is built, where the reported state is 2.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(2, controller.cancelAndGetState());
        // Nothing arrives here, so waitFor runs its full timeout, which shows that no late
        // delivery follows the cancel.
        waitFor(result);
        assertNull(result[0]);
    }

    @Test
    public void theColumnAdShowsOnlyInItsCampaignWindowAndAsABannerOnSmallScreens() throws Exception {
        ColumnAdCardMgr column = new ColumnAdCardMgr(activity);
        // With no campaign preferences stored, the column ad is off.
        assertFalse(column.shouldShowAd());
        long now = System.currentTimeMillis();
        // The window runs from a second ago to a minute ahead, so now lies inside it; the saved
        // and current ids are given different values.
        activity.getSharedPreferences("lazyswipe", 0).edit().putBoolean("column_ad_enabled", true)
                .putLong("column_ad_saved_id", 2).putLong("column_ad_current_id", 1)
                .putLong("column_ad_start_time", now - 1000).putLong("column_ad_end_time", now + 60000).commit();
        assertTrue(column.shouldShowAd());

        ads(1, String.valueOf(AdPlace.COLUMN));
        final Object[] result = new Object[1];
        column.loadAd(new ColumnAdCardMgr.ColumnAdListener() {
            @Override
            public void onAdReady(View view) {
                result[0] = view;
            }

            @Override
            public void onAdClick(AdManager ad) {
            }

            @Override
            public void onAdFailed(int errorCode) {
                result[0] = errorCode;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The served column ad comes back as a BannerAdCardView.
        assertTrue(result[0] instanceof BannerAdCardView);

        // the app's own column image ad: shown with its image, opening its page
        assertNull(column.createColumnCardView());
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.png");
        // This reuses the ad.png that ads() wrote earlier in this test.
        activity.getSharedPreferences("lazyswipe", 0).edit().putString("column_ad_image_url", "file://" + image)
                .putString("column_ad_click_url", "http://127.0.0.1/column").commit();
        column.createColumnCardView().performClick();
        android.content.Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.daldato.lazyswipe.DuWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/column", page.getStringExtra("url"));
    }

    @Test
    public void aCancelledColumnLoadReports() {
        ColumnAdCardMgr column = new ColumnAdCardMgr(activity);
        // A load is started with no listener only so there is something to cancel; the cancel is
        // reported before cancelLoad runs, and the event ds_cacsfk:3 is expected.
        column.loadAd(null);
        column.reportLoadCanceled();
        column.cancelLoad();
        assertTrue(StatisticsManager.getInstance().getEvents().contains("ds_cacsfk:3"));
    }

    @Test
    public void theGiftBoxShowsItsAdCardOrThePullCardAndCloses() throws Exception {
        // The swipe window gets its own host activity, separate from the test's field activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LazySwipeApp.getInstance().show(host, SlideSide.LEFT);
        LazySwipeApp.getInstance().showGiftBox();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest window root is the one the swipe window just added.
        View root = android.view.WindowManagerGlobal.getInstance().getWindowViews().get(
                android.view.WindowManagerGlobal.getInstance().getWindowViews().size() - 1);
        // No ad file exists yet, so the gift box falls back to the pull card.
        assertTrue(root.findViewById(R.id.duswipe_pull_card_title) != null);
        assertTrue(StatisticsManager.getInstance().getEvents().contains("ds_gbafk:ds_gbafs"));
        // The card is closed before the second round so that round's gift box starts fresh.
        LazySwipeApp.getInstance().closeCard();

        ads(1, String.valueOf(AdPlace.GIFT_BOX));
        LazySwipeApp.getInstance().showGiftBox();
        shadowOf(Looper.getMainLooper()).idle();
        final Object[] card = new Object[1];
        // Polls up to 30 rounds. Each round sleeps 100 ms for background loading and moves the
        // looper clock 1 s ahead so delayed posts fire.
        for (int i = 0; i < 30 && card[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            card[0] = root.findViewById(R.id.toolbox_normal_listitem_name);
        }
        assertEquals("Ad title", ((TextView) card[0]).getText().toString());
    }

    @Test
    public void eachCardViewBindsItsAd() throws Exception {
        ads(1, "0");
        // Each row gives the card type, the channel type written to the ad file, the expected view
        // class and the id of the TextView showing the title. The same type with channel 4 instead
        // of 1 must give NativeAdCardView.
        Object[][] cases = {
                {ADCardController.ADCardType.SWIPEBANNERCARD, 1, BannerAdCardView.class, R.id.ad_title},
                {ADCardController.ADCardType.SWIPENEWBIGCARD, 1, BigCardView.class, R.id.title},
                {ADCardController.ADCardType.SWIPENEWBIGCARD, 4, NativeAdCardView.class, R.id.title},
                {ADCardController.ADCardType.SWIPETRIGGERCARD, 1, TriggerAdCard.class, R.id.toolbox_normal_listitem_name},
                {ADCardController.ADCardType.SWIPESMALLCARD, 1, com.daldato.lazyswipe.ad.view.SmallAdCard.class, R.id.ad_title},
        };
        for (Object[] c : cases) {
            ads((Integer) c[1], "0");
            AdManager loader = new AdManager(activity, 0);
            // The cached ad is read straight after fill with no idling, so fill has to load the ad
            // before it returns.
            loader.fill();
            AdCardView view = AdCardFactory.createCard(activity, (ADCardController.ADCardType) c[0], loader.getCachedAd(), false);
            assertEquals(c[2], view.getClass());
            assertEquals("Ad title", ((TextView) view.findViewById((Integer) c[3])).getText().toString());
        }
    }

    @Test
    public void theNewsColumnCardOpensItsNewsInTheSearchScreen() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ads.json");
        // A news column ad with channel type 6 carries an items list instead of title, text and
        // image fields.
        Files.write(file.toPath(), ("{\"" + AdPlace.COLUMN + "\": [{\"id\": \"n\", \"channelType\": 6, "
                + "\"items\": [{\"title\": \"News one\", \"url\": \"http://127.0.0.1/n1\"}]}]}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("ads.file", file.getAbsolutePath());
        final Object[] result = new Object[2];
        new ColumnAdCardMgr(activity).loadAd(new ColumnAdCardMgr.ColumnAdListener() {
            @Override
            public void onAdReady(View view) {
                result[0] = view;
            }

            @Override
            public void onAdClick(AdManager ad) {
                result[1] = ad;
            }

            @Override
            public void onAdFailed(int errorCode) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Each news item is shown as a TextView child of the ready view; the first child is the
        // only item here.
        TextView line = (TextView) ((ViewGroup) result[0]).getChildAt(0);
        assertEquals("News one", line.getText().toString());
        // The click reports through onAdClick and opens the search screen with the item's title as
        // the search content.
        line.performClick();
        assertTrue(result[1] != null);
        android.content.Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.duapps.search.ui.act.SearchFragmentActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("News one", search.getBundleExtra("yahooBundleKey").getString("searchContentKey"));
    }
}
