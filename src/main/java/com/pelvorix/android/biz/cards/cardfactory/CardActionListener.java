package com.pelvorix.android.biz.cards.cardfactory;

import com.pelvorix.android.pop.app.ad.AdManager;

/**
 * Hears of the ads that a page's ad cards asked for (the card comes back as the tag), after the
 * page itself was loaded.
 */
public interface CardActionListener extends AdManager.AdLoadListener {
}
