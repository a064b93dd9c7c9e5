/*
 * Holds the state of one ad break for an InStreamAd: the CEAdBreak, the cue time, the loaded
 * DisplayAd and a playing flag, all cleared together by reset. The getters derive counts and times
 * from that state: the remaining times and the current ad number need both playing and a loaded
 * ad, while the total needs only a loaded ad. Since a break holds at most one ad, the break's
 * remaining time is the ad's own.
 */
package com.torrobex.sdk;

import android.view.View;

import logging.AdLogger;

/**
 * The ad break an InStreamAd has prepared: its config, cue time, the ad loaded for it (one ad a
 * break) and whether it plays. The counts and times are the CE_*_INVALID -1 when they don't apply.
 */
public class AdBreakMgr {
    private final InStreamAd inStreamAd;
    private CEAdBreak adBreak;
    /**
     * Starts at -1, the same value reset restores.
     */
    private long cuePointTime = -1;
    private DisplayAd loadedAd;
    private boolean playing;

    public AdBreakMgr(InStreamAd inStreamAd) {
        this.inStreamAd = inStreamAd;
    }

    public void reset() {
        adBreak = null;
        cuePointTime = -1;
        loadedAd = null;
        playing = false;
    }

    public void setAdBreak(CEAdBreak adBreak) {
        this.adBreak = adBreak;
    }

    public CEAdBreak getAdBreak() {
        return adBreak;
    }

    public void setCuePointTime(long cuePointTime) {
        this.cuePointTime = cuePointTime;
    }

    public long getCuePointTime() {
        return cuePointTime;
    }

    public void setLoadedAd(DisplayAd ad) {
        // Logs the cue time held at that moment, so setCuePointTime should come first for the line
        // to show it.
        AdLogger.log("INSTREAM_AD", inStreamAd + "ad loaded for cue point " + cuePointTime);
        loadedAd = ad;
    }

    public View getAdView() {
        return loadedAd != null ? loadedAd.getAdView() : null;
    }

    public void startPlaying() {
        // Only sets the flag; it doesn't check for a loaded ad, which each getter tests on its
        // own.
        playing = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getAdRemainTime() {
        return playing && loadedAd != null ? loadedAd.getRemainTime() : InStreamAd.CE_AD_REMAIN_TIME_INVALID;
    }

    public long getAdBreakRemainTime() {
        return playing && loadedAd != null ? loadedAd.getRemainTime() : InStreamAd.CE_AD_BREAK_REMAIN_TIME_INVALID;
    }

    public int getCurrentAdNum() {
        // Example: a loaded ad that isn't yet playing gives CE_CURRENT_AD_NUM_INVALID here and a
        // total of 1; once startPlaying runs, both are 1.
        return playing && loadedAd != null ? 1 : InStreamAd.CE_CURRENT_AD_NUM_INVALID;
    }

    public int getTotalAdNum() {
        return loadedAd != null ? 1 : InStreamAd.CE_TOTAL_AD_NUM_INVALID;
    }
}
