package com.torrobex.sdk;

/** The host's content player, as an InStreamAd sees it: ready or not, its position and duration in ms. */
public interface InStreamAd$CEContentProgressProvider {
    boolean isContentPlayerReady();

    long getContentCurrentPosition();

    long getContentTotalDuration();
}
