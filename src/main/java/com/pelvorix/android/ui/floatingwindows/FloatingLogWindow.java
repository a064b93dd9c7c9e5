/*
 * Carries no state or behaviour beyond the one string constant.
 */
package com.pelvorix.android.ui.floatingwindows;

/** The floating logger window; KEY is its log key. */
public class FloatingLogWindow {
    public static final String KEY = "floating_log";
}
