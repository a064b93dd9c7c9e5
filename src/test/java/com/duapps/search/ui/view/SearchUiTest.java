/*
 * Drives the search screen, its hotword card, dialogs, ripple views and ad pager under Robolectric
 * and checks what each shows and reports. Most tests start SearchFragmentActivity through start(),
 * which can pass a bundle of launch extras. They type into the search box and read back the list
 * adapters, the URL the web view last loaded, and the saved search history. Suggestion tests point
 * the suggestion URL preference at a local HttpServer. Ad tests point the ads.file system property
 * at a JSON file. Both the server and the property are undone in tearDown so that no test sees
 * another's setup.
 */
package com.duapps.search.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dcmobile.AdData;
import com.dcmobile.AdManager;
import com.duapps.search.ui.act.SearchFragmentActivity;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.StoragePaths;
import com.pelvorix.android.statistics.StatisticsManager;
import com.sun.net.httpserver.HttpServer;

import app.taboola.SearchConfig;
import app.taboola.SearchHistory;
import app.taboola.SearchItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SearchUiTest {
    /**
     * The application context, fetched again before each test.
     */
    private Application app;
    /**
     * Set only by startServer, so tearDown stops it only in the tests that started one.
     */
    private HttpServer server;
    /**
     * The activity built by start; the view helpers below look views up in it, so they need start
     * to have run first.
     */
    private SearchFragmentActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        // servedAds sets this property; clearing it keeps an ads file from one test out of the
        // next.
        System.clearProperty("ads.file");
    }

    /**
     * Builds the activity and runs it through setup(), which covers create, start and resume. It
     * then idles the main looper so that work the activity posted while starting has already run
     * when the test makes its first check.
     */
    private SearchFragmentActivity start(Bundle bundle) {
        Intent intent = new Intent(app, SearchFragmentActivity.class);
        if (bundle != null) {
            // The launch options travel as one nested bundle under this extra key, not as separate
            // extras.
            intent.putExtra("yahooBundleKey", bundle);
        }
        activity = Robolectric.buildActivity(SearchFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Makes the launch bundle that carries a source tag; the search URLs checked below show it as
     * the type parameter.
     */
    private Bundle sourceTag(String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("searchSourceTagKey", tag);
        return bundle;
    }

    private EditText input() {
        return (EditText) activity.findViewById(R.id.search_edit_text);
    }

    private ListView list(int id) {
        return (ListView) activity.findViewById(id);
    }

    /**
     * Reads the last URL the shadowed web view was asked to load, so a search can be checked
     * without a network.
     */
    private String shownUrl() {
        return shadowOf((WebView) activity.findViewById(R.id.search_web_view)).getLastLoadedUrl();
    }

    /**
     * Collects the keyword of each adapter row in display order; the history list ends with an
     * empty keyword, which stands for its delete-all row.
     */
    private List<String> keywords(ListView listView) {
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            words.add(((SearchItem) listView.getAdapter().getItem(i)).getKeyword());
        }
        return words;
    }

    /**
     * Focuses the box before setting the text, since the focused state decides which list appears;
     * idling then runs the handlers the text change posted.
     */
    private void type(String text) {
        input().requestFocus();
        input().setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startServer(String reply) throws Exception {
        // Port 0 lets the system choose a free port, and the real port is read back when the
        // suggestion URL is written.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets the same canned reply, whatever query string follows q=.
        server.createContext("/query", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Stores the suggestion URL in the search_config preferences ending in q=, so the typed
        // text is added after it as the query.
        app.getSharedPreferences("search_config", Context.MODE_PRIVATE).edit()
                .putString(SearchConfig.KEY_SUGGESTION_URL,
                        "http://127.0.0.1:" + server.getAddress().getPort() + "/query?q=").apply();
    }

    /** Lets the 250 ms pause pass on the suggestion thread, then waits for its reply on the main thread. */
    private void awaitSuggestions(ListView suggestions, int count) throws Exception {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Polls for at most 200 rounds of 20 ms, about 4 s of real time, because the HTTP reply
        // arrives on another thread and its result is posted to the main looper.
        for (int i = 0; i < 200 && suggestions.getAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void clickPositive(Dialog dialog) {
        dialog.findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typingShowsHistoryAtOnceThenServerSuggestionsWithKeywordBold() throws Exception {
        // The reply is a two-item array: the echoed query, then the suggestions. "dog" does not
        // contain "cat", and the check below shows it left out.
        startServer("[\"cat\", [\"cat food\", \"dog\", \"catalog\"]]");
        SearchHistory.getInstance(app).addRecord("cat videos");
        start(null);
        type("cat");
        ListView suggestions = list(R.id.search_mysearch_listview);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        // Saved history that matches the text appears at once, before any server reply.
        assertEquals(Arrays.asList("cat videos"), keywords(suggestions));

        awaitSuggestions(suggestions, 3);
        // Server suggestions come after the history matches, in the order the server sent them.
        assertEquals(Arrays.asList("cat videos", "cat food", "catalog"), keywords(suggestions));
        // Row 1 is "cat food"; only the typed "cat" inside it carries a bold span.
        View row = suggestions.getAdapter().getView(1, null, suggestions);
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.search_history_item_text)).getText();
        StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals("cat", text.subSequence(text.getSpanStart(bold[0]), text.getSpanEnd(bold[0])).toString());
    }

    @Test
    public void staleServerReplyIsDropped() throws Exception {
        // The reply echoes "ca", but the text typed was "cat". The list stays empty because the
        // reply does not match the current text.
        startServer("[\"ca\", [\"car\"]]");
        start(null);
        type("cat");
        ListView suggestions = list(R.id.search_mysearch_listview);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Gives the real HTTP round trip time to finish, so that an empty list means the reply was
        // dropped and not that it has not arrived yet.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, suggestions.getAdapter().getCount());
    }

    @Test
    public void searchIconSavesWordsAndHostShowsEncodedYahooUrlWithSourceTag() {
        // The source tag "buzz" comes back as the type parameter of the built URL.
        start(sourceTag("buzz"));
        type("cats & dogs");
        activity.findViewById(R.id.search_logo).performClick();
        // The space and the ampersand are percent-encoded as %20 and %26, so the & cannot split
        // the query parameters.
        assertEquals("https://search.yahoo.com/search?p=cats%20%26%20dogs&type=buzz", shownUrl());
        // The newest search is stored at index 0 of the history.
        assertEquals("cats & dogs", SearchHistory.getInstance(app).getRecords().get(0).getKeyword());
        assertTrue(StatisticsManager.getInstance().getEvents().contains("search_engine:Yahoo"));
    }

    @Test
    public void imeSearchActionAndHistoryRowAndSuggestionRowSearchToo() throws Exception {
        startServer("[\"tea\", [\"tea cups\"]]");
        SearchHistory.getInstance(app).addRecord("coffee");
        start(sourceTag("t"));
        type("news");
        // Fires editor action 3 on the box directly, with no keyboard involved.
        input().onEditorAction(3);
        assertEquals("https://search.yahoo.com/search?p=news&type=t", shownUrl());

        input().requestFocus();
        // An empty, focused box switches the screen to the history list.
        input().setText("");
        ListView records = list(R.id.search_records_listview);
        // History is now "news" (the newest), then "coffee", then the delete-all row, so position
        // 1 searches "coffee".
        records.performItemClick(null, 1, 1);
        assertEquals("https://search.yahoo.com/search?p=coffee&type=t", shownUrl());

        type("tea");
        ListView suggestions = list(R.id.search_mysearch_listview);
        awaitSuggestions(suggestions, 1);
        suggestions.performItemClick(null, 0, 0);
        assertEquals("https://search.yahoo.com/search?p=tea%20cups&type=t", shownUrl());
        List<String> history = new ArrayList<String>();
        for (SearchItem item : SearchHistory.getInstance(app).getRecords()) {
            history.add(item.getKeyword());
        }
        // Newest first: "coffee" was searched again after "news", so it comes before it, with no
        // duplicate entry. The trailing "" is the delete-all entry.
        assertEquals(Arrays.asList("tea cups", "coffee", "news", ""), history);
    }

    @Test
    public void hostShowsTheBundlesSearchUrl() {
        Bundle bundle = sourceTag("buzz");
        // A ready search URL in the bundle is loaded as given, and the content key fills the box.
        bundle.putString("searchUrl", "https://search.yahoo.com/search?p=moon");
        bundle.putString("searchContentKey", "moon");
        start(bundle);
        assertEquals("https://search.yahoo.com/search?p=moon", shownUrl());
        assertEquals("moon", input().getText().toString());
    }

    @Test
    public void focusedEmptyShowsHistoryWithDeleteAllLast() {
        SearchHistory.getInstance(app).addRecord("weather");
        SearchHistory.getInstance(app).addRecord("maps");
        start(null);
        input().requestFocus();
        ListView records = list(R.id.search_records_listview);
        assertEquals(View.VISIBLE, records.getVisibility());
        // "maps" was added last, so it is listed first; the delete-all row is always appended at
        // the end.
        assertEquals(Arrays.asList("maps", "weather", ""), keywords(records));
        View last = records.getAdapter().getView(2, null, records);
        assertEquals(app.getString(R.string.search_delete_all_records),
                ((TextView) last.findViewById(R.id.search_history_item_text)).getText().toString());
    }

    @Test
    public void longPressDeletesOneRecordAfterConfirm() {
        SearchHistory.getInstance(app).addRecord("weather");
        SearchHistory.getInstance(app).addRecord("maps");
        start(null);
        input().requestFocus();
        ListView records = list(R.id.search_records_listview);
        // Calls the long-click listener directly on position 0, which is "maps".
        records.getOnItemLongClickListener().onItemLongClick(records, null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // getRecords counts the trailing delete-all entry, so size() - 1 is the number of real
        // records; nothing is removed until the dialog is confirmed.
        assertEquals(2, SearchHistory.getInstance(app).getRecords().size() - 1);
        clickPositive(dialog);
        assertFalse(dialog.isShowing());
        // The list adapter is refreshed in place after the confirm, so the same ListView now shows
        // the remaining record.
        assertEquals(Arrays.asList("weather", ""), keywords(records));
        assertEquals(1, SearchHistory.getInstance(app).getRecords().size() - 1);
    }

    @Test
    public void deleteAllClearsHistoryAfterConfirm() {
        SearchHistory.getInstance(app).addRecord("weather");
        start(null);
        input().requestFocus();
        ListView records = list(R.id.search_records_listview);
        // With one record, position 1 is the delete-all row. Clicking it opens a confirm dialog
        // instead of searching.
        records.performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(1, SearchHistory.getInstance(app).getRecords().size() - 1);
        clickPositive(dialog);
        assertEquals(0, records.getAdapter().getCount());
        // Once everything is cleared, even the delete-all entry is gone.
        assertTrue(SearchHistory.getInstance(app).getRecords().isEmpty());
    }

    @Test
    public void pickingAnEngineChangesTheEngineUsed() {
        start(sourceTag("buzz"));
        activity.findViewById(R.id.search_engines_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View bing = null;
        // The engine rows are found among the dialog's touchable views by the engine name stored
        // in a view tag.
        for (View row : dialog.getWindow().getDecorView().getTouchables()) {
            if ("Bing".equals(row.getTag(R.id.search_engine_name_id))) {
                bing = row;
            }
        }
        assertNotNull(bing);
        bing.performClick();
        // Choosing an engine closes the dialog. Bing's URL then uses q= and no type parameter,
        // unlike Yahoo's.
        assertFalse(dialog.isShowing());
        type("moon");
        activity.findViewById(R.id.search_logo).performClick();
        assertEquals("https://www.bing.com/search?q=moon", shownUrl());
    }

    @Test
    public void enginesFileInTheAppsFolderReplacesTheShippedOneEvenWithAnIconMissing() throws Exception {
        // A search_engines.json in this folder replaces the engine list bundled with the app.
        File dir = new File(StoragePaths.searchEnginesPath);
        dir.mkdirs();
        File engines = new File(dir, "search_engines.json");
        File icon = new File(dir, "local.png");
        try {
            // The list icon is a copy of a bundled asset. The bar icon names a file that is never
            // created, and the search must still work without it.
            Files.copy(app.getAssets().open("search_engines/bing.png"), icon.toPath());
            try (FileWriter out = new FileWriter(engines)) {
                out.write("[{\"name\": \"Local\", \"searchUrl\": \"http://127.0.0.1/s?q=\", \"icon\": \"local.png\", \"barIcon\": \"missing.png\"}]");
            }
            start(null);
            type("moon");
            activity.findViewById(R.id.search_logo).performClick();
            assertEquals("http://127.0.0.1/s?q=moon", shownUrl());
        } finally {
            engines.delete();
            icon.delete();
        }
    }

    @Test
    public void clearEmptiesInputAndShowsKeyboard() {
        start(null);
        type("moon");
        // Clearing empties the box and also asks the input method to show the soft keyboard.
        activity.findViewById(R.id.clear_logo).performClick();
        assertEquals("", input().getText().toString());
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    private List<TextView> hotwords(int count) {
        List<TextView> words = new ArrayList<TextView>();
        for (int i = 0; i < count; i++) {
            TextView word = new TextView(app);
            word.setText("word " + i);
            words.add(word);
        }
        return words;
    }

    /**
     * Walks the trending layout row by row and checks that each row holds exactly two words before
     * reading their text.
     */
    private List<String> shownHotwords(HotwordsCard card) {
        List<String> shown = new ArrayList<String>();
        ViewGroup rows = (ViewGroup) card.findViewById(R.id.trending_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i).findViewById(R.id.search_buzz_item_layout);
            assertEquals(2, row.getChildCount());
            for (int j = 0; j < row.getChildCount(); j++) {
                shown.add(((TextView) row.getChildAt(j)).getText().toString());
            }
        }
        return shown;
    }

    @Test
    public void hotwordsShowInRowsOfTwoRefreshShowsNextOnesTapHandsUrlOn() {
        final List<String> taps = new ArrayList<String>();
        List<TextView> words = hotwords(10);
        words.get(1).setTag(R.id.hotword_item_url_id, "http://127.0.0.1/trend");
        // The callback gets the URL, the word's text and the region passed in ("us"). Ten words
        // fill four rows of two, so words 0 to 7 are shown.
        HotwordsCard card = new HotwordsCard(app, (url, text, region) -> taps.add(url + " " + text + " " + region), words, "us");
        assertEquals(Arrays.asList("word 0", "word 1", "word 2", "word 3", "word 4", "word 5", "word 6", "word 7"),
                shownHotwords(card));

        card.findViewById(R.id.search_buzz_refresh).performClick();
        // Refresh goes on from word 8 and wraps round to the start: 8, 9, then 0 to 5.
        assertEquals(Arrays.asList("word 8", "word 9", "word 0", "word 1", "word 2", "word 3", "word 4", "word 5"),
                shownHotwords(card));
        assertTrue(StatisticsManager.getInstance().getEvents().contains("search_hotwords_refresh"));

        // Word 8 has no URL tag, so its URL is a Yahoo search for its encoded text. Word 1 has a
        // tag, so its tagged URL is passed on unchanged.
        words.get(8).performClick();
        words.get(1).performClick();
        assertEquals(Arrays.asList("https://search.yahoo.com/search?p=word%208 word 8 us",
                "http://127.0.0.1/trend word 1 us"), taps);
    }

    @Test
    public void fewHotwordsShowEachWordOnceAndOneWordDoesNotThrow() {
        HotwordsCard card = new HotwordsCard(app, (url, text, region) -> { }, hotwords(5), "us");
        // Five words make only two full rows, so four are shown; the refresh below then starts at
        // word 4 and wraps to 0, 1 and 2.
        assertEquals(Arrays.asList("word 0", "word 1", "word 2", "word 3"), shownHotwords(card));
        card.findViewById(R.id.search_buzz_refresh).performClick();
        assertEquals(Arrays.asList("word 4", "word 0", "word 1", "word 2"), shownHotwords(card));

        HotwordsCard single = new HotwordsCard(app, (url, text, region) -> { }, hotwords(1), "us");
        // A single word cannot fill a row of two, so no row is built, and the constructor does not
        // throw.
        assertEquals(0, shownHotwords(single).size());
    }

    @Test
    public void buzzRowOfStyleZeroHoldsItsTwoWords() {
        List<TextView> words = hotwords(2);
        SearchBuzzItemView row = new SearchBuzzItemView(app, words.get(0), words.get(1), 8, 0);
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.search_buzz_item_layout)).getChildCount());
    }

    private Activity hostActivity() {
        // A bare activity that gives the dialogs and views a window to attach to.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loadingDialogShowsMessageAndSpinsUntilClosed() {
        LoadingDialog dialog = new LoadingDialog(hostActivity());
        dialog.setMessageRes(R.string.search_hint);
        dialog.show();
        assertEquals(app.getString(R.string.search_hint),
                ((TextView) dialog.findViewById(R.id.loading_text)).getText().toString());
        ImageView spinner = (ImageView) dialog.findViewById(R.id.loading_circle);
        // The spinner has an animation while the dialog is showing, and dismissing the dialog
        // clears it.
        assertNotNull(spinner.getAnimation());
        dialog.dismiss();
        assertEquals(null, spinner.getAnimation());
    }

    @Test
    public void enableNetworkDialogReportsMobileWlanAndCancel() {
        final List<String> calls = new ArrayList<String>();
        EnableNetworkDialog dialog = new EnableNetworkDialog.Builder(hostActivity())
                .setTitle("No network")
                .setPositiveButton((d, which) -> calls.add("mobile " + which))
                .setNegativeButton((d, which) -> calls.add("wlan " + which))
                .setCancelButton((d, which) -> calls.add("cancel " + which))
                .create();
        dialog.show();
        assertEquals("No network", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.search_mobile_image).performClick();
        dialog.findViewById(R.id.search_wlan_image).performClick();
        dialog.findViewById(R.id.cancel_area).performClick();
        // The cancel area reports BUTTON_NEGATIVE, the same `which` value as the WLAN choice, so
        // the two can only be told apart by which listener runs.
        assertEquals(Arrays.asList("mobile " + Dialog.BUTTON_POSITIVE, "wlan " + Dialog.BUTTON_NEGATIVE,
                "cancel " + Dialog.BUTTON_NEGATIVE), calls);
        assertEquals(0xFF00D32D, ((TextView) dialog.findViewById(R.id.search_mobile_text)).getCurrentTextColor());
    }

    @Test
    public void rippleLayoutClicksOnlyOnceTheRippleHasFaded() {
        Activity host = hostActivity();
        CommonRippleLinearLayout layout = new CommonRippleLinearLayout(host);
        final int[] clicks = {0};
        layout.setOnClickListener(v -> clicks[0]++);
        // Gives the layout a fixed 400 by 100 size in a real window; the touch coordinates below
        // fall inside it.
        host.setContentView(layout, new ViewGroup.LayoutParams(400, 100));
        shadowOf(Looper.getMainLooper()).idle();

        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A completed tap does not click at once; the click waits for the ripple.
        assertEquals(0, clicks[0]);

        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        // Each draw moves the ripple animation on. The click fires only after enough frames for
        // the ripple to fade, and 30 draws are enough here.
        for (int i = 0; i < 30; i++) {
            layout.draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedRippleShowsOverTheDefaultTransparentBackground() {
        View view = new View(app);
        // The ripple view is laid out by hand, and the ripple is given the same 400 by 100 size,
        // so the touch at 200, 50 is its center.
        view.layout(0, 0, 400, 100);
        RippleEffect ripple = new RippleEffect(view);
        ripple.setCornerRadius(8);
        ripple.setRippleColor(0xFF0000FF);
        ripple.setSize(400, 100);
        ripple.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 50, 0));
        Bitmap bitmap = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            ripple.draw(new Canvas(bitmap));
        }
        // After ten frames, the center pixel is the ripple's full color, even with rounded corners
        // and no background drawn.
        assertEquals(0xFF0000FF, bitmap.getPixel(200, 50));
    }

    /**
     * Writes the ads under the key "300", the same number passed to AdManager as its first number,
     * and points ads.file at that file. It then fills the manager and drains its cache until
     * getCachedAd returns null.
     */
    private List<AdData> servedAds(int count, String json) throws Exception {
        File file = new File(app.getFilesDir(), "search-ads.json");
        try (FileWriter out = new FileWriter(file)) {
            out.write("{\"300\": " + json + "}");
        }
        System.setProperty("ads.file", file.getAbsolutePath());
        AdManager manager = new AdManager(app, 300, count);
        manager.fill();
        List<AdData> ads = new ArrayList<AdData>();
        for (AdData ad = manager.getCachedAd(); ad != null; ad = manager.getCachedAd()) {
            ads.add(ad);
        }
        return ads;
    }

    @Test
    public void adCardPagerShowsServedAdsEndlesslyAndReportsShowAndClick() throws Exception {
        AdCardPagerAdapter adapter = new AdCardPagerAdapter(hostActivity());
        adapter.setAds(servedAds(2, "[{\"title\": \"First\", \"description\": \"one\", \"clickUrl\": \"http://127.0.0.1/1\"},"
                + "{\"title\": \"Second\", \"channelType\": 2, \"clickUrl\": \"http://127.0.0.1/2\"}]"));
        final int[] actions = {0};
        adapter.setAdCardCallback(() -> actions[0]++);
        // With two or more ads, the count is Integer.MAX_VALUE, so the pager seems endless.
        assertEquals(Integer.MAX_VALUE, adapter.getCount());
        FrameLayout pager = new FrameLayout(app);
        View first = (View) adapter.instantiateItem(pager, 0);
        View second = (View) adapter.instantiateItem(pager, 1);
        View third = (View) adapter.instantiateItem(pager, 2);
        assertEquals("First", ((TextView) first.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("one", ((TextView) first.findViewById(R.id.ad_desc)).getText().toString());
        assertEquals("Second", ((TextView) second.findViewById(R.id.ad_title)).getText().toString());
        // Position 2 wraps back round to the first of the two ads.
        assertEquals("First", ((TextView) third.findViewById(R.id.ad_title)).getText().toString());
        // Only the second ad sets channelType 2, and it shows this label.
        assertEquals(View.VISIBLE, second.findViewById(R.id.ad_label_fb_result).getVisibility());
        // A page width below 1 leaves room for the next card to peek in.
        assertTrue(adapter.getPageWidth(0) < 1.0f);

        second.performClick();
        List<String> events = StatisticsManager.getInstance().getEvents();
        int shows = 0;
        for (String event : events) {
            shows += event.equals("search_card_show") ? 1 : 0;
        }
        // Each of the three instantiated pages reports one show. The click adds a click event and
        // calls the callback once.
        assertEquals(3, shows);
        assertTrue(events.contains("search_card_click"));
        assertEquals(1, actions[0]);
    }

    @Test
    public void adCardPagerWithOneAdShowsOneFullWidthCard() throws Exception {
        AdCardPagerAdapter adapter = new AdCardPagerAdapter(hostActivity());
        adapter.setAds(servedAds(1, "[{\"title\": \"Only\"}]"));
        // A single ad gives one page at full width, with no wrapping.
        assertEquals(1, adapter.getCount());
        adapter.instantiateItem(new FrameLayout(app), 0);
        assertEquals(1.0f, adapter.getPageWidth(0), 0f);
    }
}
