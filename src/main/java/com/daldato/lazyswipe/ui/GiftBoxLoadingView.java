/*
 * An indeterminate spinner whose show and hide switch it between visible and GONE, so a hidden one
 * takes no layout space.
 */
package com.daldato.lazyswipe.ui;

import android.content.Context;
import android.widget.ProgressBar;

/** Spins while the gift-box ad loads. */
public class GiftBoxLoadingView extends ProgressBar {
    public GiftBoxLoadingView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
