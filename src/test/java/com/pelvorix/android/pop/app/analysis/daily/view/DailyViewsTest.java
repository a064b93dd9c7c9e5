/*
 * Robolectric tests for the report's custom views, built directly on the application context.
 * DailyListView keeps one row selected and reports row taps, while DailyChartView draws wedges
 * sized from its data and measures itself square under size caps. DailyAdView loads ad 137068 from
 * a JSON file named by the ads.file property and lays itself out by ad type. loadAd sets that
 * property only while the view is created and the looper drained, then clears it in finally so
 * later tests never see the file.
 */
package com.pelvorix.android.pop.app.analysis.daily.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdChoicesView;
import com.pelvorix.android.pop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import app.taboola.DailyItem;

@RunWith(RobolectricTestRunner.class)
public class DailyViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static DailyItem item(int index, String title) {
        DailyItem item = new DailyItem();
        item.index = index;
        item.title = title;
        // count is index + 1, so each item has a non-zero count that differs from the others.
        item.count = index + 1;
        return item;
    }

    @Test
    public void listKeepsOneItemSelectedAndTellsTheListener() {
        DailyListView list = new DailyListView(context);
        List<DailyItem> items = new ArrayList<>();
        items.add(item(0, "Images"));
        items.add(item(1, "Videos"));
        items.add(item(2, "Apps"));
        list.setItems(items);
        final List<Integer> clicked = new ArrayList<>();
        list.setOnItemClickListener(new DailyListView.OnItemClickListener() {
            @Override
            public void onItemClick(DailyItem item) {
                clicked.add(item.index);
            }
        });
        assertEquals(3, list.getChildCount());
        // setItems makes one child per item and selects the first row by default.
        assertTrue(list.getChildAt(0).isSelected());

        // Tapping another row moves the selection and tells the listener once with that row's
        // index.
        list.getChildAt(2).performClick();
        assertFalse(list.getChildAt(0).isSelected());
        assertTrue(list.getChildAt(2).isSelected());
        // The selected item again: nothing changes and the listener is not told.
        list.getChildAt(2).performClick();
        assertEquals("[2]", clicked.toString());
    }

    @Test
    public void chartSelectsOnlyIndexesItHasAndStaysSquareWithinItsCaps() {
        DailyChartView chart = new DailyChartView(context);
        // The values 60 and 40 are given with index 1 selected. setSelectedIndex(5) is past the
        // end and must be ignored, leaving index 1 selected.
        chart.setData(new float[]{60, 40}, 1);
        chart.setSelectedIndex(5);
        int width = context.getResources().getDimensionPixelSize(R.dimen.storage_daily_chart_width);
        // AT_MOST at ten times the chart dimension leaves room, so the view caps itself at twice
        // the dimension in both width and height. setMaxSize then lowers the cap to half the
        // dimension.
        int wide = View.MeasureSpec.makeMeasureSpec(10 * width, View.MeasureSpec.AT_MOST);
        chart.measure(wide, wide);
        assertEquals(2 * width, chart.getMeasuredWidth());
        assertEquals(2 * width, chart.getMeasuredHeight());
        chart.setMaxSize(width / 2);
        chart.measure(wide, wide);
        assertEquals(width / 2, chart.getMeasuredWidth());

        chart.layout(0, 0, width, width);
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // Each wedge is a fill and an outline; the selected one, the second, is drawn full size.
        ShadowCanvas shadow = shadowOf(canvas);
        assertEquals(4, shadow.getArcPaintHistoryCount());
        // 60 of 100 is 216 degrees and 40 of 100 is 144 degrees. Arcs 0 and 1 are the first wedge,
        // 2 and 3 the second, so arc 3 belongs to the selected wedge; it has a wider oval, and its
        // share, 40, is the text drawn.
        assertEquals(216f, shadow.getDrawnArc(0).sweepAngle, 0.01f);
        assertEquals(144f, shadow.getDrawnArc(3).sweepAngle, 0.01f);
        assertTrue(shadow.getDrawnArc(3).oval.width() > shadow.getDrawnArc(0).oval.width());
        assertEquals("40", shadow.getDrawnTextEvent(0).text);
    }

    private DailyAdView loadAd(String ad) throws Exception {
        File file = new File(context.getFilesDir(), "test-ads.json");
        try (FileWriter out = new FileWriter(file)) {
            out.write("{\"137068\": [" + ad + "]}");
        }
        // The property is read while the view is created and during the looper idle, so both
        // happen inside the try, before finally clears it.
        System.setProperty("ads.file", file.getAbsolutePath());
        try {
            DailyAdView view = new DailyAdView(context);
            view.setAdId(137068);
            shadowOf(Looper.getMainLooper()).idle();
            return view;
        } finally {
            System.clearProperty("ads.file");
        }
    }

    @Test
    public void facebookAdGetsAdChoicesAndOnlyItsButtonAndCoverTakeClicks() throws Exception {
        // Ad with channelType 2 and an adChoicesUrl: the holder's last child must wrap an
        // AdChoicesView and the cover must show. Clicks must reach only the call-to-action button
        // and the cover, not the whole holder.
        DailyAdView view = loadAd("{\"title\": \"FB\", \"channelType\": 2, \"imageUrl\": \"file:///nowhere.png\", "
                + "\"adChoicesUrl\": \"http://127.0.0.1/choices\", \"clickUrl\": \"http://127.0.0.1/ad\"}");
        assertEquals(View.VISIBLE, view.getVisibility());
        ViewGroup holder = view.findViewById(R.id.view_holder);
        View adChoices = ((ViewGroup) holder.getChildAt(holder.getChildCount() - 1)).getChildAt(0);
        assertTrue(adChoices instanceof AdChoicesView);
        assertEquals(View.VISIBLE, view.findViewById(R.id.cover_image).getVisibility());
        assertFalse(holder.hasOnClickListeners());
        assertTrue(view.findViewById(R.id.call_to_action_button).hasOnClickListeners());
        assertTrue(view.findViewById(R.id.cover_image).hasOnClickListeners());
    }

    @Test
    public void videoAdShowsTheMediaViewInsteadOfTheCover() throws Exception {
        // A video install ad must show native_ad_media in place of the cover, and its whole holder
        // takes clicks.
        DailyAdView view = loadAd("{\"title\": \"Video\", \"format\": \"install\", \"video\": true, "
                + "\"imageUrl\": \"file:///nowhere.png\"}");
        assertEquals(View.VISIBLE, view.findViewById(R.id.native_ad_media).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.cover_image).getVisibility());
        assertTrue(view.findViewById(R.id.view_holder).hasOnClickListeners());
    }
}
