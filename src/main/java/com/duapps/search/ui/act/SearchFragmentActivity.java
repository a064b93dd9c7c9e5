/*
 * Wires the search bar to an embedded WebView: every URL the bar reports through onSearchItemClick
 * is loaded in the page, and a URL passed in the launch intent is loaded the same way at creation.
 * The search bar is released in onDestroy.
 */
package com.duapps.search.ui.act;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.duapps.search.ui.view.DuSearchView;
import com.pelvorix.android.pop.R;

/**
 * The search screen: the search bar, and a page that shows the search URL chosen in it or handed
 * in under "searchUrl" in the "yahooBundleKey" bundle.
 */
public class SearchFragmentActivity extends Activity implements DuSearchView.OnSearchItemClickListener {
    private DuSearchView searchView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_fragment_activity);
        searchView = (DuSearchView) findViewById(R.id.search_view);
        webView = (WebView) findViewById(R.id.search_web_view);
        searchView.setOnSearchItemClickListener(this);
        Bundle bundle = getIntent().getBundleExtra("yahooBundleKey");
        if (bundle != null) {
            searchView.setSourceTag(bundle.getString("searchSourceTagKey"));
            String url = bundle.getString("searchUrl");
            // The prefill text and the first load happen only when a URL came in; a bundle with
            // just a source tag only tags the bar and leaves the page empty.
            if (url != null) {
                searchView.setCurrentSearchContent(bundle.getString("searchContentKey"));
                onSearchItemClick(url);
            }
        }
    }

    @Override
    public void onSearchItemClick(String url) {
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        searchView.release();
        super.onDestroy();
    }
}
