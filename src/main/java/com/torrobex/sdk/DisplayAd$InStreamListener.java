package com.torrobex.sdk;

/** Hears a DisplayAd's load, play, click, end, skip and errors. */
public interface DisplayAd$InStreamListener {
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
