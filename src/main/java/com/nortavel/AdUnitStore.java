/*
 * Maps a position to an ad unit id using the position's decimal string as the preference key; get
 * returns a new wrapper each time.
 */
package com.nortavel;

import android.content.Context;
import android.content.SharedPreferences;

/** The AdMob ad unit id of each ad position, kept in the preferences file "ad_units". */
public class AdUnitStore {
	private final SharedPreferences prefs;

	private AdUnitStore(Context context) {
		prefs = context.getSharedPreferences("ad_units", Context.MODE_PRIVATE);
	}

	public static AdUnitStore get(Context context) {
		return new AdUnitStore(context);
	}

	public String getAdUnitId(int position) {
		// Null when no unit id was ever stored for the position.
		return prefs.getString(String.valueOf(position), null);
	}

	public void setAdUnitId(int position, String adUnitId) {
		prefs.edit().putString(String.valueOf(position), adUnitId).apply();
	}
}
