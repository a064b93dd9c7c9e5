/*
 * Each public method builds a JSON object holding the position plus one or two named fields and
 * reports it under its own event key.
 */
package com.nortavel;

import android.content.Context;

import com.pelvorix.android.statistics.StatisticsManager;

import org.json.JSONException;
import org.json.JSONObject;

/** Reports ad loads, fills and clicks of a position to the statistics. */
public class AdImpressionReporter {
	public static void reportClick(Context context, String headline, String imageUrl, int position) {
		report("ad_click_report", position, "headline", headline, "image", imageUrl);
	}

	public static void reportLoad(Context context, int position, int code, long elapsedMs) {
		report("ad_load", position, "code", code, "elapsed", elapsedMs);
	}

	public static void reportFill(Context context, String format, int position) {
		// A fill has only one field, so the second key and value are passed as null and left out.
		report("ad_fill", position, "format", format, null, null);
	}

	private static void report(String key, int position, String k1, Object v1, String k2, Object v2) {
		JSONObject value = new JSONObject();
		try {
			value.put("position", position);
			value.put(k1, v1);
			if (k2 != null) {
				value.put(k2, v2);
			}
		} catch (JSONException e) {
			// If a put fails, nothing at all is reported for that event.
			return;
		}
		StatisticsManager.getInstance().reportEvent(key, value);
	}
}
