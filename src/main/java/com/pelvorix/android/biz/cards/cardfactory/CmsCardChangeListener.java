/*
 * Only one change kind, item removal, is defined; position is the row index.
 */
package com.pelvorix.android.biz.cards.cardfactory;

/** Told which row of a card list changed, so the list can animate just that row. */
public interface CmsCardChangeListener {
    enum CHANGED {
        TYPE_ITEM_REMOVE
    }

    void onCardChanged(int position, CHANGED type);
}
