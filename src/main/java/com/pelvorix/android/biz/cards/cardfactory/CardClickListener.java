/*
 * Receives the clicked view, its card, the click code and the style string together.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import android.view.View;

import app.taboola.Card;

/** A click on a card view: code 1 is the dismiss view, 2 and 3 the card's action. */
public interface CardClickListener {
    void onClick(View view, Card card, int code, String style);
}
