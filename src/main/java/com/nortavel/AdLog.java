/*
 * A thin wrapper that writes every message at debug level through android.util.Log.
 */
package com.nortavel;

import android.util.Log;

public class AdLog {
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
