/*
 * Stand-in for Google Mobile Ads' ad listener (com.google.android.gms.ads): the events of an ad
 * that the local AdLoader serves. Not the real SDK.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
