/*
 * Stand-in for the ad platform's native ad under its obfuscated name (com.dcmobile.e): an ad manager
 * whose loaded ad is read through short names. Not the real ad SDK.
 */
package com.dcmobile;

import android.content.Context;
import android.view.View;

import java.util.List;

public class e extends AdManager {
    public e(Context context, int placementId) {
        super(context, placementId);
    }

    /** Title. */
    public String h() {
        return getAdData().getTitle();
    }

    /** Body. */
    public String i() {
        return getAdData().getDescription();
    }

    /** Icon URL. */
    public String j() {
        return getAdData().getIconUrl();
    }

    /** Cover image URL. */
    public String k() {
        return getAdData().getImageUrl();
    }

    /** Call to action. */
    public String l() {
        return getAdData().getCallToAction();
    }

    /** Channel type. */
    public int m() {
        return getAdType();
    }

    /** Ad data. */
    public AdData n() {
        return getAdData();
    }

    public void a(View view) {
        getAdData().registerViewForInteraction(view);
    }

    public void a(View view, List<View> clickableViews) {
        getAdData().registerViewForInteraction(view, clickableViews);
    }

    /** The listener hears of the load, an error and clicks. */
    public void a(final c listener) {
        setListener(new AdLoadListener() {
            @Override
            public void onAdLoaded(AdManager manager) {
                listener.a(e.this);
            }

            @Override
            public void onError(AdManager manager, AdError error) {
                listener.a(e.this, error);
            }

            @Override
            public void onAdClicked(AdManager manager) {
                listener.b(e.this);
            }
        });
    }
}
