/*
 * Shows a recommendation widget as a LinearLayout that hosts one WebView, rendered from the
 * "template.html" asset filled with this view's configuration fields and a list of push commands.
 * The constructor reads XML attributes through the public setters, probes the optional service
 * once for all instances, and starts visibility observation. reload calls initWebView, which
 * builds the WebView once and then loads it through ensureAdvertisingId, loadWebView and the
 * filled template. The page reports back by navigating to "tbla" URLs, which handleUrl turns into
 * load results and resizing; any other navigation counts as an item click. Results reach listeners
 * and in-process local broadcasts, and service availability, the advertising id, the service and
 * the height cap are static, so every instance shares them.
 */
package app.taboola;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.os.Parcelable;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.taboola.android.utils.TaboolaSerializable;
import com.taboola.android.utils.b;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaboolaWidget extends LinearLayout implements com.taboola.android.utils.h.a {

    /**
     * Computed by the first constructor and reused by every later instance. It decides whether the
     * service is used, whether the html is forwarded after each page load, and whether setLogLevel
     * ignores its argument.
     */
    private static Boolean serviceAvailable = null;

    /**
     * Shared by all widgets. Null means not yet looked up; an empty value still lets loading go
     * on, but getCommandsString adds a "device" command only for a non-empty value.
     */
    private static String advertisingId = null;

    private TaboolaAdListener adListener;

    private TaboolaEventListener eventListener;

    private TaboolaLoadListener loadListener;

    private CustomTabsServiceConnection tabsConnection = null;

    private boolean itemClickEnabled = true;

    private boolean autoResizeHeight;

    private boolean highlighted = false;

    /**
     * True from opening a custom tab until the window becomes visible again; while true,
     * openChromeTab opens nothing and the next visible window counts as the tab closing.
     */
    private boolean chromeTabOpen = false;
    /**
     * True only when the context is itself an Activity; it picks custom tab or browser, the
     * NEW_TASK flag, and how popup URLs are handled.
     */
    private boolean activityContext = false;

    /**
     * While false, a click on a non-organic item still opens even when the event listener returns
     * false.
     */
    private boolean clickOverride = false;

    private boolean customTabsAvailable = false;

    /**
     * Set by the service connection callback and cleared on disconnect or unbind; getSession makes
     * a session only while this is non-null.
     */
    private CustomTabsClient tabsClient = null;

    /**
     * Each map becomes one "_taboola.push({...});" statement, in list order, in both the rendered
     * page and runOnWebView.
     */
    private ArrayList<Map<String, String>> commands;

    /**
     * Lets notifyLoadResult report only the first result of each load; loadWebView sets it back to
     * false.
     */
    private boolean adLoaded = false;

    private String mode;

    private String publisher;

    private String pageId;

    private String pageUrl;

    private String pageType;

    private String placement;

    private String widgetStyle;

    private String framework;

    private WebView webView;

    private String mediatedVia;

    /**
     * Static height cap in px for resizeHeight; 0 means not yet measured.
     */
    private static int maxWidgetHeight = 0;

    /**
     * Mirrors getVisibility() == VISIBLE; reload rebuilds nothing while false.
     */
    private boolean visible = false;

    /**
     * Set only when the software layer is chosen at creation; resizeHeight clears it after turning
     * the layer off once.
     */
    private boolean needsLayerReset = false;

    private String targetType;

    private static ServiceInterface service = null;

    /**
     * Random per instance and the key for every service call of this widget.
     */
    private String widgetId = UUID.randomUUID().toString();

    private boolean scrollEnabled;

    /**
     * Stops a burst of scroll changes from queuing more than one nudge-and-restore pair before the
     * restore runs.
     */
    private boolean scrollUpdatePending = false;

    private Messenger messenger;

    /**
     * Rebuilt on each successful render; maps an item id to its type text, where only "organic"
     * marks an organic item.
     */
    private HashMap<String, String> itemsMap = null;

    /**
     * Reused across calls so that List.contains, which compares maps by content, finds it and the
     * device command is added at most once per commands list.
     */
    private Map<String, String > deviceParams = new HashMap<>();

    protected WebChromeClient getWebChromeClient() {

        // Each console message is passed to one of three b methods by its level; returning true
        // marks it handled, and levels not listed, such as TIP, go nowhere.
        return new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String text = consoleMessage.message();
                switch (consoleMessage.messageLevel()) {
                    case DEBUG:
                    case LOG:
                        b.d("TaboolaSDK", "JS [" + text + "]");
                        break;

                    case WARNING:
                        b.a("TaboolaSDK", "JS [" + text + "]");
                        break;

                    case ERROR:
                        b.b("TaboolaSDK", "JS [" + text + "]");
                        break;

                }
                return true;
            }

        };

    }

    protected WebViewClient getWebViewClient() {
        // Every navigation goes through handleUrl, which returns true on each path, so the WebView
        // never loads a navigated URL itself.
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                b.d("TaboolaSDK", "shouldOverrideUrlLoading :: loading URL " + url);
                return handleUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                b.d("TaboolaSDK", "onPageFinished :: page finished loading url " + url);
                // The script calls the "htmlout" interface, which initWebView adds under the same
                // condition.
                if (serviceAvailable) {
                    // execute js to get html content
                    view.loadUrl("javascript:window.htmlout.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                b.d("TaboolaSDK", "onReceivedError :: errorCode " + errorCode + " failingUrl " + failingUrl + " description " + description);
                // Reports failure, but because notifyLoadResult acts once per load, an error after
                // a successful render is ignored.
                notifyLoadResult(false);
            }
        };

        b.d("TaboolaSDK", "getWebViewClient :: initialized");
        return client;
    }

    private void ensureAdvertisingId(){
        // Three cases: a cached id (empty or not) loads at once; a null cache with a synchronous
        // lookup result caches it and recurses into the cached branch; a null lookup registers a
        // callback that caches the received id and loads later, so nothing loads now.
        if (advertisingId == null){
            String id = com.taboola.android.utils.a.a(getContext());

            if (id == null){
                com.taboola.android.utils.a.a(getContext(), receivedId -> {
                    advertisingId = receivedId;
                    loadWebView();
                });
                return;
            }
            advertisingId = id;
            // Cannot recurse again, since advertisingId is now non-null.
            ensureAdvertisingId();
        }else{
            if (advertisingId.isEmpty()){
                loadWebView(); // continue without an advertising id
                return;
            }
            if (!advertisingId.isEmpty()){
                loadWebView();
                return;
            }
        }
    }

    private void loadWebView() {
        // String.format fills the template by position, so the eleven arguments must stay in the
        // order of the template's format specifiers; an empty template, as after a read failure,
        // yields empty html.
        String commands = getCommandsString();

        String genericForDebug = com.taboola.android.utils.g.a(getContext(), mediatedVia, "Taboola Android SDK");

        String htmlTemplate = getHtmlTemplateFileContent();

        String html = String.format(htmlTemplate,
                this.widgetStyle,
                commands,
                this.pageType,
                this.pageId,
                this.pageUrl,
                this.mode,
                this.placement,
                this.framework,
                this.targetType,
                genericForDebug,
                this.publisher
        );

        b.d("TaboolaSDK", "initWebView :: loadDataWithBaseURL -> rendering html");
        b.d("TaboolaSDK", "loadWebView html:\n" + html);
        // Cleared before loading so that the new page's render or error is reported even if an
        // earlier load already reported.
        adLoaded = false;
        webView.loadDataWithBaseURL(BaseUrl, html, "text/html", "utf-8", null);
        // addView fails for a child that still has a parent; reload detaches the reused WebView
        // through reset(false) before calling here.
        addView(webView);
    }

    /*
     * Compile a list of taboola commands
     */
    private String getCommandsString() {
        // Example: commands [{mode:m}, {placement:p}] give
        // _taboola.push({"mode":"m"});_taboola.push({"placement":"p"}); with each key and value
        // quoted by toJsString.
        if (advertisingId != null && !advertisingId.isEmpty()){
            deviceParams.put("device", advertisingId);

            if (!commands.contains(deviceParams)){
                // Appended at the end of the list, so it is pushed after the commands present now,
                // and later addCommand entries follow it.
                commands.add(deviceParams);
                b.d("TaboolaSDK", "AdvertisingId [" + advertisingId + "] added to commands");
            }
        }

        StringBuilder commandsString = new StringBuilder();
        for (Map<String, String > command: commands){
            commandsString.append("_taboola.push(").append(commandToString(command)).append(");");
        }
        b.e("TaboolaSDK", "getCommandsString  " + commandsString.toString());

        return commandsString.toString();
    }

    private String commandToString(Map<String, String> command) {
        // Joins quoted key:value pairs with commas in the map's own iteration order, which a
        // HashMap does not fix; an empty map gives "{}".
        StringBuilder commandsString = new StringBuilder();

        boolean isFirstKey = true;
        for (Map.Entry<String, String> item: command.entrySet()){
            if (!isFirstKey) {
                commandsString.append(",");
            }else {
                isFirstKey = false;
            }
            String key = item.getKey();
            String value = item.getValue();

            commandsString.append(toJsString(key)).append(":").append(toJsString(value));
        }

        b.e("TaboolaSDK", " commandToString   {" + commandsString.toString() + "}");
        return "{" + commandsString.toString() + "}";
    }

    private static String toJsString(String value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.replace("<", "\\u003c")
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    private String getHtmlTemplateFileContent() {
        StringBuilder htmlTemplate = new StringBuilder();

        byte[] bytes;
        try {
            // Reads the asset in one read sized by available() and decodes it with the default
            // charset; an IOException leaves the result empty.
            InputStream ims = getContext().getAssets().open("template.html");
            bytes = new byte[ims.available()];
            ims.read(bytes);
            ims.close();
            htmlTemplate = new StringBuilder(new String(bytes));
        } catch (IOException e) {
            b.a("TaboolaSDK", "getHtmlTemplateFileContent :: error opening template file " + e.toString());
        }

        if (TextUtils.isEmpty(htmlTemplate)) {
            htmlTemplate = new StringBuilder();
        }
        return htmlTemplate.toString();
    }

    /*
     * Retrieve Chrome Tabs session
     */
    private CustomTabsSession getSession() {
        // The session follows the client: dropped when there is no client, created once per client
        // and then reused.
        if (tabsClient == null) {
            tabsSession = null;
        } else if (tabsSession == null) {
            tabsSession = tabsClient.newSession(null);
        }
        return tabsSession;
    }

    private CustomTabsSession tabsSession = null;

    /*
     * Handles urls loaded by the WebView: render callbacks ("tbla" scheme) and item clicks.
     */
    private boolean handleUrl(String url) {
        // A URL with the popup host opens directly without an Activity context; otherwise
        // com.taboola.android.utils.f.a gets the first chance and the URL opens only when that
        // returns false.
        if (url.contains("popup.taboola.com")) {
            if(!activityContext){
                openUrl(url);
                return true;
            }

            boolean didhandle = com.taboola.android.utils.f.a(getContext(), url);
            if (didhandle) return didhandle;

            openUrl(url);
            return true;
        }

        Uri parsedUrl = Uri.parse(url);
        String scheme = parsedUrl.getScheme();
        // Only the "onRender" authority of the "tbla" scheme is handled; any other tbla URL falls
        // through to return true with nothing done.
        if (scheme != null && scheme.equals("tbla")) {
            String authority = parsedUrl.getAuthority();
            if (authority.equals("onRender")) {
                String successParam = parsedUrl.getQueryParameter("success");

                // Success needs the exact text "true"; a missing or other value reports failure.
                if (successParam == null || !successParam.equals("true")) {
                    notifyLoadResult(false);
                    b.d("TaboolaSDK", "Failed to load ad");
                    return true;
                }

                // The parameter must be a JSON array of one-key objects, such as
                // [{"12":"organic"},{"34":"other"}], giving 12→organic and 34→other. On a
                // JSONException, entries parsed before the error stay.
                itemsMap = new HashMap<>();
                try {
                    String itemsMapParams = parsedUrl.getQueryParameter("itemsMap");
                    if (itemsMapParams != null){
                        JSONArray json = new JSONArray(itemsMapParams);
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject object = json.getJSONObject(i);
                            // Only the first key of each object is read.
                            String value = (String)object.names().get(0);
                            itemsMap.put(value, object.getString(value));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Get widget height
                String heightParam = parsedUrl.getQueryParameter("height");
                // The height comes in dp and is turned into px, so "300" at density 2.0 gives 600.
                // A missing, non-numeric or non-positive height reports no result at all, and
                // adLoaded stays false.
                if (heightParam != null) {
                    int possibleHeight = -1;
                    try {
                        possibleHeight = dpToPx(Integer.parseInt(heightParam));
                    } catch (Exception e) {
                        b.a("TaboolaSDK", "Unable to get widget height");
                    }
                    if (possibleHeight > 0) {
                        // On KitKat and lower, scroll changes get a listener, and after 3000 ms
                        // the WebView is scrolled one pixel down and back.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            // Check for scroll changes
                            addScrollListener();
                            // Toggle scroll after 3 sec
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        webView.scrollTo(0, 1);
                                        webView.scrollTo(0, 0);
                                    } catch (Exception e) {
                                        b.a("TaboolaSDK", "Failed to toggle WebView scroll");
                                    }
                                }
                            }, 3000);
                        }

                        // Notified before resizing, so onAdReceived and onAdLoaded reach listeners
                        // before onResize.
                        notifyLoadResult(true);

                        resizeHeight(possibleHeight);
                        b.d("TaboolaSDK", "Ad loaded successfully. height:" + heightParam);
                        return true;
                    }
                }
            }
        } else {
            // Decide whether the clicked url is opened by the widget
            boolean openClickedUrl;
            // Any other URL is an item click. Open means the widget opens the URL itself; without
            // an event listener it always does.
            TaboolaEventListener listener = getTaboolaEventListener();
            if (listener != null) {
                boolean organic;
                // Check first if we can use itemsMap
                if (url.startsWith("https://trc.taboola.com") && itemsMap != null) {
                    String itemId = parsedUrl.getQueryParameter("redir");
                    if (itemId == null) {
                        itemId = parsedUrl.getQueryParameter("url");
                    }
                    String organicValue = itemsMap.get(itemId);
                    if (organicValue != null) {
                        organic = organicValue.equals("organic");
                    } else {
                        organic = false;
                    }
                } else {
                    organic = true;
                }
                // With clicks enabled, a true result opens the URL; a false result keeps it closed
                // unless clickOverride is false and the item is not organic. With clicks disabled,
                // the URL always opens.
                if (isItemClickEnabled()) {
                    if (!getTaboolaEventListener().onItemClick(url, organic)) {
                        openClickedUrl = false;
                        // Only organic items may override the default click action
                        if (!clickOverride && !organic) {
                            b.d("TaboolaSDK", "onItemClick: Performing default click action even though click handler returned “false”." +
                                    "Can only override default click action for organic items");
                            openClickedUrl = true;
                        }
                    } else {
                        openClickedUrl = true;
                    }
                } else {
                    b.d("TaboolaSDK", "not using click handler, item will open externally");
                    openClickedUrl = true;
                }
            } else {
                openClickedUrl = true;
            }

            // Sent for every click, whether or not the URL is then opened.
            if (adListener != null) {
                adListener.onAdClicked();
            }
            postGlobalNotification("TABOOLA_ITEM_DID_CLICK", this, null);

            if (openClickedUrl){
                openUrl(url);
                return true;
            }
        }
        // Always true, so the WebView itself never follows the URL.
        return true;
    }

    private void notifyLoadResult(boolean success) {
        // Order: load listener, then ad listener, then the broadcast; the failure broadcast
        // carries a null value.
        if (!adLoaded) {
            adLoaded = true;
            if (loadListener != null) {
                if (success) {
                    loadListener.onAdReceived(this);
                } else {
                    loadListener.onAdFailed("No ads sent");
                }
            }
            if (adListener != null) {
                if (success) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad("No ads sent");
                }
            }
            if (success) {
                postGlobalNotification("TABOOLA_DID_RECEIVE_AD", this, null);
            } else {
                postGlobalNotification("TABOOLA_DID_FAIL_AD", this, null);
            }
        }
    }

    private void reset(boolean resetCommands) {
        // reset(true) also swaps in a new commands list, which drops added commands and the device
        // entry, restores defaults and forgets the WebView so initWebView builds a new one;
        // reset(false) only detaches it.
        removeWebView();
        if (resetCommands) {
            commands = new ArrayList<>();
            setDefaultValues();
            webView = null;
        }
    }

    private void removeWebView() {
        // Clean up previous WebView if such exists
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent!= null){
                parent.removeView(webView);
            }
        }
    }

    // Check if hardware acceleration exceeds GPU limits
    private boolean exceedsGpuLimit(int height) {
        // Compares the bytes for a full-width 32-bit bitmap with the maximum drawing cache size;
        // for example, width 1080 and height 2000 need 8,640,000 bytes.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        // Each pixel takes 4 bytes (32-bit RGBA)
        long necessaryBytesForCacheSetting = width * height * 4;

        int maxCacheSettingSize = ViewConfiguration.get(getContext()).getScaledMaximumDrawingCacheSize();
        return necessaryBytesForCacheSetting > maxCacheSettingSize;
    }

    private boolean hasRequiredParams() {
        // Both mode and publisher must be non-empty; otherwise initWebView loads nothing and no
        // load result is ever reported.
        if (mode == null || mode.equals("") || publisher == null || publisher.equals("")) {
            b.b("TaboolaSDK", "Required parameters were not set");
            return false;
        }
        return true;
    }

    private void resizeHeight(int height) {
        // Heights above the static cap are cut down, so 6000 px with a cap of 4096 becomes 4096;
        // with no layout params, new MATCH_PARENT width params are created.
        if (autoResizeHeight) {
            if (height > maxWidgetHeight) {
                height = maxWidgetHeight;
                b.d("TaboolaSDK","Ad height exceeds max dimensions supported by the GPU." +
                        " Using max available " + maxWidgetHeight + " px");
            }

            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();

            if (layoutParams != null) {
                layoutParams.height = height;
            } else {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            }

            this.setLayoutParams(layoutParams);
            b.d("TaboolaSDK", "resized widget height to " + height + " px");

            postGlobalNotification("TABOOLA_VIEW_RESIZED", this, height);

            if (getTaboolaEventListener() != null){
                getTaboolaEventListener().onResize(this, height);
            }

            // Check if we need to worry about hardware acceleration limitations of the device
            if (needsLayerReset && exceedsGpuLimit(height)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    webView.setLayerType(LAYER_TYPE_NONE, null);
                    needsLayerReset = false;
                    reload();
                }
            }
        }
    }

    public TaboolaWidget setMediatedVia(String mediatedVia) {
        this.mediatedVia = mediatedVia;
        return this;
    }

    public TaboolaWidget setScrollEnabled(boolean scrollEnabled) {
        // Applied on the next initWebView, through updateScrollMode.
        this.scrollEnabled = scrollEnabled;
        return this;
    }

    private void updateScrollMode() {
        // Needs a non-null webView. Both listeners return false, so the WebView still gets every
        // touch; they differ only in whether ancestors may intercept the gesture.
        if (scrollEnabled) {
            // Let the parent intercept touch events
            webView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            });

            webView.setVerticalScrollBarEnabled(true);
        } else {
            webView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Keep the underlying content from scrolling
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });

            webView.setVerticalScrollBarEnabled(false);
        }
        b.d("TaboolaSDK", "checkIfNeedScroll :: scroll enabled " + scrollEnabled);
    }

    @SuppressLint("AddJavascriptInterface")
    protected void initWebView() {
        // Built only once, because reset(false) keeps the instance, so the settings and the
        // listeners below survive reloads; the steps after this block run on every call.
        if (webView == null) {
            webView = new WebView(getContext());
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Transparent background
            webView.setBackgroundColor(Color.TRANSPARENT);

            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            webView.getSettings().setUseWideViewPort(true);

            webView.setWebViewClient(getWebViewClient());
            webView.setWebChromeClient(getWebChromeClient());

            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // Increases priority when loading resources
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Cached resources are used even when expired; the network is used only without a
            // cached copy.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            // If Android Sdk version is KitKat or above - enable hardware acceleration
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Pre-KitKat Honeycomb devices get a software layer, which resizeHeight turns off
                // once when the height exceeds the drawing cache limit; older devices keep the
                // default layer type.
                webView.setLayerType(LAYER_TYPE_HARDWARE, null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Software rendering; the layer is reset when the height exceeds the GPU limit
                webView.setLayerType(LAYER_TYPE_SOFTWARE, null);
                needsLayerReset = true;
            }

            b.d("TaboolaSDK", "initWebView :: initialized WebView");
        }

        // Configure scroll mode
        updateScrollMode();

        CookieManager.getInstance().setAcceptCookie(true);

        if (hasRequiredParams()) {
            // Check for advertising id
            ensureAdvertisingId();
        }

        // send data
        if (serviceAvailable) {
            webView.addJavascriptInterface(new HTMLOUTObject(), "htmlout");
            b.d("TaboolaSDK", "added js interface for retrieving html content");
            sendStateToService();
        }
    }

    private void initBasic() {
        // Visibility is captured here because setVisibility may never be called; a new
        // visibilityObserver is built around this widget. The log level always passes through
        // setLogLevel, which forces DEBUG while the service is available.
        setWillNotDraw(false);
        visible = getVisibility() == VISIBLE;
        visibilityObserver = new com.taboola.android.utils.h(this);
        visibilityObserver.a(this);
        visibilityObserver.a();
        framework = "mobile-sdk";
        setLogLevel(Log.DEBUG);
        b.d("TaboolaSDK", "init :: initialized basic components");
    }

    private void setDefaultValues() {
        // pageId ends as the empty string. mode and publisher are not reset, so a reset(true)
        // keeps them.
        pageId = "auto";
        pageId = "";
        pageUrl = "";
        placement = "";
        pageType = "";
        targetType = "mix";
        widgetStyle = "";
        scrollEnabled = false;
        autoResizeHeight = true;
        b.d("TaboolaSDK", "setDefValues :: initialize fields with default values");
    }

    /**
     * Public entry point to render or re-render; it keeps commands and the WebView, does nothing
     * while the widget is not visible, and returns this for chaining.
     */
    public TaboolaWidget reload() {
        b.d("TaboolaSDK"
                , "publisher[" + publisher + "]" +
                " mode[" + mode + "]" +
                " placement[" + placement + "]" +
                " pageType[" + pageType + "]" +
                " pageUrl[" + pageUrl + "] ");
        if (visible) {
            reset(false);
            initWebView();
        }
        return this;
    }

    private void openUrl(String url) {
        // A custom tab needs both tab support and an Activity context; any failure is caught, so a
        // click never throws out of handleUrl.
        try {
            if (customTabsAvailable && activityContext) {
                openChromeTab(url);
            } else {
                openNativeBrowser(url);
            }
        } catch (Exception e) {
            b.a("TaboolaSDK", "openUrlInTabsOrBrowser :: failed to open url " + e.toString());
        }
    }

    private void openChromeTab(String url) {
        // Ignores new opens until onWindowVisibilityChanged clears the flag.
        if (chromeTabOpen) return;
        if (adListener != null) {
            adListener.onAdOpened();
        }

        b.d("TaboolaSDK", "openChromeTab :: opening ad in a ChromeTab");
        chromeTabOpen = true;

        final CustomTabsIntent intent = new CustomTabsIntent.Builder(getSession()).build();
        intent.launchUrl(getContext(), Uri.parse(url));
    }

    private void updateMaxWidgetSize() {
        b.d("TaboolaSDK", "updateMaxWidgetSize :: called");
        // check if max size was initialized before
        if (maxWidgetHeight == 0) {
            int maxGpuSize = WidgetSizing.getMaxHeight(getContext());
            if (maxGpuSize == 0) {
                // Measure the widget size for the first time
                WidgetSizing.measureMaxHeight(TaboolaWidget.this, new WidgetSizing.ParentViewListener() {
                    @Override
                    public void run(int maxHeight) {
                        maxWidgetHeight = maxHeight;
                    }
                });
                return;
            }
            maxWidgetHeight = maxGpuSize;
        }
    }

    private void openNativeBrowser(String url) {
        if (adListener != null) {
            adListener.onAdLeftApplication();
        }

        b.d("TaboolaSDK", "openNativeBrowser :: opening add");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if(!activityContext) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            b.d("TaboolaSDK", "Widget is not using Activity context, so browser will be opened with Intent.FLAG_ACTIVITY_NEW_TASK flag");
        }

        getContext().startActivity(intent);
    }

    private static final String BaseUrl = "https://cdn.taboola.com/mobile-sdk/init/";

    public TaboolaWidget(Context context) {
        this(context, null);
    }

    public TaboolaWidget(final Context context, final AttributeSet attrs) {
        // Order matters: serviceAvailable is set before any service use, and commands and defaults
        // before the attributes. Attributes are read under two naming styles, the second set
        // winning, while a missing second attribute keeps the first because setters ignore null or
        // empty strings and booleans default to the current value.
        super(context, attrs);
        if (serviceAvailable == null){
            serviceAvailable = com.taboola.android.utils.d.a(context);
        }

        if (serviceAvailable) {
            service = ServiceInterface.getInstance(com.taboola.android.utils.g.a(getContext()));
            messenger = new Messenger(new TaboolaWidgetMessagesHandler(this));
            service.init(getContext());
            b.a(service);
        }

        // Checks the context's type directly, so a wrapper around an Activity counts as not an
        // Activity.
        activityContext = getContext() instanceof Activity;
        customTabsAvailable = com.taboola.android.utils.e.a(getContext());
        if (!activityContext) {
            b.b("TaboolaSDK", "Widget should be created using Activity context if possible");
        }
        // Set max dimensions supported by the GPU
        updateMaxWidgetSize();

        if (advertisingId == null){
            com.taboola.android.utils.a.b(getContext());
        }

        setSaveEnabled(true);
        commands = new ArrayList<>();
        setDefaultValues();

        // Set the attributes programmatically
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.TaboolaView, 0, 0);

        setPageType(typeArray.getString(R.styleable.TaboolaView_pageType));
        setTargetType(typeArray.getString(R.styleable.TaboolaView_targetType));
        setPageUrl(typeArray.getString(R.styleable.TaboolaView_pageUrl));
        setAutoResizeHeight(typeArray.getBoolean(R.styleable.TaboolaView_autoResizeHeight, autoResizeHeight));
        setScrollEnabled(typeArray.getBoolean(R.styleable.TaboolaView_scrollEnabled, scrollEnabled));
        setItemClickEnabled(typeArray.getBoolean(R.styleable.TaboolaView_itemClickEnabled, itemClickEnabled));

        setMode(typeArray.getString(R.styleable.TaboolaView_mode));
        setPublisher(typeArray.getString(R.styleable.TaboolaView_publisher));
        setPlacement(typeArray.getString(R.styleable.TaboolaView_placement));
        setPageType(typeArray.getString(R.styleable.TaboolaView_page_type));
        setTargetType(typeArray.getString(R.styleable.TaboolaView_target_type));
        setPageUrl(typeArray.getString(R.styleable.TaboolaView_url));
        setAutoResizeHeight(typeArray.getBoolean(R.styleable.TaboolaView_auto_resize_height, autoResizeHeight));
        setScrollEnabled(typeArray.getBoolean(R.styleable.TaboolaView_scroll_enabled, scrollEnabled));
        setItemClickEnabled(typeArray.getBoolean(R.styleable.TaboolaView_item_click_enabled, itemClickEnabled));

        typeArray.recycle();

        if (serviceAvailable){
            // Registered after the attributes, so the service gets the placement from XML.
            service.registerWidget(widgetId, placement, messenger);
        }
        setGravity(Gravity.CENTER);
        initBasic();
    }

    private class HTMLOUTObject {
        @JavascriptInterface
        public void processHTML(String html) {
            // Forward the rendered html to the service
            if (service != null){
                service.sendHtml(widgetId, html);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.removeJavascriptInterface("htmlout");
                        }
                    }
                });
            }
        }
    }

    private void bindTabsService()
    {
        try {
            // Binding is asynchronous: the callback later stores the client and warms it up, and
            // it is cleared on disconnect.
            tabsConnection = new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                    tabsClient = client;
                    tabsClient.warmup(0L);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    tabsClient = null;
                }
            };

            CustomTabsClient.bindCustomTabsService(getContext(), "com.android.chrome", tabsConnection);
        } catch (Exception e){
            b.a("TaboolaSDK", "initComponent :: failed bind custom tab service : " + e.toString());
        }

        // Runs only when a client is still held from an earlier connection, since the new
        // connection's callback has not arrived yet.
        if (tabsClient != null) {
            tabsClient.warmup(0L);
        }
    }

    public void h(final String script) {
        // Wraps the script in a single push statement and runs it after 200 ms.
        String command = "_taboola.push(" + script + ");";
        b.d("TaboolaSDK", "Taboola visible");
        b.d("TaboolaSDK", command);
        runScriptDelayed(command, 200);
    }

    public void f() {
        b.d("TaboolaSDK", "Taboola invisible");
    }

    private boolean isHighlighted() {
        return highlighted;
    }

    private void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        // Needs a non-null webView.
        if (highlighted) {
            // Highlight container with green background for debug
            webView.setBackgroundColor(Color.GREEN);
        } else {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public String getMode() { return this.mode; }

    public TaboolaWidget setMode(String mode) {
        // Null or empty values are ignored, so a set value cannot be cleared again; the setters
        // below follow the same rule.
        if (mode != null && !mode.isEmpty()) {
            this.mode = mode;
        }
        return this;
    }

    public String getPublisher() { return this.publisher;}

    public TaboolaWidget setPublisher(final String publisher) {
        if (publisher != null && !publisher.isEmpty()) {
            this.publisher = publisher;
        }
        return this;
    }

    public TaboolaWidget setAutoResizeHeight(boolean autoResizeHeight) {
        this.autoResizeHeight = autoResizeHeight;
        return this;
    }

    public TaboolaEventListener getTaboolaEventListener() {
        return eventListener;
    }

    public String getOptionalWidgetStyle() {
        return widgetStyle;
    }

    public String getPageId() {
        return pageId;
    }

    public void addCommand(HashMap<String, String> command) {
        // Takes effect on the next loadWebView or runOnWebView, each of which rebuilds the whole
        // push string.
        commands.add(command);
    }

    @Deprecated
    public boolean isItemClickEnabled() {
        return itemClickEnabled;
    }

    @Deprecated
    public void setItemClickEnabled(boolean itemClickEnabled) {
        this.itemClickEnabled = itemClickEnabled;
    }

    public TaboolaWidget setAdListener(TaboolaAdListener listener) {
        adListener = listener;
        return this;
    }

    public TaboolaWidget setEventListener(TaboolaEventListener listener) {
        eventListener = listener;
        return this;
    }

    public TaboolaWidget setLoadListener(TaboolaLoadListener listener) {
        loadListener = listener;
        return this;
    }

    public void setLogLevel(int level){
        // The given level is used only when the service is not available.
        if (serviceAvailable){
            b.a(Log.DEBUG);
        } else {
            b.a(level);
        }
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public TaboolaWidget setPageUrl(final String pageUrl) {
        if (pageUrl != null && !pageUrl.isEmpty()) {
            this.pageUrl = pageUrl;
        }
        return this;
    }

    public String getPageType() {
        return pageType;
    }

    public TaboolaWidget setPageType(final String pageType) {
        if (pageType != null && !pageType.isEmpty()) {
            this.pageType = pageType;
        }
        return this;
    }

    public String getPlacement() {
        return placement;
    }

    public TaboolaWidget setPlacement(final String placement) {
        if (placement != null && !placement.isEmpty()) {
            this.placement = placement;
            // Also sends the placement to the service under widgetId; in the constructor this
            // comes before registerWidget.
            if (serviceAvailable){
                service.updatePlacement(widgetId, this.placement);
            }
        }
        return this;
    }

    public TaboolaWidget setTargetType(final String targetType) {
        if (targetType != null && !targetType.isEmpty()) {
            this.targetType = targetType;
        }
        return this;
    }

    public String getTargetType() {
        return targetType;
    }

    /**
     * Created lazily in addScrollListener on the calling thread's looper.
     */
    private Handler handler;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    private void removeScrollListener() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    private void addScrollListener() {
        // The old listener is removed first, so repeated renders do not stack listeners.
        removeScrollListener();

        if (handler == null) {
            handler = new Handler();
        }

        final Runnable nudgeScroll = new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.scrollTo(0, 1);
                }
            }
        };
        final Runnable restoreScroll = new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.scrollTo(0, 0);
                }
                scrollUpdatePending = false;
            }
        };

        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Both runnables go to the same handler back to back, so the nudge runs before the
                // restore, which clears the pending flag.
                if (!scrollUpdatePending) {
                    scrollUpdatePending = true;
                    handler.post(nudgeScroll);
                    handler.post(restoreScroll);
                }
            }
        };

        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // The window turning visible after a tab opened counts as the tab closing.
        if (chromeTabOpen && visibility == VISIBLE) {
            if (adListener != null) {
                adListener.onAdClosed();
            }
            chromeTabOpen = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        b.d("TaboolaSDK", "onDetachedFromWindow");
        // Binds again on each attach; onDetachedFromWindow unbinds.
        bindTabsService();
        if (service != null){
            service.onWidgetAttached(widgetId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        b.d("TaboolaSDK", "onDetachedFromWindow");
        visibilityObserver.c();
        unbindTabsService();
        if (service != null){
            service.onWidgetDetached(widgetId);
        }
    }

    private void unbindTabsService() {
        // Nothing to do if never bound or already unbound; the session and client are cleared so
        // getSession returns null until a new connection.
        if (tabsConnection == null) {
            return;
        }

        try {
            getContext().unbindService(tabsConnection);
        }
        catch (Exception e){
            b.a("TaboolaSDK", "unbindCustomTabsService :: failed to unbind custom tab service : " + e.toString());
        }

        tabsConnection = null;
        tabsSession = null;
        tabsClient = null;
    }

    private void sendStateToService() {
        // A TreeMap keeps keys sorted; command entries are keyed "Command<index>: <key>", for
        // example "Command0: mode".
        Map<String, String> stateInfo = new TreeMap<>();
        stateInfo.put("PageId", pageId);
        stateInfo.put("PageType", pageType);
        stateInfo.put("PageUrl", pageUrl);
        stateInfo.put("Placement", placement);
        stateInfo.put("Mode", mode);
        stateInfo.put("TargetType", targetType);
        stateInfo.put("WidgetStyle", widgetStyle);
        stateInfo.put("Publisher", publisher);
        stateInfo.put("Framework", framework);
        stateInfo.put("MediatedVia", mediatedVia);
        stateInfo.put("IsItemClickEnabled", String.valueOf(itemClickEnabled));
        stateInfo.put("IsScrollEnabled", String.valueOf(scrollEnabled));

        for (int i=0; i < commands.size(); i++){
            Map<String, String> command = commands.get(i);

            for (Map.Entry<String, String> item : command.entrySet()) {
                stateInfo.put("Command" + i + ": " + item.getKey(), item.getValue());
            }
        }

        service.updateState(widgetId, stateInfo);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        b.c("TaboolaSDK", "onLayout : changed? " + changed + " l:" + left + " t:" + top + " r:" + right + " b:" + bottom);

        // Each changed layout schedules one re-run of the commands at the next pre-draw.
        if (changed){
            addPreDrawListener();
        }
    }

    public void runOnWebView(){
        if (webView != null) {
            // Posted to the WebView's queue, then delayed another 200 ms; getCommandsString may
            // add the device entry here too.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    runScriptDelayed(getCommandsString(), 200);
                }
            });
        }
    }

    private void runScriptDelayed(final String script, final long delayMillis) {
        // The Handler uses the calling thread's looper; nothing is scheduled without a WebView.
        if (webView != null){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            b.d("TaboolaSDK", "javascript injected " + s);
                        }
                    });
                }
            },delayMillis);
        }
    }

    public void addPreDrawListener(){
        if (webView != null) {
            // One-shot: removes itself at the first pre-draw, and returning true lets that draw go
            // on.
            webView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (webView != null) {
                        webView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    runOnWebView();
                    return true;
                }
            });
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Passing null to super discards the saved state; no widget fields are restored.
        super.onRestoreInstanceState(null);
        b.c("TaboolaSDK", "View onRestoreInstaceState");
    }

    @Override
    public void setVisibility(int visibility) {
        // Keeps visible in sync, so a reload after showing the widget renders.
        super.setVisibility(visibility);
        visible = getVisibility() == VISIBLE;
        b.d("TaboolaSDK", "setVisibility :: visibility changed " + visibility);
    }

    private void postGlobalNotification(String action, TaboolaWidget widget, Object value) {
        // A local broadcast stays in this process; only the fail and resize actions carry a value,
        // and resize expects an Integer.
        Intent intent = new Intent("com.taboola.android.GLOBAL_NOTIFICATIONS_KEY");
        intent.putExtra("GLOBAL_NOTIFICATIONS_MESSAGES_KEY", action);

        TaboolaSerializable serial = new TaboolaSerializable();
        serial.setTaboolaWidget(widget);

        intent.putExtra("GLOBAL_NOTIFICATIONS_WIDGET_KEY", serial);

        switch (action) {
            case "TABOOLA_DID_FAIL_AD":
                intent.putExtra("GLOBAL_NOTIFICATIONS_VALUE_KEY", (String)value);
                break;

            case "TABOOLA_VIEW_RESIZED":
                intent.putExtra("GLOBAL_NOTIFICATIONS_VALUE_KEY", ((Integer) value).intValue());
                break;

        }
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        b.d("TaboolaSDK", "post global notification " + action);
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Rounds to the nearest pixel; 150 dp at density 2.75 is 412.5, which rounds to 413.
        return Math.round(dp * (displayMetrics.density));
    }

    /**
     * Created in initBasic; onDetachedFromWindow calls its c().
     */
    private com.taboola.android.utils.h visibilityObserver = null;

}
