/*
 * Stand-in for Google Mobile Ads' native ad loader (com.google.android.gms.ads): serves the ad
 * unit's ads of the local ad file (see com.dcmobile.LocalAds) in turn, the next whose format
 * ("install" or "content") has a listener, on the main thread; otherwise the ad listener hears
 * "no fill".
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdLoader {
    /** Each ad unit's next ad; the loads run on the main thread. */
    private static final Map<String, Integer> turns = new HashMap<>();
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * The request is not read here and the ads come from the local file, whereas Google Mobile Ads
     * fetches them over the network for the request.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Builder b = builder;
                List<JSONObject> ads = LocalAds.read(b.context, b.adUnitId);
                int turn = turns.merge(b.adUnitId, 1, Integer::sum) - 1;
                for (int i = 0; i < ads.size(); i++) {
                    JSONObject json = ads.get((turn + i) % ads.size());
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

        /**
         * The options are dropped here; Google Mobile Ads applies them to the ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
