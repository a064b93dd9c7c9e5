/*
 * Stand-in for the ad platform's ad data (com.dcmobile): one ad read from the local ad file
 * (see LocalAds). Not the real ad SDK.
 */
package com.dcmobile;

public interface AdData {
    String getId();

    String getTitle();

    String getImageUrl();

    String getClickUrl();
}
