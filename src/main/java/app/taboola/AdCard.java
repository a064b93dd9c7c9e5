/*
 * Wraps a card config entry that also holds the ad served for its placement; setAd keeps the ad
 * and the adLoaded flag in step, and getAdType reads 0 until an ad has been set.
 */
package app.taboola;

import org.json.JSONObject;

/**
 * A card that shows an ad of its placement ("placement_id"). The ad is set once the ad platform
 * serves one; adLoaded tells whether it has.
 */
public class AdCard extends Card {
    public boolean adLoaded;
    private com.dcmobile.e ad;

    public AdCard(String pageKey, JSONObject json) {
        super(pageKey, json);
    }

    public String getPlacementId() {
        return text("placement_id");
    }

    public com.dcmobile.e getAd() {
        return ad;
    }

    public void setAd(com.dcmobile.e ad) {
        this.ad = ad;
        adLoaded = ad != null;
    }

    /** The served ad's channel (1 dl, 2 facebook, 4 admob, ...), 0 before one is served. */
    public int getAdType() {
        return ad == null ? 0 : ad.getAdType();
    }
}
