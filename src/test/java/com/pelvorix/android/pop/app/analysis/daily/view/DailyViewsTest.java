package com.pelvorix.android.pop.app.analysis.daily.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelvorix.android.pop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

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
        assertTrue(list.getChildAt(0).isSelected());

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
        chart.setData(new float[]{60, 40}, 1);
        chart.setSelectedIndex(5);
        int width = context.getResources().getDimensionPixelSize(R.dimen.storage_daily_chart_width);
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
        assertEquals(216f, shadow.getDrawnArc(0).sweepAngle, 0.01f);
        assertEquals(144f, shadow.getDrawnArc(3).sweepAngle, 0.01f);
        assertTrue(shadow.getDrawnArc(3).oval.width() > shadow.getDrawnArc(0).oval.width());
        assertEquals("40", shadow.getDrawnTextEvent(0).text);
    }
}
