/*
 * Shows the daily storage report page. onCreate inflates the layout, binds the views, then
 * registers a listener with the shared manager's loader. A spinner shows while loading; when the
 * report arrives, the listener fills the item list, the ring chart and the summary, hides the
 * spinner and gives the ad view its id, which starts the ad load. List clicks select the chart
 * segment with the same index, and the loader is cancelled both on back press and on destroy.
 */
package com.pelvorix.android.pop.app.analysis.daily;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.daily.view.DailyAdView;
import com.pelvorix.android.pop.app.analysis.daily.view.DailyChartView;
import com.pelvorix.android.pop.app.analysis.daily.view.DailyListView;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.LogUtil;

import app.taboola.DailyItem;
import app.taboola.DailyLoader;
import app.taboola.DailyReport;

import java.util.Date;
import java.util.List;

public class NewFileDailyActivity extends BaseActivity implements DailyListView.OnItemClickListener {
	private DailyListView listView;
	private ProgressBar progressBar;
	private TextView summaryText;
	private TextView detailButton;
	private DailyAdView adView;
	private View chartContainer;
	private DailyChartView chartView;
	private RelativeLayout headerLayout;

	private void initViews() {
		listView = findViewById(R.id.storage_daily_report_list_view);
		progressBar = findViewById(R.id.main_progress_bar);
		summaryText = findViewById(R.id.summary_text_view);
		// The summary stays empty until a report is bound.
		summaryText.setText("");
		detailButton = findViewById(R.id.show_detail_text_view);
		// Reports the analyze event, then hands off to the manager, which reopens the explorer and
		// finishes this page.
		detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsManager.getInstance().reportEvent("storagedailyrepory_page_anlyze");
				DailyReportManager.getInstance().openFromActivity(NewFileDailyActivity.this);
			}
		});
		adView = findViewById(R.id.storage_daily_report_ad_view);
		chartContainer = findViewById(R.id.chart_container);
		// Stays invisible, while still taking layout space, until bindChart shows it.
		chartContainer.setVisibility(View.INVISIBLE);
		chartView = findViewById(R.id.view_chart_view);
		headerLayout = findViewById(R.id.main_header_linear_layout);
	}

	private void bindReport(DailyReport report) {
		showList(report.getItems());
		bindChart(report);
		bindSummary(report);
	}

	private void showList(List<DailyItem> list) {
		// A null or empty list hides the list view instead of showing an empty block.
		if (list != null && !list.isEmpty()) {
			listView.setVisibility(View.VISIBLE);
			listView.setItems(list);
			// This page becomes the click listener so a selection change can move the chart
			// highlight.
			listView.setOnItemClickListener(this);
		} else {
			listView.setVisibility(View.GONE);
		}
	}

	private void loadData() {
		DailyReportManager.getInstance().registerListener(new DailyLoader.LoadListener() {
			@Override
			public void onLoadStart() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadFinished(DailyReport dailyReport) {
				// The ad id is set only after the report is bound, so the ad load starts after the
				// data arrives.
				bindReport(dailyReport);
				progressBar.setVisibility(View.GONE);
				adView.setAdId(137068);
			}
		});
		// Runs right after registering, without waiting for the load, and picks the header from
		// today's weekday.
		updateHeaderBackground();
	}

	private void bindChart(DailyReport dailyReport) {
		chartContainer.setVisibility(View.VISIBLE);
		// setMaxSize(0) leaves the chart without a max size, so only its own measure limit
		// applies; without data it is capped to the chart width dimension.
		if (dailyReport.hasData) {
			chartView.setMaxSize(0);
		} else {
			chartView.setMaxSizeRes(R.dimen.storage_daily_chart_width);
		}
		// Starts with segment 0 selected, matching the list view, whose initial selection is also
		// index 0.
		chartView.setData(dailyReport.percentages, 0);
	}

	private void updateHeaderBackground() {
		// Index 0 is Monday and 6 is Sunday, as returned by getDayOfWeekIndex.
		switch (DailyReportManager.getDayOfWeekIndex(new Date())) {
			case 0:
				headerLayout.setBackgroundResource(R.drawable.storage_daily_monday_bg);
				break;
			case 1:
				headerLayout.setBackgroundResource(R.drawable.storage_daily_tuesday_bg);
				break;
			case 2:
				headerLayout.setBackgroundResource(R.drawable.storage_daily_wednesday_bg);
				break;
			case 3:
				headerLayout.setBackgroundResource(R.drawable.storage_daily_thursday_bg);
				break;
			case 4:
				headerLayout.setBackgroundResource(R.drawable.storage_daily_friday_bg);
				break;
			case 5:
				headerLayout.setBackgroundResource(R.drawable.storage_daily_saturday_bg);
				break;
			case 6:
				headerLayout.setBackgroundResource(R.drawable.storage_daily_sunday_bg);
				break;
		}
	}

	private void bindSummary(DailyReport dailyReport) {
		if (dailyReport.hasData) {
			// The highlight is wrapped in a font tag, formatted with the description into the
			// load-ok string, and parsed with Html.fromHtml so the highlight shows in its own
			// color.
			String str = "<font color='#f5d762'>" + dailyReport.getHighlightText() + "</font>";
			String summary = getString(R.string.storage_daily_title_load_ok, str, dailyReport.getDescriptionText());
			Spanned spanned = Html.fromHtml(summary);
			summaryText.setText(spanned);
		} else {
			summaryText.setText(R.string.storage_daily_title_load_fail);
		}
	}

	@Override
	public void onItemClick(DailyItem item) {
		LogUtil.debug("onItemClicked", "index = " + item.index);
		if (chartView != null) {
			// The item index doubles as the chart segment index, so list order and the percentages
			// array must line up.
			chartView.setSelectedIndex(item.index);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the parent's back handling; onDestroy calls release as well.
		DailyReportManager.getInstance().release();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_report_activity);
		initViews();
		loadData();
		StatisticsManager.getInstance().reportEvent("storagedailyrepory_page_show");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DailyReportManager.getInstance().release();
	}
}
