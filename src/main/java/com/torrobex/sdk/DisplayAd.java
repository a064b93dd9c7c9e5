/*
 * Shows one ad from the local file as a clickable text view and times its play on the main thread.
 * Calls go in this order: setInStreamListener and setAdSize, then requestAd, which ends in onLoad
 * or onError, then play. play calls onPlayNow, posts didPresent and schedules didDismiss for after
 * the ad's duration. startedAt is the shared play state: it is -1 when idle and otherwise the
 * uptime at the start. play, stop, the end task and getRemainTime all read or reset it, and the
 * dismiss view and destroy both cancel pending tasks through stop.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dcmobile.LocalAds;

import logging.AdLogger;

import org.json.JSONObject;

import java.util.Map;

/**
 * One in-stream ad: requestAd takes the placement's ad from the local ad file (I2WAPI.findAd) and
 * builds its view, which shows the ad's title and opens its click URL when tapped; play runs it for
 * its "duration" in ms (15000 when not given), and a tap on the dismiss view skips it; destroy
 * takes the view off the screen. The view plays no video, so the player settings (properties,
 * auto repeat, speaker) have nothing to act on, and nothing is measured, so obstructions are not
 * kept.
 */
public class DisplayAd {
    private final Context context;
    /**
     * Bound to the main looper, so the end and present tasks run on the main thread whichever
     * thread calls play.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InStreamListener listener;
    private CEAdSize adSize;
    private View dismissView;
    private JSONObject ad;
    private TextView adView;
    /**
     * -1 means not playing; play returns early while this is 0 or more, so a second play never
     * schedules a second end.
     */
    private long startedAt = -1;
    private final Runnable end = new Runnable() {
        public void run() {
            // Cleared before didDismiss, so within that callback getRemainTime already returns -1
            // and play can start the ad again.
            startedAt = -1;
            if (listener != null) {
                listener.didDismiss(DisplayAd.this);
            }
        }
    };
    private final Runnable present = new Runnable() {
        // Posted rather than called, so didPresent arrives after onPlayNow and after play has
        // returned.
        public void run() {
            if (listener != null) {
                listener.didPresent(DisplayAd.this);
            }
        }
    };

    public DisplayAd(Context context, Map<String, Object> properties, CEAdBreak adBreak, long prepareTime, boolean inStream, RequestInfo requestInfo) {
        this.context = context;
    }

    public void setInStreamListener(InStreamListener listener) {
        this.listener = listener;
    }

    public void setAdSize(CEAdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Unlike setAdSize, which only stores the size until requestAd builds the view, this applies
     * it to an existing view at once.
     */
    public void resize(CEAdSize adSize) {
        this.adSize = adSize;
        applySize();
    }

    public void setIsVideoAutoRepeat(boolean repeat) {
    }

    public void useSpeaker() {
    }

    public void registerViewObstruction(View view) {
    }

    public void setDismissView(View view) {
        dismissView = view;
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancels the pending end first, so a skipped ad reports onDismiss but never a
                    // later didDismiss.
                    stop();
                    if (listener != null) {
                        listener.onDismiss(DisplayAd.this);
                    }
                }
            });
        }
    }

    public void requestAd(boolean isPreload, long adKey, RequestInfo requestInfo) {
        ad = I2WAPI.findAd(context, requestInfo);
        // When nothing matches, the listener hears code 103 and no view is built for this request.
        if (ad == null) {
            if (listener != null) {
                listener.onError(this, new AdError(103, "No Fill"));
            }
            return;
        }
        // The null fallback makes a missing key give null rather than an empty string; the click
        // listener captures this value once.
        final String clickUrl = ad.optString("clickUrl", null);
        adView = new TextView(context);
        adView.setText(ad.optString("title"));
        adView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LocalAds.openClickUrl(context, clickUrl);
                if (listener != null) {
                    listener.didClick(DisplayAd.this);
                }
            }
        });
        // Applies any size already set through setAdSize now that the view exists.
        applySize();
        if (listener != null) {
            listener.onLoad(this);
        }
    }

    public void setCuePointProgressTime(long time) {
        AdLogger.log("INSTREAM_AD", "cue point progress time: " + time);
    }

    public void play() {
        // Needs a loaded view; an unloaded or already playing ad ignores the call without telling
        // the listener.
        if (adView == null || startedAt >= 0) {
            return;
        }
        if (listener != null) {
            listener.onPlayNow(this);
        }
        startedAt = SystemClock.uptimeMillis();
        // With "duration": 5000 the end task fires about 5 s later; without the key it fires after
        // 15000 ms.
        handler.postDelayed(end, ad.optLong("duration", 15000));
        handler.post(present);
    }

    /**
     * Cancels both pending tasks without notifying anyone and resets the play state, so a later
     * play starts again from the full duration.
     */
    public void stop() {
        handler.removeCallbacks(end);
        handler.removeCallbacks(present);
        startedAt = -1;
    }

    public void destroy() {
        stop();
        // Cleared after stop so no callback can reach the host after destroy, even from a click
        // that is already queued.
        listener = null;
        if (adView != null) {
            adView.setOnClickListener(null);
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
        }
        if (dismissView != null) {
            dismissView.setOnClickListener(null);
        }
    }

    public JSONObject getExtra() {
        return ad != null ? ad.optJSONObject("extra") : null;
    }

    View getAdView() {
        return adView;
    }

    /** The ms left of a playing ad, else -1. */
    long getRemainTime() {
        // For example, a 15000 ms ad started 4000 ms ago gives 11000; the max keeps it at 0 if the
        // end task is late to run.
        return startedAt < 0 ? -1 : Math.max(0, ad.optLong("duration", 15000) - (SystemClock.uptimeMillis() - startedAt));
    }

    private void applySize() {
        // Does nothing until both the view and a size exist; whichever arrives second triggers the
        // layout.
        if (adView != null && adSize != null) {
            adView.setLayoutParams(new ViewGroup.LayoutParams(adSize.getWidth(), adSize.getHeight()));
        }
    }

    /** Hears a DisplayAd's load, play, click, end, skip and errors. */
    public interface InStreamListener {
        void onLoad(DisplayAd ad);

        void onError(DisplayAd ad, AdError error);

        void onPlayNow(DisplayAd ad);

        void didPresent(DisplayAd ad);

        void didClick(DisplayAd ad);

        /** The ad has played to its end. */
        void didDismiss(DisplayAd ad);

        /** The viewer skipped the ad through the dismiss view. */
        void onDismiss(DisplayAd ad);
    }
}
