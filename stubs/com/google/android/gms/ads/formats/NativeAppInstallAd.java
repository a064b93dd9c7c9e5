/*
 * Stand-in for Google Mobile Ads' app install ad (com.google.android.gms.ads.formats): an ad of
 * format "install" in the local ad file. Not the real SDK.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

import org.json.JSONObject;

public class NativeAppInstallAd extends NativeAd {
    private final VideoController videoController;

    public NativeAppInstallAd(Context context, JSONObject json, AdListener listener) {
        super(context, json, listener);
        videoController = new VideoController(json.optBoolean("video"));
    }

    public NativeAd.Image getIcon() {
        return image("iconUrl");
    }

    public Double getStarRating() {
        return json.has("rating") ? json.optDouble("rating") : null;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
