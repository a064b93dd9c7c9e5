/*
 * Central entry point for the daily storage report. A lazily created single instance owns a loader
 * that pages register listeners with and later cancel, plus a preference counter for CMS-driven
 * status. It starts the report screens through intents, stores the enabled and setting-clicked
 * flags in app settings, and sends status events through the statistics manager. getDayOfWeekIndex
 * is static, and the report page uses it to pick its header.
 */
package com.pelvorix.android.pop.app.analysis.daily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.ad.AdManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.PrefCounter;

import app.taboola.DailyLoader;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class DailyReportManager {
	private static DailyReportManager instance;
	private DailyLoader loader;
	/**
	 * Counter stored under "daily_cms_status"; setCmsEnabled reports a status event only while its
	 * count is below 1.
	 */
	private PrefCounter cmsStatus;

	private DailyReportManager() {
		loader = new DailyLoader();
		cmsStatus = new PrefCounter("daily_cms_status");
	}

	/**
	 * Set by setReportKey and returned as is by getReportKey; it stays null until setReportKey is
	 * called.
	 */
	private String reportKey;

	// Maps the calendar day of week to 0 (Monday) .. 6 (Sunday).
	public static int getDayOfWeekIndex(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs 1..7 from Sunday, so subtracting 1 gives 0..6. The table moves Sunday
		// to the end.
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// Keeps the table index non-negative. For example, Sunday gives 1 - 1 = 0, which the table
		// maps to 6, and Monday gives 1, which maps to 0.
		if (weekDay < 0) {
			weekDay = 0;
		}
		int[] array = new int[]{6, 0, 1, 2, 3, 4, 5};
		return array[weekDay];
	}

	public static DailyReportManager getInstance() {
		if (instance == null) {
			synchronized (DailyReportManager.class) {
				if (instance == null) {
					instance = new DailyReportManager();
				}
			}
		}
		return instance;
	}

	/**
	 * A null key sends nothing. Otherwise the key goes out as the "eventValue" of one event, and
	 * any exception while building or sending it is only printed.
	 */
	public static void reportStatus(String key) {
		if (key != null) {
			try {
				JSONObject event = new JSONObject();
				event.put("eventValue", key);
				StatisticsManager.getInstance().reportEvent("storagedailyrepory_status", event);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reopens the explorer activity with the analysis action, clearing the activities above it,
	 * then finishes the calling activity.
	 */
	public void openFromActivity(Activity activity) {
		Intent intent = new Intent(activity, FileExplorerActivity.class);
		intent.setAction("com.pelvorix.android.pop.app.analysis.AnalysisSceneDialog");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	public void openDailyReport(Context context) {
		// Preloads the same ad id that the report page later passes to its ad view.
		AdManager.getInstance().preloadAd(137068, 1);
		Intent intent;
		// An application context has no task to join, so the explorer is started in a new task
		// with the report action; any other context opens the report page directly.
		if (context instanceof FexApplication) {
			intent = new Intent(context, FileExplorerActivity.class);
			intent.setAction("show_disk_daily_report");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent = new Intent(context, NewFileDailyActivity.class);
		}
		context.startActivity(intent);
	}

	/**
	 * Each call starts a load on the shared loader with the given listener; release cancels it.
	 */
	public void registerListener(DailyLoader.LoadListener listener) {
		loader.load(listener);
	}

	public void setReportKey(String year, String week) {
		// Wraps both parts in brackets, e.g. year "y" and week "12" give "(y-12)".
		reportKey = "(" + year + "-" + week + ")";
	}

	/**
	 * Unlike setCmsEnabled, this also marks the setting as clicked and reports a status on every
	 * call.
	 */
	public void setReportEnabled(boolean enabled) {
		AppSettings.getInstance().putBoolean("key_newfile_daily_report_enabled", enabled);
		AppSettings.getInstance().putBoolean("key_newfile_daily_report_setting_clicked", true);
		if (enabled) {
			reportStatus("setting_open");
		} else {
			reportStatus("setting_close");
		}
	}

	public void release() {
		loader.cancel();
	}

	public void openFromOther(Context context) {
		Intent intent = new Intent(context, NewFileDailyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public void setCmsEnabled(boolean enabled) {
		// Writes the same flag as setReportEnabled, so whichever runs last decides what
		// isReportEnabled returns.
		AppSettings.getInstance().putBoolean("key_newfile_daily_report_enabled", enabled);
		// The counter is incremented before reporting, and a status is sent only while the stored
		// count is still below 1.
		if (cmsStatus.getCount() < 1) {
			cmsStatus.increment();
			if (!enabled) {
				reportStatus("cms_close");
			} else {
				reportStatus("cms_open");
			}
		}
	}

	public boolean isReportEnabled() {
		// Both flags read false until they are written.
		return AppSettings.getInstance().getBoolean("key_newfile_daily_report_enabled", false);
	}

	public boolean isSettingClicked() {
		return AppSettings.getInstance().getBoolean("key_newfile_daily_report_setting_clicked", false);
	}

	public String getReportKey() {
		return reportKey;
	}
}
