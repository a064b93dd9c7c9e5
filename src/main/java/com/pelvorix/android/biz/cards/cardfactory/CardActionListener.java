package com.pelvorix.android.biz.cards.cardfactory;

import java.util.List;

import app.taboola.Card;

/** Hears of cards of a page that became ready after the page was loaded (e.g. ads). */
public interface CardActionListener {
    void onCardsReady(String pageKey, List<Card> cards);
}
