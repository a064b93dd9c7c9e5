/*
 * Inflates one daily report row into itself and fills it from a DailyItem. select and deselect
 * switch the selected state and the background together.
 */
package com.pelvorix.android.pop.app.analysis.daily.view;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

import app.taboola.DailyItem;

/** One row of the daily report: the kind of file, how many are new and their size. */
public class DailyItemView extends LinearLayout {
    private TextView titleText;
    private TextView detailText;

    public DailyItemView(Context context) {
        super(context);
        inflate(context, R.layout.daily_report_item, this);
        titleText = findViewById(R.id.daily_item_title);
        detailText = findViewById(R.id.daily_item_detail);
        // Calling deselect here gives every new row the normal background before it is bound.
        deselect();
    }

    public void bind(DailyItem item) {
        titleText.setText(item.title);
        // The count and a readable size fill the detail string; formatFileSize turns, for example,
        // 1536 bytes into about "1.5 kB", with units that depend on platform and locale.
        detailText.setText(getContext().getString(R.string.storage_daily_item_detail, item.count,
                Formatter.formatFileSize(getContext(), item.size)));
    }

    public void select() {
        setSelected(true);
        setBackgroundResource(R.color.storage_daily_item_selected);
    }

    public void deselect() {
        setSelected(false);
        setBackgroundResource(R.color.storage_daily_item_normal);
    }
}
