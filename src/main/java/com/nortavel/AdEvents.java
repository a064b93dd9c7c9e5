/*
 * Both methods report one statistics event whose value is the position as a decimal string; the
 * context argument is not used.
 */
package com.nortavel;

import android.content.Context;

import com.pelvorix.android.statistics.StatisticsManager;

/** Counts the clicks and opens of the ads of a position. */
public class AdEvents {
	public static void trackClick(Context context, int position) {
		StatisticsManager.getInstance().reportEvent("ad_click", String.valueOf(position));
	}

	public static void reportOpen(Context context, int position) {
		StatisticsManager.getInstance().reportEvent("ad_open", String.valueOf(position));
	}
}
