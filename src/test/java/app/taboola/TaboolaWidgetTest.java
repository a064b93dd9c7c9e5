package app.taboola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TaboolaWidgetTest {
    @Test
    public void reloadRendersTheTemplateAndAClickOpensTheItemOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaboolaWidget widget = new TaboolaWidget(activity);
        widget.setMode("thumbs").setPublisher("pub-1");
        widget.reload();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = (WebView) widget.getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        String html = shadow.getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("\"publisher\": \"pub-1\""));
        assertTrue(html, html.contains("\"mode\": \"thumbs\""));

        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/item");
        assertEquals("http://127.0.0.1/item", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
