/*
 * Stand-in for the ad platform's per-ad event listener (com.dcmobile). Not the real ad SDK.
 */
package com.dcmobile;

public interface AdEventListener {
    void onAdLoaded(AdData adData);

    void onError(AdError error);

    void onAdClicked();
}
