/*
 * A single callback, passed the clicked card's info string.
 */
package com.daldato.lazyswipe.ad.view;

/** Hears a click on an ad card, with the card's click info. */
public interface AdCardClickListener {
    void onCardClick(String info);
}
