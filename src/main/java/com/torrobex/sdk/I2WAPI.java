/*
 * Static entry points that read the in-stream config and a placement's ads from the local ad file
 * each time they are called, with no caching. The config gates serving, test mode and the ad
 * breaks; findAd chooses the ad that DisplayAd.requestAd shows, and hasReadyAd runs the same
 * search in advance. It also hands out ad keys, sends request results to the statistics as JSON,
 * and forwards one Activity's pause and resume to a listener.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dcmobile.LocalAds;
import com.pelvorix.android.statistics.StatisticsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The in-stream ad service. Its config and ads are served by the local ad file (com.dcmobile.LocalAds):
 * the entry "in_stream_config" holds one object {"serving": true, "testMode": false,
 * "adBreaks": {"<placement>": [{"type": 1, "cueType": 1, "midParams": []}, ..]}}, and a placement's
 * ads are listed under the placement: [{"title": "..", "clickUrl": "..", "duration": 15000,
 * "cuePoint": "PREROLL|MIDROLL|POSTROLL", "extra": {..}}]. Without that entry the config is not ready.
 */
public class I2WAPI {
    /**
     * Process-wide and atomic, so concurrent callers get distinct keys 1, 2, 3 and so on.
     */
    private static final AtomicLong nextAdKey = new AtomicLong(1);

    private static JSONObject config(Context context) {
        // Only the first entry counts; further entries under the same name are ignored.
        List<JSONObject> list = LocalAds.read(context, "in_stream_config");
        return list.isEmpty() ? null : list.get(0);
    }

    public static boolean isConfigReady(Context context) {
        return config(context) != null;
    }

    public static boolean isAdServing(Context context) {
        JSONObject config = config(context);
        // A config without "serving" counts as serving, but a missing config never does.
        return config != null && config.optBoolean("serving", true);
    }

    public static boolean isTestMode(Context context) {
        JSONObject config = config(context);
        return config != null && config.optBoolean("testMode", false);
    }

    public static long createAdKey(Context context) {
        return nextAdKey.getAndIncrement();
    }

    /**
     * Never returns null: a missing config, a missing placement or a null placement all give an
     * empty list, and entries that are not objects are skipped.
     */
    public static List<CEAdBreak> getAdBreaks(Context context, String placement) {
        List<CEAdBreak> adBreaks = new ArrayList<>();
        JSONObject config = config(context);
        JSONObject all = config != null ? config.optJSONObject("adBreaks") : null;
        JSONArray list = all != null && placement != null ? all.optJSONArray(placement) : null;
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject adBreak = list.optJSONObject(i);
            if (adBreak != null) {
                adBreaks.add(new CEAdBreak(adBreak));
            }
        }
        return adBreaks;
    }

    public static boolean hasReadyAd(Context context, RequestInfo requestInfo) {
        // Runs the same search as DisplayAd.requestAd, so true means a request with the same info
        // finds an ad while the file stays unchanged.
        return findAd(context, requestInfo) != null;
    }

    /** The first ad of the placement whose cue point, if it names one, the request targets. */
    static JSONObject findAd(Context context, RequestInfo requestInfo) {
        if (requestInfo.getPlacement() == null) {
            return null;
        }
        CETargeting cuePoint = requestInfo.getTargeting().get("CE_CUE_POINT");
        for (JSONObject ad : LocalAds.read(context, requestInfo.getPlacement())) {
            // An ad without "cuePoint" always qualifies. For example, a request targeting
            // "MIDROLL" over ads tagged PREROLL and then MIDROLL returns the second; with no
            // targeting it returns the first ad.
            if (cuePoint == null || !ad.has("cuePoint") || cuePoint.matches(ad.optString("cuePoint"))) {
                return ad;
            }
        }
        return null;
    }

    /** Reports an in-stream request's result (code 1: the cue points are set up) to the statistics. */
    public static void reportInStreamRequest(Context context, String placement, long duration, long adKey, int code, RequestInfo requestInfo) {
        JSONObject value = new JSONObject();
        try {
            value.put("placement", placement);
            value.put("duration", duration);
            value.put("adKey", adKey);
            value.put("code", code);
            // -1 when there is no request info, the same as an unset RequestInfo.
            value.put("cuePointTime", requestInfo != null ? requestInfo.getCuePointTime() : -1);
        } catch (JSONException e) {
            // If any put fails, no event is sent.
            return;
        }
        StatisticsManager.getInstance().reportEvent("instream_request", value);
    }

    /** Tells the listener when the Activity that the context is pauses and resumes, until it is destroyed. */
    public static void registerActivityStatusListener(Context context, final ActivityStatusListener listener) {
        // Only an Activity context gets callbacks; for any other context the listener is never
        // called.
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityPaused(Activity a) {
                // Compared by identity, so other activities of the app pausing or resuming are not
                // forwarded.
                if (a == activity) {
                    listener.onActivityPause();
                }
            }

            public void onActivityResumed(Activity a) {
                if (a == activity) {
                    listener.onActivityResume();
                }
            }

            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    // Unregisters when that Activity is destroyed, so the callback stops holding
                    // it and the listener.
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            public void onActivityCreated(Activity a, Bundle state) {
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle state) {
            }
        });
    }
}
