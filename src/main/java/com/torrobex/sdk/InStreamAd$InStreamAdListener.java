package com.torrobex.sdk;

/** Hears an InStreamAd's cue points, its ads' display, click, end and skip, errors and content resume. */
public interface InStreamAd$InStreamAdListener {
    void onCuePointsReady(InStreamAd ad);

    void onAdDisplay(InStreamAd ad);

    void onAdClicked(InStreamAd ad);

    void onAdDismissed(InStreamAd ad);

    void onAdSkipped(InStreamAd ad);

    void onAdError(InStreamAd ad, AdError error);

    void onRequestContentResume(InStreamAd ad, long position);
}
