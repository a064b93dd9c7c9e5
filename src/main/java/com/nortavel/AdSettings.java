/*
 * Each call to get builds a new wrapper over the same preferences file; values are read live, with
 * built-in defaults when a key is absent.
 */
package com.nortavel;

import android.content.Context;
import android.content.SharedPreferences;

/** The ad settings, kept in the preferences file "ad_settings". */
public class AdSettings {
	private final SharedPreferences prefs;

	private AdSettings(Context context) {
		prefs = context.getSharedPreferences("ad_settings", Context.MODE_PRIVATE);
	}

	public static AdSettings get(Context context) {
		return new AdSettings(context);
	}

	public boolean isClickReportEnabled() {
		return prefs.getBoolean("click_report", true);
	}

	public String getContentUrl(int position) {
		return prefs.getString("content_url_" + position, null);
	}

	public boolean isAutoLoad() {
		return prefs.getBoolean("auto_load", false);
	}

	public long getTimeoutMs(int position) {
		// Per-position key, e.g. timeout_3 for position 3; without it the default is 10000 ms,
		// that is 10 seconds.
		return prefs.getLong("timeout_" + position, 10000);
	}
}
