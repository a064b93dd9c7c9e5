package com.daldato.lazyswipe.ad;

/** A card's cached ad; a card drops it on release. */
public class AdHolder {
}
