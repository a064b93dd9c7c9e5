/*
 * Robolectric tests that put the widget on an activity's screen, drive it through reload, link
 * clicks, render callbacks and visibility changes, and record every listener callback and local
 * broadcast, in order, in heard. Each test calls showWidget first; it wires all listeners,
 * attaches and reloads the widget, and idles the main looper so posted work finishes. The test
 * then feeds URLs to the WebView's client as if the page had navigated, idles again, and asserts
 * the exact text of heard.
 */
package app.taboola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaboolaWidgetTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity and an empty
     * heard.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    /** A widget on the activity's screen, reloaded; its listeners and broadcasts write to heard. */
    private WebView showWidget(TaboolaWidget widget) {
        // Each listener writes its own prefix, so the assertions can tell which listener produced
        // each entry.
        widget.setMode("thumbs").setPublisher("pub-1").setAdListener(new TaboolaAdListener() {
            public void onAdClicked() { heard.add("clicked"); }
            public void onAdLoaded() { heard.add("loaded"); }
            public void onAdFailedToLoad(String reason) { heard.add("failed: " + reason); }
            public void onAdOpened() { heard.add("opened"); }
            public void onAdLeftApplication() { heard.add("left"); }
            public void onAdClosed() { heard.add("closed"); }
        }).setEventListener(new TaboolaEventListener() {
            public boolean onItemClick(String url, boolean organic) { heard.add("item " + url + " " + organic); return true; }
            public void onResize(TaboolaWidget resized, int height) { heard.add("resized " + height); }
        }).setLoadListener(new TaboolaLoadListener() {
            public void onAdReceived(TaboolaWidget received) { heard.add("received"); }
            public void onAdFailed(String reason) { heard.add("not received: " + reason); }
        });
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // A broadcast with an Integer value is recorded as, for example,
                // "TABOOLA_VIEW_RESIZED 1234"; other values add nothing.
                Object value = intent.getExtras().get("GLOBAL_NOTIFICATIONS_VALUE_KEY");
                heard.add(intent.getStringExtra("GLOBAL_NOTIFICATIONS_MESSAGES_KEY") + (value instanceof Integer ? " " + value : ""));
            }
        }, new IntentFilter("com.taboola.android.GLOBAL_NOTIFICATIONS_KEY"));
        // The host has no browser that offers Custom Tabs
        shadowOf(activity.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        // Attached before reload so the widget loads its page while on screen.
        activity.setContentView(widget);
        widget.reload();
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView is expected to be the widget's first child.
        return (WebView) widget.getChildAt(0);
    }

    @Test
    public void reloadRendersTheTemplateAndAClickOpensTheItemOnce() {
        TaboolaWidget widget = new TaboolaWidget(activity);
        HashMap<String, String> command = new HashMap<>();
        command.put("article", "auto");
        widget.addCommand(command);
        WebView webView = showWidget(widget);

        ShadowWebView shadow = shadowOf(webView);
        String html = shadow.getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("\"publisher\": \"pub-1\""));
        assertTrue(html, html.contains("\"mode\": \"thumbs\""));
        // The command must appear as its own line of exact JSON, with the newlines around it.
        assertTrue(html, html.contains("\n_taboola.push({\"article\":\"auto\"});\n"));

        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/item");
        // A started activity followed by null proves the click opened the item exactly once.
        assertEquals("http://127.0.0.1/item", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Order matters: the item callback comes first, then clicked, then left.
        assertEquals("[item http://127.0.0.1/item true, clicked, left]", heard.toString());
    }

    @Test
    public void aPopupLinkOrAClickWithTheClickHandlerOffOpensOnce() {
        TaboolaWidget widget = new TaboolaWidget(activity);
        widget.setItemClickEnabled(false);
        WebView webView = showWidget(widget);
        // With the item click handler off, both a popup link and an ordinary link must still start
        // exactly one activity each.
        for (String url : new String[] {"https://popup.taboola.com/p", "http://127.0.0.1/item"}) {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
            assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void theRenderResultResizesTheWidgetUpToTheScreenAndTellsTheListenersAndTheBroadcast() {
        TaboolaWidget widget = new TaboolaWidget(activity);
        WebView webView = showWidget(widget);

        // A height of 100000 is far beyond the screen, so the widget's height is expected to stop
        // at the display's heightPixels.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "tbla://onRender?success=true&height=100000&itemsMap=[]");
        shadowOf(Looper.getMainLooper()).idle();
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals(height, widget.getLayoutParams().height);
        // A smaller page shrinks it: the listener and the broadcast hear the new height
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tbla://onRender?success=true&height=100");
        shadowOf(Looper.getMainLooper()).idle();
        // The second height is in page units and is expected scaled by the display density and
        // rounded; at density 1.5, 100 becomes 150 pixels.
        int small = Math.round(100 * activity.getResources().getDisplayMetrics().density);
        // The first render yields received, loaded, a resize and two broadcasts; the second yields
        // only a resize and its broadcast.
        assertEquals("[received, loaded, resized " + height + ", TABOOLA_DID_RECEIVE_AD, TABOOLA_VIEW_RESIZED " + height
                + ", resized " + small + ", TABOOLA_VIEW_RESIZED " + small + "]", heard.toString());
    }

    @Test
    public void aRenderWithNoAdsReportsTheFailure() {
        TaboolaWidget widget = new TaboolaWidget(activity);
        WebView webView = showWidget(widget);

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tbla://onRender?success=false");
        shadowOf(Looper.getMainLooper()).idle();
        // A failed render uses the same reason for both listeners, followed by the failure
        // broadcast.
        assertEquals("[not received: No ads sent, failed: No ads sent, TABOOLA_DID_FAIL_AD]", heard.toString());
    }

    @Test
    public void aWidgetComingBackOnScreenPushesTheVisibilityScriptToItsPage() {
        WebView webView = showWidget(new TaboolaWidget(activity));
        View screen = activity.getWindow().getDecorView();
        // Hides and then shows the decor view, idling 200 ms after each change so any delayed
        // visibility check can run; the last evaluated script must be the visible notification.
        screen.setVisibility(View.INVISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        screen.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("_taboola.push({notify:'visible'});", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
