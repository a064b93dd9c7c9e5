/*
 * Abstract trending card that opens search pages. It reports impressions and clicks to AdTracker
 * under its sid. A click on the whole card and a click on a link text view both report the click,
 * notify the ad event listener and the DX listener, and record a stat. Both then start
 * SearchFragmentActivity with a bundle stored under "yahooBundleKey". A link click also takes the
 * first URL span of the tapped text and turns it into a search URL. The DX listener is written and
 * read only while holding lock.
 */
package com.daldato.lazyswipe.ad.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dcmobile.AdEventListener;
import com.duapps.search.ui.act.SearchFragmentActivity;

import app.taboola.AdStatsManager;
import app.taboola.SearchUrlBuilder;

import java.util.ArrayList;

/**
 * 热点卡片
 *
 */
public abstract class BuzzCardView extends LinearLayout implements View.OnClickListener {

    /**
     * Identifies this card to AdTracker and is sent as searchSidKey in every launch bundle.
     */
    protected int sid;
    /**
     * Sent as searchSourceTagKey in both kinds of launch bundle.
     */
    protected String searchSourceTag;
    protected ArrayList<TextView> textViews;
    protected Context context;

    public BuzzCardView(Context context, int sid, AdEventListener adEventListener) {
        super(context);
        this.context = context;
        this.sid = sid;
        this.adClickListener = adEventListener;
    }

    protected abstract void initView();

    public void reportImpression() {
        com.dcmobile.AdTracker.reportImpression(context, sid);
    }

    /**
     * Returns the same constant whatever the card shows.
     */
    public String getSourceType() {
        return "buzz";
    }

    @Override
    public void onClick(View view) {
        // Click order is tracker report, ad listener, DX listener, card-click stat, then the
        // activity launch.
        com.dcmobile.AdTracker.reportClick(context, sid);
        if (adClickListener != null) {
            adClickListener.onAdClicked();
        }

        synchronized (lock) {
            if (dxClickListener != null) {
                dxClickListener.onClick();
            }
        }

        AdStatsManager.getInstance(context).reportCardClick();

        Intent intent = new Intent(context, SearchFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("searchSourceTagKey", searchSourceTag);
        intent.putExtra("yahooBundleKey", bundle);
        bundle.putInt("searchSidKey", sid);
        // Needed because startActivity is called on a Context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Guards dxClickListener, so setDXClickListener and both click paths never use the field at
     * the same time.
     */
    private final Object lock = new Object();
    private DXClickListener dxClickListener;

    public void setDXClickListener(DXClickListener dxClickListener) {
        synchronized (lock) {
            this.dxClickListener = dxClickListener;
        }
    }

    /**
     * listener
     */
    protected com.dcmobile.AdEventListener adClickListener;

    /**
     * Makes a text view act as a search link. The click is reported before the URL is checked, so
     * a view without links is still counted but opens nothing.
     */
    protected void setOnclickListener(final TextView tv) {
        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                com.dcmobile.AdTracker.reportClick(context, sid);
                if (adClickListener != null) {
                    adClickListener.onAdClicked();
                }

                synchronized (lock) {
                    if (dxClickListener != null) {
                        dxClickListener.onClick();
                    }
                }

                // Link taps are counted separately from whole-card taps, which call
                // reportCardClick.
                AdStatsManager.getInstance(context).reportLinkClick();
                TextView view = (TextView) v;
                URLSpan spans[] = view.getUrls();
                String url = null;
                // Only the first URL span is used. For text with no link, spans is empty and the
                // handler returns without launching.
                if (spans != null && spans.length >= 1) {
                    URLSpan span = spans[0];
                    url = span.getURL();

                } else {
                    return;
                }

                // The link URL is turned into a search URL before being sent as searchUrl, with
                // the tapped text sent as searchContentKey.
                String searchUrl = SearchUrlBuilder.buildSearchUrl(context, url);

                Intent intent = new Intent(context,
                        SearchFragmentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Bundle bundle = new Bundle();
                bundle.putString("searchUrl", searchUrl);
                bundle.putString("searchContentKey", tv.getText().toString());
                bundle.putInt("searchUrlType", 1);
                bundle.putString("searchSourceTagKey", searchSourceTag);
                bundle.putInt("searchSidKey", sid);
                intent.putExtra("yahooBundleKey",
                        bundle);

                context.startActivity(intent);
            }
        });
    }

}
