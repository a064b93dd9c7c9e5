/*
 * A plain FrameLayout whose addCard adds a child with the caller's layout params, unchanged.
 */
package com.daldato.lazyswipe.ui;

import android.content.Context;
import android.widget.FrameLayout;

/** Holds the ad card shown under the slot machine. */
public class AdCardView extends FrameLayout {
    public AdCardView(Context context) {
        super(context);
    }

    public void addCard(android.view.View card, FrameLayout.LayoutParams lp) {
        addView(card, lp);
    }
}
