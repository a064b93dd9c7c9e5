/*
 * A callback with no arguments, run on each ad card click.
 */
package com.daldato.lazyswipe.ad.view;

/** Hears a click on an ad card before the card's own click listener. */
public interface DXClickListener {
    void onClick();
}
