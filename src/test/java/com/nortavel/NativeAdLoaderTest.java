/*
 * Drives NativeAdLoader against a temporary JSON ads file: it checks how the queue fills, which
 * listener result is reported (loaded, failed or timeout), how a card view shows and opens an ad,
 * and how AdQueue counts its entries. setUp points the ads.file property at the file and maps ad
 * position 3 to unit "unit-3", so the file's ads must be keyed by that unit id. The loader's work
 * runs on its own thread and reports through the main looper, so the tests poll with runUntil
 * before checking.
 */
package com.nortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.daldato.lazyswipe.ad.ADCardController;
import com.daldato.lazyswipe.ad.AdCardFactory;
import com.daldato.lazyswipe.ad.view.AdCardView;
import com.dcmobile.AdData;
import com.pelvorix.android.statistics.StatisticsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    private Application app;
    private File adsFile;
    /**
     * Listener calls in the order they arrived, each as the call's kind followed by its extra
     * value.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        adsFile = File.createTempFile("ads", ".json");
        System.setProperty("ads.file", adsFile.getPath());
        // Position 3 is the only position given a unit; position 4 is left without one on purpose,
        // for the failure test.
        AdUnitStore.get(app).setAdUnitId(3, "unit-3");
    }

    @After
    public void tearDown() {
        System.clearProperty("ads.file");
        adsFile.delete();
    }

    private void writeAds(String json) throws Exception {
        Files.write(adsFile.toPath(), json.getBytes("UTF-8"));
    }

    /**
     * The constructor takes the position, then the timeout, then the queue limit. The "x" given
     * with the listener comes back as the extra of every call.
     */
    private NativeAdLoader loader(int limit, long timeoutMs) {
        NativeAdLoader loader = new NativeAdLoader(app, 3, timeoutMs, limit);
        loader.setListener(new AdLoaderBase.Listener() {
            public void onTimeout(String tag, Object extra) { heard.add("timeout " + extra); }
            public void onLoaded(String tag, Object extra) { heard.add("loaded " + extra); }
            public void onFailed(String tag, Object extra) { heard.add("failed " + extra); }
        }, "x");
        return loader;
    }

    /** Lets the loader's worker thread and the main looper run until the check holds. */
    private void runUntil(java.util.function.BooleanSupplier done) throws Exception {
        // Waits at most 200 rounds of 10 ms, about 2 s, so a check that never holds fails in its
        // assert instead of hanging.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void requestLoadFillsTheQueueUpToTheLimitAndTakeReadyAdHandsOneOut() throws Exception {
        writeAds("{\"unit-3\": [{\"format\": \"install\", \"title\": \"Game\", \"callToAction\": \"Install\","
                + " \"clickUrl\": \"http://127.0.0.1/game\"}, {\"format\": \"content\", \"title\": \"News\"}]}");
        NativeAdLoader loader = loader(2, 5000);
        loader.requestLoad();
        // One "loaded" call is expected for each ad taken into the queue, up to the limit of 2.
        runUntil(() -> heard.size() >= 2);

        assertEquals("[loaded x, loaded x]", heard.toString());
        assertEquals(2, loader.countValid());
        AdData ad = loader.takeReadyAd();
        // takeReadyAd removes the ad it returns, so the valid count goes down by one.
        assertEquals(1, loader.countValid());
        AdData other = loader.takeReadyAd();
        // The unit's two ads were served in turn, one each
        AdData game = ad.isInstallAd() ? ad : other;
        assertEquals("Game", game.getTitle());
        assertEquals("Install", game.getCallToAction());
        assertEquals("News", (game == ad ? other : ad).getTitle());
        assertTrue(StatisticsManager.getInstance().getEvents().toString().contains("ad_fill"));
    }

    @Test
    public void noFillReachesTheListenerAsAFailure() throws Exception {
        writeAds("{}");
        NativeAdLoader loader = loader(1, 5000);
        loader.requestLoad();
        runUntil(() -> !heard.isEmpty());
        // Moves the looper clock past the 5000 ms timeout, to show that a failure is not followed
        // by a later timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals("[failed x]", heard.toString());
        assertEquals(0, loader.countValid());
        assertNull(loader.takeReadyAd());
    }

    @Test
    public void positionWithoutAdUnitFailsAtOnce() {
        // This three-argument constructor leaves out the queue limit.
        NativeAdLoader loader = new NativeAdLoader(app, 4, 5000);
        loader.setListener(new AdLoaderBase.Listener() {
            public void onTimeout(String tag, Object extra) { heard.add("timeout"); }
            public void onLoaded(String tag, Object extra) { heard.add("loaded"); }
            public void onFailed(String tag, Object extra) { heard.add("failed"); }
        }, null);
        // Without an ad unit, the failure is reported during requestLoad itself, before any thread
        // runs, so no polling is needed.
        loader.requestLoad();
        assertEquals("[failed]", heard.toString());
    }

    @Test
    public void noAnswerWithinTheTimeoutIsHeardAsATimeout() throws Exception {
        writeAds("{\"unit-3\": [{\"format\": \"content\", \"title\": \"News\"}]}");
        // A timeout of 0 means the timeout fires before the ad can arrive.
        NativeAdLoader loader = loader(1, 0);
        loader.requestLoad();
        runUntil(() -> !heard.isEmpty());

        assertEquals("timeout x", heard.get(0));
    }

    @Test
    public void aCardViewShowsTheAdAndAClickOpensIt() throws Exception {
        writeAds("{\"unit-3\": [{\"format\": \"content\", \"title\": \"News\", \"clickUrl\": \"http://127.0.0.1/news\"}]}");
        NativeAdLoader loader = loader(1, 5000);
        loader.requestLoad();
        runUntil(() -> !heard.isEmpty());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdCardView card = AdCardFactory.createCard(activity, ADCardController.ADCardType.SWIPENEWBIGCARD,
                loader.takeReadyAd(), false);
        assertEquals("News", ((TextView) card.findViewById(com.daldato.lazyswipe.R.id.title)).getText().toString());
        // The test registers the card's click before tapping it; the tap should then open the ad's
        // click URL.
        card.registerClick();
        card.performClick();

        assertEquals("http://127.0.0.1/news", shadowOf(app).getNextStartedActivity().getDataString());
        List<String> events = StatisticsManager.getInstance().getEvents();
        // Both events are tagged with the ad position, 3.
        assertTrue(events.toString(), events.contains("ad_click:3") && events.contains("ad_open:3"));
    }

    @Test
    public void adQueueKeepsFreshAdsNewestFirstWithoutDuplicates() {
        final boolean[] fresh = {true, true};
        CachedAd first = () -> fresh[0];
        // Each entry's freshness comes from the array, so the test can make an entry go stale
        // after it was added.
        CachedAd second = () -> fresh[1];
        AdQueue queue = new AdQueue();
        queue.add(first);
        queue.add(second);
        // Adding first again does not add a third entry.
        queue.add(first);
        assertEquals(2, queue.countValid());
        fresh[1] = false;
        // Once the second entry goes stale, it no longer counts.
        assertEquals(1, queue.countValid());
        assertEquals(first, queue.poll());
        // The stale entry is never returned, so the queue is empty after one poll.
        assertNull(queue.poll());
    }
}
