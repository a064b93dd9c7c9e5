/*
 * Exercises InStreamAd against a local JSON ad file whose path is set as the ads.file system
 * property. A fake content player reports a position the tests move by hand, over a fixed 120000
 * ms duration. Each test writes the config and ads, then creates the ad with a listener that
 * appends one entry per callback to heard. It then starts the ad and advances the main looper's
 * clock with idle, so polling, loading and ad timeouts run. Assertions read the recorded
 * callbacks, the cue points, the ad counts and the views placed in the container.
 */
package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InStreamAdTest {
    /**
     * A fresh temporary file per test, named in the ads.file property for as long as the test
     * runs.
     */
    private File adsFile;
    private ActivityController<Activity> controller;
    private Activity activity;
    private FrameLayout container;
    /**
     * Holds the callbacks in the order they are heard: a fixed word per event, the error's
     * toString, or "resume" with the position passed.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * The content position the provider reports. Tests change it between idles to move playback
     * past a cue, and it starts at 0 in each test because JUnit makes a new instance per test.
     */
    private long position;
    /**
     * The fixed content length the provider reports. It is also the last expected cue point and
     * the resume position in the render-error test.
     */
    private final long duration = 120000;

    @Before
    public void setUp() throws Exception {
        adsFile = File.createTempFile("ads", ".json");
        // Set before any ad is created. tearDown clears it and deletes the file.
        System.setProperty("ads.file", adsFile.getPath());
        // setup takes the activity to resumed, so the pause and resume in the polling test start
        // from a running activity.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // The container is never attached to the activity, so the tests read its children
        // directly.
        container = new FrameLayout(activity);
    }

    @After
    public void tearDown() {
        System.clearProperty("ads.file");
        adsFile.delete();
    }

    /** Writes the config (serving, with these ad breaks for "p1") and p1's ads. */
    private void writeAds(boolean serving, String breaks, String ads) throws Exception {
        // For example, writeAds(true, "[]", "[]") writes {"in_stream_config": [{"serving": true,
        // "adBreaks": {"p1": []}}], "p1": []}. breaks and ads are pasted in unescaped, so they
        // must already be valid JSON arrays.
        String json = "{\"in_stream_config\": [{\"serving\": " + serving + ", \"adBreaks\": {\"p1\": " + breaks + "}}],"
                + " \"p1\": " + ads + "}";
        // The file is overwritten, so a second call in the same test replaces the first config and
        // ads.
        Files.write(adsFile.toPath(), json.getBytes("UTF-8"));
    }

    /**
     * Every ad built here targets placement p1 with an empty map. Passing withProvider false
     * leaves the ad with no content progress provider, which the error test relies on.
     */
    private InStreamAd create(boolean withProvider) {
        RequestInfo info = new RequestInfo();
        info.setPlacement("p1");
        InStreamAd ad = new InStreamAd(activity, new HashMap<String, Object>(), container, info);
        ad.setAdListener(new InStreamAd.InStreamAdListener() {
            public void onCuePointsReady(InStreamAd a) { heard.add("cues"); }
            public void onAdDisplay(InStreamAd a) { heard.add("display"); }
            public void onAdClicked(InStreamAd a) { heard.add("click"); }
            public void onAdDismissed(InStreamAd a) { heard.add("dismissed"); }
            public void onAdSkipped(InStreamAd a) { heard.add("skipped"); }
            public void onAdError(InStreamAd a, AdError error) { heard.add(error.toString()); }
            public void onRequestContentResume(InStreamAd a, long at) { heard.add("resume " + at); }
        });
        if (withProvider) {
            // The provider is always ready and reports the position field and the fixed duration,
            // so the test alone decides where playback is.
            ad.setContentProgressProvider(new InStreamAd.CEContentProgressProvider() {
                public boolean isContentPlayerReady() { return true; }
                public long getContentCurrentPosition() { return position; }
                public long getContentTotalDuration() { return duration; }
            });
        }
        return ad;
    }

    /**
     * Starts requesting and runs only the tasks already due, without moving the clock.
     */
    private InStreamAd start() {
        InStreamAd ad = create(true);
        ad.startAutoRequestAd();
        idle(0);
        return ad;
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due; with 0 it
     * runs only what is queued now.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void cuePointsAreBuiltFromEachKindOfAdBreak() throws Exception {
        writeAds(true, "[{\"cueType\": 1}, {\"cueType\": 2, \"midParams\": [50000]}, {\"cueType\": 3, \"midParams\": [70000]},"
                + " {\"cueType\": 4, \"midParams\": [25]}, {\"cueType\": 5}]", "[{\"title\": \"Ad\"}]");
        InStreamAd ad = create(true);
        // There are no cue points until requesting starts.
        assertEquals(0, ad.getCuePoints().size());
        ad.startAutoRequestAd();

        // No idle has run yet, so the cues callback must come during startAutoRequestAd itself.
        assertEquals("[cues]", heard.toString());
        // Five breaks give six points, sorted ascending and bounded by 0 and the 120000 ms
        // duration, so one of the breaks yields two points.
        assertEquals(Arrays.asList(0L, 30000L, 50000L, 70000L, 100000L, 120000L), ad.getCuePoints());
    }

    @Test
    public void aPreRollPlaysInTheContainerOpensItsClickAndIsNotPlayedAgain() throws Exception {
        writeAds(true, "[{\"cueType\": 1}]", "[{\"title\": \"Pre\", \"clickUrl\": \"http://127.0.0.1/pre\", \"duration\": 5000}]");
        InStreamAd ad = start();
        // The pre-roll at cue 0 is loaded by start alone, which gives a total of one ad.
        assertEquals(1, ad.getTotalAdNum());

        ad.play();
        idle(0);
        TextView view = (TextView) container.getChildAt(0);
        assertEquals("Pre", view.getText().toString());
        assertEquals(1, ad.getCurrentAdNum());
        // Clicking the ad view starts an activity with the click URL as its data and adds click to
        // heard.
        view.performClick();
        assertEquals("http://127.0.0.1/pre", shadowOf(activity).getNextStartedActivity().getDataString());

        // After the ad's 5000 ms duration the view is gone. Two seconds later the total is -1, so
        // the played pre-roll is not loaded again.
        idle(5000);
        assertEquals(0, container.getChildCount());
        idle(2000);
        assertEquals(-1, ad.getTotalAdNum());
        // For an ad that runs to its end, display, click and dismissed each occur once, with no
        // skipped.
        assertEquals("[cues, display, click, dismissed]", heard.toString());
    }

    @Test
    public void aMidRollIsPreparedAheadAndRequestedWithItsTargetingOnceItsCueIsPassed() throws Exception {
        writeAds(true, "[{\"cueType\": 3, \"midParams\": [60000]}]",
                "[{\"title\": \"Pre\", \"cuePoint\": \"PREROLL\"}, {\"title\": \"Mid\", \"cuePoint\": \"MIDROLL\"}]");
        // Fifteen seconds before the 60000 cue nothing is loaded, so the total is -1.
        position = 45000;
        InStreamAd ad = start();
        assertEquals(-1, ad.getTotalAdNum());

        // The position is now 300 ms past the cue, and 500 ms of clock is enough for polling to
        // notice and load the ad.
        position = 60300;
        idle(500);
        assertEquals(1, ad.getTotalAdNum());
        ad.play();
        // play shows the ad without an idle and picks the MIDROLL-tagged ad over the PREROLL one.
        assertEquals("Mid", ((TextView) container.getChildAt(0)).getText().toString());
    }

    @Test
    public void aPlayBeforeTheBreaksAdLoadedLeavesItToPlayOnceItLoads() throws Exception {
        writeAds(true, "[{\"cueType\": 3, \"midParams\": [60000]}]", "[{\"title\": \"Mid\"}]");
        position = 45000;
        InStreamAd ad = start();
        // A play before the break's ad has loaded shows nothing. The later play, after loading,
        // shows the ad.
        ad.play();
        position = 60300;
        idle(500);
        ad.play();
        assertEquals("Mid", ((TextView) container.getChildAt(0)).getText().toString());
    }

    @Test
    public void theDismissViewOfAFirstTypeBreakShowsBesideTheAdAndSkipsIt() throws Exception {
        writeAds(true, "[{\"type\": 1, \"cueType\": 1}]", "[{\"title\": \"Pre\"}]");
        View skip = new View(activity);
        InStreamAd ad = create(true);
        // The view is registered before requesting starts.
        ad.registerViewForDismiss(skip);
        ad.startAutoRequestAd();
        idle(0);
        ad.play();
        idle(0);
        // The dismiss view is added after the ad view, as the container's second child.
        assertEquals(2, container.getChildCount());
        assertEquals(skip, container.getChildAt(1));

        // A click on it removes both views and reports skipped, not dismissed.
        skip.performClick();
        assertEquals(0, container.getChildCount());
        assertEquals("[cues, display, skipped]", heard.toString());
    }

    @Test
    public void pollingStopsWhileTheActivityIsPausedAndRestartsOnResume() throws Exception {
        writeAds(true, "[{\"cueType\": 3, \"midParams\": [60000]}]", "[{\"title\": \"Mid\"}]");
        position = 10000;
        InStreamAd ad = start();
        // While the activity is paused, two seconds past the cue load nothing, so the total stays
        // -1.
        controller.pause();
        position = 60300;
        idle(2000);
        assertEquals(-1, ad.getTotalAdNum());

        controller.resume();
        // idle(0) moves no clock, so the load on resume comes from a check made right away, not
        // after a polling interval.
        idle(0);
        assertEquals(1, ad.getTotalAdNum());
    }

    @Test
    public void aMissingProviderNoAdBreaksAndAdsNotServingEachReportTheirError() throws Exception {
        writeAds(true, "[]", "[]");
        // With no provider, the parameter error 110 is reported at once, before any idle.
        create(false).startAutoRequestAd();
        assertEquals("[AdError 110: Request AD(p1), Parameter error]", heard.toString());
        heard.clear();

        // Empty ad breaks make the config count as not ready, which gives error 102.
        start();
        assertEquals("[AdError 102: Request AD(p1), Config not ready]", heard.toString());
        heard.clear();

        // The file is rewritten with serving false. After two seconds error 107 is reported and no
        // ad is counted.
        writeAds(false, "[{\"cueType\": 1}]", "[{\"title\": \"Pre\"}]");
        InStreamAd ad = start();
        idle(2000);
        assertEquals("[AdError 107: Request AD(p1), Ad Not Serving Error]", heard.toString());
        assertEquals(-1, ad.getTotalAdNum());
    }

    @Test
    public void aCueWithNoAdOrAPlayWithoutOneReportsARenderErrorAndResumesTheContent() throws Exception {
        // The only ad is tagged MIDROLL, so the cue at 0 has none to show.
        writeAds(true, "[{\"cueType\": 1}]", "[{\"title\": \"Mid only\", \"cuePoint\": \"MIDROLL\"}]");
        InStreamAd ad = start();
        idle(2000);
        // The failed cue reports render error 111 and asks for content to resume at 120000, the
        // duration, although the position is 0.
        assertEquals("[cues, AdError 111: Request AD(p1), AD render error, resume 120000]", heard.toString());
        heard.clear();

        ad.play();
        // A play with no ad loaded reports the same error at once and asks for content to resume
        // at 0, leaving the container empty.
        assertEquals("[AdError 111: Request AD(p1), AD render error, resume 0]", heard.toString());
        assertEquals(0, container.getChildCount());
    }
}
