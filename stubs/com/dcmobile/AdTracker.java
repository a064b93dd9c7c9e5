/*
 * Stand-in for the ad platform's tracker (com.dcmobile): impressions and clicks of a placement go to
 * the log, as no ad server is reached. Not the real ad SDK.
 */
package com.dcmobile;

import android.content.Context;
import android.util.Log;

public class AdTracker {
    private static final String TAG = "AdTracker";

    public static void reportImpression(Context context, int sid) {
        Log.i(TAG, "impression sid=" + sid);
    }

    public static void reportClick(Context context, int sid) {
        Log.i(TAG, "click sid=" + sid);
    }
}
