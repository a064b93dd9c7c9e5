/*
 * Stand-in for Google Mobile Ads' native ad (com.google.android.gms.ads.formats): one ad of the
 * local ad file (see com.dcmobile.LocalAds). A click on a view of its NativeAdView opens the
 * ad's click URL and tells the ad listener. Not the real SDK.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.dcmobile.LocalAds;
import com.google.android.gms.ads.AdListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAd {
    private final Context context;
    final JSONObject json;
    private AdListener listener;

    NativeAd(Context context, JSONObject json, AdListener listener) {
        this.context = context;
        this.json = json;
        this.listener = listener;
    }

    String text(String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    Image image(String key) {
        String url = text(key);
        return url != null ? new Image(Uri.parse(url)) : null;
    }

    public CharSequence getHeadline() {
        return text("title");
    }

    public CharSequence getBody() {
        return text("description");
    }

    public CharSequence getCallToAction() {
        return text("callToAction");
    }

    public List<Image> getImages() {
        List<Image> images = new ArrayList<>();
        Image image = image("imageUrl");
        if (image != null) {
            images.add(image);
        }
        return images;
    }

    /** A click on the ad: opens its click URL and tells the ad listener. */
    public void performClick(Bundle clickData) {
        LocalAds.openClickUrl(context, text("clickUrl"));
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdLeftApplication();
        }
    }

    public void destroy() {
        listener = null;
    }

    /**
     * Only the URI is kept here; Google Mobile Ads' image also gives a drawable and its scale.
     */
    public static class Image {
        private final Uri uri;

        Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
