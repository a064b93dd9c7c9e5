/*
 * Robolectric tests for the daily new-file report. DailyReportManager opens the report screen,
 * preloads its ad and stores the on/off settings, while NewFileDailyActivity loads today's files
 * asynchronously and shows a summary, a per-kind list, a chart and an ad card. Ads come from a
 * JSON file whose path the tests put in the ads.file system property, keyed by ad id 137068. setUp
 * and tearDown clear that property, and tearDown releases the singleton manager, so no test sees
 * another's ads or state.
 */
package com.pelvorix.android.pop.app.analysis.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dcmobile.a;
import com.dcmobile.e;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.ad.AdManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.taboola.DailyLoader;
import app.taboola.DailyReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {
    /**
     * Header backgrounds in index order from Monday (0) to Sunday (6), the same order
     * getDayOfWeekIndex returns.
     */
    private static final int[] DAY_BACKGROUNDS = {R.drawable.storage_daily_monday_bg, R.drawable.storage_daily_tuesday_bg,
            R.drawable.storage_daily_wednesday_bg, R.drawable.storage_daily_thursday_bg, R.drawable.storage_daily_friday_bg,
            R.drawable.storage_daily_saturday_bg, R.drawable.storage_daily_sunday_bg};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        System.clearProperty("ads.file");
    }

    @After
    public void tearDown() {
        System.clearProperty("ads.file");
        DailyReportManager.getInstance().release();
    }

    private void writeAds(String ads) throws Exception {
        File file = new File(app.getFilesDir(), "test-ads.json");
        try (FileWriter out = new FileWriter(file)) {
            // The file maps ad id 137068 to a JSON array made of the given ad objects.
            out.write("{\"137068\": [" + ads + "]}");
        }
        System.setProperty("ads.file", file.getAbsolutePath());
    }

    private static void writeFile(String path, int bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Files are zero-filled with exactly the given byte count, so the sizes in the summary
            // are plain sums: four 10-byte files give 40 B.
            out.write(new byte[bytes]);
        }
    }

    /** Starts the report screen and runs the main looper until its report is shown. */
    private NewFileDailyActivity startReport() throws Exception {
        ActivityController<NewFileDailyActivity> controller = Robolectric.buildActivity(NewFileDailyActivity.class).setup();
        View progress = controller.get().findViewById(R.id.main_progress_bar);
        // Waits at most 500 × 10 ms, about five seconds, draining the looper on each pass so the
        // load's result can post back. If the bar never hides, the activity is returned anyway and
        // the test's asserts fail.
        for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller.get();
    }

    private static int countEvents(String event) {
        int count = 0;
        for (String reported : StatisticsManager.getInstance().getEvents()) {
            if (reported.equals(event)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void openDailyReportOpensTheScreenAndPreloadsItsAd() throws Exception {
        writeAds("{\"title\": \"Preloaded\"}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // From an Activity context, the manager starts the report screen directly.
        DailyReportManager.getInstance().openDailyReport(activity);
        assertEquals(NewFileDailyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // From the application context, it instead starts FileExplorerActivity in a new task with
        // the action show_disk_daily_report, and that screen must forward to the report.
        DailyReportManager.getInstance().openDailyReport(app);
        Intent explorer = shadowOf(app).getNextStartedActivity();
        assertEquals(FileExplorerActivity.class.getName(), explorer.getComponent().getClassName());
        assertEquals("show_disk_daily_report", explorer.getAction());
        assertTrue((explorer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The main screen opens the report it was asked for.
        FileExplorerActivity main = Robolectric.buildActivity(FileExplorerActivity.class, explorer).setup().get();
        assertEquals(NewFileDailyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Both preloaded ads wait for the screen, even once the ad file is gone.
        shadowOf(Looper.getMainLooper()).idle();
        // The property is cleared only after the idle, so the two preloads must already hold their
        // ads. Of the three loads, the first two get "Preloaded" and the third gets no ad,
        // recorded as "none".
        System.clearProperty("ads.file");
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            AdManager.getInstance().loadAd(137068, null, new AdManager.AdLoadListener() {
                @Override
                public void onAdLoaded(e ad, Object tag, a error) {
                    titles.add(ad != null ? ad.h() : "none");
                }
            });
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Preloaded, Preloaded, none]", titles.toString());
    }

    @Test
    public void reportScreenShowsTodaysFilesAndTheAd() throws Exception {
        // Four 10-byte files of three kinds (two jpg, one apk, one bin) give three list rows and a
        // summary of 4 files taking 40 B.
        writeFile("DCIM/a.jpg", 10);
        writeFile("DCIM/b.jpg", 10);
        writeFile("Download/c.apk", 10);
        writeFile("Download/d.bin", 10);
        writeAds("{\"title\": \"Ad title\", \"description\": \"Ad body\", \"callToAction\": \"Install\", "
                + "\"clickUrl\": \"http://127.0.0.1/ad\"}");
        NewFileDailyActivity activity = startReport();

        ViewGroup list = activity.findViewById(R.id.storage_daily_report_list_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chart_container).getVisibility());
        assertEquals("4 new files today, taking 40 B",
                ((TextView) activity.findViewById(R.id.summary_text_view)).getText().toString());
        int today = DailyReportManager.getDayOfWeekIndex(new Date());
        Drawable header = activity.findViewById(R.id.main_header_linear_layout).getBackground();
        // The header background must be the one for today's weekday index.
        assertEquals(DAY_BACKGROUNDS[today], shadowOf(header).getCreatedFromResId());
        assertTrue(StatisticsManager.getInstance().getEvents().contains("storagedailyrepory_page_show"));

        // Tapping row 1 selects it and deselects row 0. The chart's first drawn text is then 25,
        // since 1 / 4 × 100 = 25.
        list.getChildAt(1).performClick();
        assertTrue(list.getChildAt(1).isSelected());
        assertFalse(list.getChildAt(0).isSelected());
        // The chart shows the tapped kind's share: the apk, one file of four.
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.view_chart_view).draw(canvas);
        assertEquals("25", shadowOf(canvas).getDrawnTextEvent(0).text);

        View ad = activity.findViewById(R.id.storage_daily_report_ad_view);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad title", ((TextView) ad.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Install", ((TextView) ad.findViewById(R.id.call_to_action_button)).getText().toString());
        // Clicks are counted before and after, because the shared event list may already hold this
        // event.
        int clicks = countEvents("storagedailyrepory_page_ad_click");
        ad.findViewById(R.id.view_holder).performClick();
        assertEquals(clicks + 1, countEvents("storagedailyrepory_page_ad_click"));

        // The detail link starts the analysis dialog by its action, finishes the report screen and
        // reports the analyze event.
        activity.findViewById(R.id.show_detail_text_view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.pelvorix.android.pop.app.analysis.AnalysisSceneDialog", next.getAction());
        assertTrue(activity.isFinishing());
        assertTrue(StatisticsManager.getInstance().getEvents().contains("storagedailyrepory_page_anlyze"));
    }

    @Test
    public void withNoNewFilesTheListHidesAndTheSummarySaysSo() throws Exception {
        NewFileDailyActivity activity = startReport();
        // With no files written, the list is GONE and the summary shows the
        // storage_daily_title_load_fail string.
        assertEquals(View.GONE, activity.findViewById(R.id.storage_daily_report_list_view).getVisibility());
        assertEquals(app.getString(R.string.storage_daily_title_load_fail),
                ((TextView) activity.findViewById(R.id.summary_text_view)).getText().toString());
        // No ad in the file: the card stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.storage_daily_report_ad_view).getVisibility());
    }

    @Test
    public void backAndDestroyCancelTheCurrentLoad() throws Exception {
        // One file gives the load some work. Back and then destroy must each cancel the load that
        // is running.
        writeFile("a.jpg", 1);
        ActivityController<NewFileDailyActivity> controller = Robolectric.buildActivity(NewFileDailyActivity.class).setup();
        final List<DailyReport> heard = new ArrayList<>();
        DailyLoader.LoadListener listener = new DailyLoader.LoadListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadFinished(DailyReport report) {
                heard.add(report);
            }
        };
        // The listener is registered before back and again before destroy, so each cancellation is
        // tested with a listener attached.
        DailyReportManager.getInstance().registerListener(listener);
        controller.get().onBackPressed();
        DailyReportManager.getInstance().registerListener(listener);
        controller.destroy();
        // The test polls for 100 × 10 ms; heard stays empty only if no report is delivered in that
        // time.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(heard.isEmpty());
    }

    @Test
    public void switchStoresTheSettingAndReportsItsStatus() {
        DailyReportManager manager = DailyReportManager.getInstance();
        // The report starts disabled. Turning it on also marks the setting as clicked and reports
        // setting_open; turning it off reports setting_close.
        assertFalse(manager.isReportEnabled());
        manager.setReportEnabled(true);
        assertTrue(manager.isReportEnabled());
        assertTrue(manager.isSettingClicked());
        assertTrue(StatisticsManager.getInstance().getEvents().contains("storagedailyrepory_status:{\"eventValue\":\"setting_open\"}"));
        manager.setReportEnabled(false);
        assertFalse(manager.isReportEnabled());
        assertTrue(StatisticsManager.getInstance().getEvents().contains("storagedailyrepory_status:{\"eventValue\":\"setting_close\"}"));

        // Counts are taken first because earlier calls may already have reported these events.
        // After one enable and one disable, cms_open must rise by one and cms_close by zero, while
        // isReportEnabled stays false.
        int open = countEvents("storagedailyrepory_status:{\"eventValue\":\"cms_open\"}");
        int close = countEvents("storagedailyrepory_status:{\"eventValue\":\"cms_close\"}");
        manager.setCmsEnabled(true);
        manager.setCmsEnabled(false);
        // The value is always stored; the status goes out only the first time.
        assertFalse(manager.isReportEnabled());
        assertEquals(open + 1, countEvents("storagedailyrepory_status:{\"eventValue\":\"cms_open\"}"));
        assertEquals(close, countEvents("storagedailyrepory_status:{\"eventValue\":\"cms_close\"}"));
    }

    @Test
    public void weekdayIndexRunsFromMondayToSunday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.JUNE, 2);
        // The first date set is a Sunday and maps to 6, and the next day is a Monday and maps to
        // 0. So the index counts from Monday, unlike Calendar.DAY_OF_WEEK, which starts at Sunday
        // = 1.
        assertEquals(6, DailyReportManager.getDayOfWeekIndex(calendar.getTime()));
        calendar.set(2024, Calendar.JUNE, 3);
        assertEquals(0, DailyReportManager.getDayOfWeekIndex(calendar.getTime()));
    }
}
