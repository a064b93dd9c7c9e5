/*
 * Stand-in for the ad platform's load listener (com.dcmobile). Not the real ad SDK.
 */
package com.dcmobile;

public interface AdLoadListener {
    void onAdLoaded(AdManager manager);

    void onError(AdManager manager, AdError error);

    void onAdClicked(AdManager manager);
}
