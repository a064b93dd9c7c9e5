/*
 * Stand-in for the ad platform's ad object: one ad of the local ad file (see LocalAds). A click on
 * a registered view opens the ad's click URL and tells the ad listener. Not the real ad SDK.
 */
package com.dcmobile;

import android.content.Context;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.mobileads.MoPubView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class LocalAd implements AdData {
    private final Context context;
    private final JSONObject json;
    private final long cachedAt = System.currentTimeMillis();
    private final List<View> clickViews = new ArrayList<>();
    private AdEventListener listener;
    private Object adObject;

    LocalAd(Context context, JSONObject json) {
        this.context = context;
        this.json = json;
    }

    private String text(String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    @Override
    public String getId() {
        return text("id");
    }

    @Override
    public String getTitle() {
        return text("title");
    }

    @Override
    public String getImageUrl() {
        return text("imageUrl");
    }

    @Override
    public String getClickUrl() {
        return text("clickUrl");
    }

    @Override
    public String getDescription() {
        return text("description");
    }

    @Override
    public String getShortDesc() {
        return text("shortDesc");
    }

    @Override
    public String getIconUrl() {
        return text("iconUrl");
    }

    @Override
    public String getCallToAction() {
        return text("callToAction");
    }

    @Override
    public float getRating() {
        return (float) json.optDouble("rating", 0);
    }

    @Override
    public int getChannelType() {
        return json.optInt("channelType", 1);
    }

    @Override
    public String getSourceType() {
        return text("sourceType");
    }

    @Override
    public String getSourceTag() {
        return text("sourceTag");
    }

    @Override
    public synchronized Object getAdObject() {
        if (adObject == null) {
            int channel = getChannelType();
            if (channel == 2 || channel == 10) {
                adObject = new NativeAd(text("adChoicesUrl"));
            } else if (channel == 9) {
                MoPubView view = new MoPubView(context);
                view.setText(getTitle());
                registerViewForInteraction(view);
                adObject = view;
            } else if (isInstallAd()) {
                adObject = new NativeAppInstallAd(context, json, null);
            } else if (isContentAd()) {
                adObject = new NativeContentAd(context, json, null);
            }
        }
        return adObject;
    }

    @Override
    public View getAdView() {
        Object ad = getAdObject();
        return ad instanceof View ? (View) ad : null;
    }

    @Override
    public boolean isInstallAd() {
        return "install".equals(text("format"));
    }

    @Override
    public boolean isContentAd() {
        return "content".equals(text("format"));
    }

    @Override
    public com.google.android.gms.ads.formats.NativeAd getNativeAd() {
        Object ad = getAdObject();
        return ad instanceof com.google.android.gms.ads.formats.NativeAd
                ? (com.google.android.gms.ads.formats.NativeAd) ad : null;
    }

    @Override
    public long getCacheCheck() {
        return cachedAt;
    }

    @Override
    public List getItems() {
        List<JSONObject> items = new ArrayList<>();
        JSONArray list = json.optJSONArray("items");
        for (int i = 0; list != null && i < list.length(); i++) {
            items.add(list.optJSONObject(i));
        }
        return items;
    }

    @Override
    public void registerViewForInteraction(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        registerViewForInteraction(view, views);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalAds.openClickUrl(context, getClickUrl());
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        };
        for (View v : clickableViews) {
            v.setOnClickListener(click);
            clickViews.add(v);
        }
    }

    @Override
    public void setAdListener(AdEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        for (View v : clickViews) {
            v.setOnClickListener(null);
        }
        clickViews.clear();
        listener = null;
    }
}
