/*
 * Stand-in for Google Mobile Ads' native ad loader (com.google.android.gms.ads): serves the first
 * ad of the ad unit in the local ad file (see com.dcmobile.LocalAds) whose format ("install" or
 * "content") has a listener, on the main thread; otherwise the ad listener hears "no fill".
 * No network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dcmobile.LocalAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.json.JSONObject;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Builder b = builder;
                for (JSONObject json : LocalAds.read(b.context, b.adUnitId)) {
                    String format = json.optString("format");
                    if ("install".equals(format) && b.installListener != null) {
                        b.installListener.onAppInstallAdLoaded(new NativeAppInstallAd(b.context, json, b.adListener));
                        return;
                    }
                    if ("content".equals(format) && b.contentListener != null) {
                        b.contentListener.onContentAdLoaded(new NativeContentAd(b.context, json, b.adListener));
                        return;
                    }
                }
                if (b.adListener != null) {
                    b.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;
        private NativeAdOptions options;

        public Builder(Context context, String adUnitId) {
            this.context = context.getApplicationContext();
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            installListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
