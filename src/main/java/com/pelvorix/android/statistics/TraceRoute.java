/*
 * Wraps the pages given to create() in a fixed-size list and joins them with ">" for reports. A
 * route with no pages prints as an empty string.
 */
package com.pelvorix.android.statistics;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/** The trail of pages that led to an action, reported with its statistics, e.g. "PremiumSplash>PremiumPage". */
public class TraceRoute {
    private final List<String> pages;

    private TraceRoute(List<String> pages) {
        this.pages = pages;
    }

    public static TraceRoute create(String... pages) {
        return new TraceRoute(Arrays.asList(pages));
    }

    @Override
    public String toString() {
        return TextUtils.join(">", pages);
    }
}
