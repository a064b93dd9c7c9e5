/*
 * Only two edges exist; no top or bottom value is defined.
 */
package com.daldato.lazyswipe.ui;

/** The screen edge the swipe window opens from. */
public enum SlideSide {
    LEFT, RIGHT
}
