/*
 * Opens a URL in a full-screen WebView: start builds the intent with the URL as the "url" extra,
 * and onCreate reads it back and loads it.
 */
package com.daldato.lazyswipe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows a web page (the column ad's page) in the app. */
public class DuWebActivity extends Activity {
    public static void start(Context context, String url) {
        // NEW_TASK lets callers start it from a non-activity context, such as the application
        // context.
        context.startActivity(new Intent(context, DuWebActivity.class).putExtra("url", url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
