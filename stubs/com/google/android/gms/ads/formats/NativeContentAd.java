/*
 * Stand-in for Google Mobile Ads' content ad (com.google.android.gms.ads.formats): an ad of format
 * "content" in the local ad file. Not the real SDK.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

import org.json.JSONObject;

public class NativeContentAd extends NativeAd {
    public NativeContentAd(Context context, JSONObject json, AdListener listener) {
        super(context, json, listener);
    }

    public NativeAd.Image getLogo() {
        return image("iconUrl");
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
