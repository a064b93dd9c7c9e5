/*
 * A mutable request description passed to I2WAPI and DisplayAd; findAd reads its placement and its
 * "CE_CUE_POINT" targeting rule, and the statistics report read its cue time.
 */
package com.torrobex.sdk;

import java.util.HashMap;
import java.util.Map;

/** What an ad request asks for: the placement, its targeting, the cue time and a timeout. */
public class RequestInfo {
    private String placement;
    private final Map<String, CETargeting> targeting = new HashMap<>();
    /**
     * -1 means unset and is reported as it stands.
     */
    private long cuePointTime = -1;

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public String getPlacement() {
        return placement;
    }

    public Map<String, CETargeting> getTargeting() {
        return targeting;
    }

    public void addTargeting(String key, CETargeting value) {
        // Putting under an existing key replaces the earlier rule rather than merging values.
        targeting.put(key, value);
    }

    public void setCuePointTime(long cuePointTime) {
        this.cuePointTime = cuePointTime;
    }

    long getCuePointTime() {
        return cuePointTime;
    }

    /** Ads come from the local ad file at once, so no request waits to time out. */
    public void setTimeout(long timeout) {
    }
}
