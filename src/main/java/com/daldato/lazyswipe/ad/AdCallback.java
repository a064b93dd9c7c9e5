/*
 * Two callbacks, one for each outcome of loading a card's image.
 */
package com.daldato.lazyswipe.ad;

/** Tells whether a card's image loaded, so the card can be shown. */
public interface AdCallback {
    void onCardReady();

    void onCardFailed();
}
