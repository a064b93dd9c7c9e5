/*
 * One callback per tap; region is passed along as given, next to the hotword text.
 */
package com.duapps.search.ui.view;

/** Receives the hotword that was tapped on a HotwordsCard, with the URL to open for it. */
public interface HotwordListener {
    void onHotwordClick(String url, String hotwordText, String region);
}
