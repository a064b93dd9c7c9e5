/*
 * Stand-in for Facebook Audience Network's native ad (com.facebook.ads): made by the local ad
 * stand-in (com.dcmobile) for channels 2 and 10; it holds the ad's AdChoices link. No network.
 */
package com.facebook.ads;

public class NativeAd {
    private final String adChoicesLinkUrl;

    /**
     * Built from a link here; Audience Network's ad takes a context and a placement id.
     */
    public NativeAd(String adChoicesLinkUrl) {
        this.adChoicesLinkUrl = adChoicesLinkUrl;
    }

    public String getAdChoicesLinkUrl() {
        return adChoicesLinkUrl;
    }
}
