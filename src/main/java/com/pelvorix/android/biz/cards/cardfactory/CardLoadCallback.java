/*
 * Called once per loadCards call, synchronously on the caller's thread, with the processed list.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import java.util.List;

import app.taboola.Card;

/** Hears the cards of a page once CardManager has read them (null when the page has none). */
public interface CardLoadCallback {
    void onLoaded(List<Card> cards);
}
