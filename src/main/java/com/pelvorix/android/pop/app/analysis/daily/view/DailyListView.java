/*
 * Vertical list of item views for the daily report, one per item, each tagged with its item.
 * selectedId holds the index of the selected item, 0 at first. A click on a different item moves
 * the selection highlight and notifies the listener.
 */
package com.pelvorix.android.pop.app.analysis.daily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.taboola.DailyItem;

import java.util.List;

public class DailyListView extends LinearLayout implements View.OnClickListener {
	private OnItemClickListener itemClickListener;
	private int selectedId;

	public DailyListView(Context context) {
		this(context, null);
	}

	public DailyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.selectedId = 0;
		initView();
	}

	private void initView() {
		setOrientation(VERTICAL);
	}

	private void handleItemClick(View view) {
		DailyItem item = (DailyItem) view.getTag();
		// Clicking the already selected item does nothing; otherwise the previous view is looked
		// up by its index id and deselected.
		if (item.index != selectedId) {
			DailyItemView curView = findViewById(selectedId);
			curView.deselect();
			DailyItemView itemView = (DailyItemView) view;
			itemView.select();
			selectedId = item.index;
			if (itemClickListener != null) {
				itemClickListener.onItemClick(item);
			}
		}
	}

	public void setItems(List<DailyItem> items) {
		// New views are appended after any already present; a null list adds nothing.
		if (items != null) {
			for (DailyItem item : items) {
				DailyItemView itemView = new DailyItemView(getContext());
				itemView.bind(item);
				itemView.setOnClickListener(this);
				// Each item view uses its item index as view id so it can be found again on selection change.
				itemView.setId(item.index);
				itemView.setTag(item);
				// The item whose index equals selectedId, 0 at first, starts selected.
				if (item.index == selectedId) {
					itemView.select();
				}
				addView(itemView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		handleItemClick(v);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(DailyItem item);
	}
}
