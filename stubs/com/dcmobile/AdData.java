/*
 * Stand-in for the ad platform's ad data (com.dcmobile): one ad read from the local ad file
 * (see LocalAds). Not the real ad SDK.
 */
package com.dcmobile;

import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

public interface AdData {
    String getId();

    String getTitle();

    String getImageUrl();

    String getClickUrl();

    String getDescription();

    String getShortDesc();

    String getIconUrl();

    String getCallToAction();

    float getRating();

    /** The network behind the ad: 1 own, 2 and 10 Facebook, 4 and 13 AdMob, 6 column news, 9 MoPub. */
    int getChannelType();

    String getSourceType();

    String getSourceTag();

    /** The network's own ad object: a Facebook NativeAd for 2/10, the AdMob ad for 4/13, the MoPubView for 9. */
    Object getAdObject();

    View getAdView();

    boolean isInstallAd();

    boolean isContentAd();

    NativeAd getNativeAd();

    long getCacheCheck();

    List getItems();

    /** A click on the view opens the ad's click URL and tells the ad listener. */
    void registerViewForInteraction(View view);

    /** As above, but only the given views take the click. */
    void registerViewForInteraction(View view, List<View> clickableViews);

    void setAdListener(AdEventListener listener);

    void destroy();
}
