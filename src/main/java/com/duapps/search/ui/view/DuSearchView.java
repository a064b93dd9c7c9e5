/*
 * A search bar with a text field, clear and search buttons, an engine picker dialog and two lists
 * below the bar. When the input is empty it shows search history; while typing it shows
 * suggestions made of history matches plus remote suggestions, fetched on a background
 * HandlerThread after a 250 ms debounce. A search from the search button, the IME search key, a
 * history row or a suggestion row records the keyword, reports stats and hands a URL from
 * buildSearchUrl to the OnSearchItemClickListener. Three pieces of state are shared across
 * handlers: mSearchHasFocused gates the text watcher, mIsShowingHistoryList is written by
 * showRecords and read on the worker thread, and mLastSearchContent filters out stale server
 * replies. Callers should call release() when done, to stop the worker thread and dismiss any open
 * dialogs.
 */
package com.duapps.search.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.taboola.AdLog;
import app.taboola.DensityUtil;
import app.taboola.R.Dimen;
import app.taboola.R.Drawable2;
import app.taboola.R.Id;
import app.taboola.R.Layout;
import app.taboola.R.Str;
import app.taboola.R.Style;
import app.taboola.SearchHistory;
import app.taboola.SearchItem;
import app.taboola.SearchEngine;
import app.taboola.SearchEngineManager;
import app.taboola.AdStatsManager;
import app.taboola.ChannelUtils;
import app.taboola.SearchConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Inflates its layout into itself, so every child lookup in initViews runs against this
 * FrameLayout's own subtree.
 */
public class DuSearchView extends FrameLayout {

    private final static String TAG = DuSearchView.class.getSimpleName();

    private View mClearArea;
    private View mSearchArea;
    private EditText mSearchEditText;
    private ImageView mSearchButton;
    private ImageView mClearButton;
    private ImageView mSettingButton;
    private ViewGroup mSearchBar;
    private ItemClickListener mItemClickListener;
    /**
     * The engine used by buildSearchUrl and the stats calls; the engine picker replaces it. Its
     * name and barIcon are read right away, so it must not be null.
     */
    private SearchEngine mDefaultSearchEngine; //搜索引擎
    private ImageView mSearchEngineIcon; //搜索引擎图标
    /**
     * Built lazily on the first engine-icon click and reused after that; release() sets it back to
     * null, so the next click builds it again.
     */
    private Dialog mSearchEnginesDialog; //搜索引擎选择对话框
    private ArrayList<SearchEngine> mSearchEngines;//支持的搜索引擎列表
    private OnSearchBarFocusListener mOnSearchBarFocusListener;
    private OnSearchItemClickListener mOnSearchItemClickListener;
    private Context mContext;
    private SearchDialog mAllRecordsDeleteDialog;
    private SearchDialog mRecordDeleteDialog;
    private SearchHistory mSearchHistory;//搜索历史
    private ListView mSearchRecordsListView;//search history list view
    private ListView mSuggestionsListView;//搜索建议list view
    private SuggestionAdapter mSuggestionAdapter;//搜索建议adapter
    private HistoryAdapter mHistoryAdapter; //搜索历史的adapter
    /**
     * The list currently held by mHistoryAdapter; it is replaced by the result of getRecords each
     * time history is reloaded.
     */
    private List<SearchItem> mSearchRecords = new ArrayList<SearchItem>();
    /**
     * The text of the latest suggestion load or button search. The worker compares the server's
     * echoed query with it to drop outdated replies, and the field click handler skips reloading
     * when the input still equals it.
     */
    private String mLastSearchContent;
    private View mLogoDivider;
    /**
     * The worker thread's looper runs the suggestion HTTP requests, and mMainHandler brings their
     * results back to the UI thread.
     */
    private HandlerThread mSearchWorkThread; //搜索建议线程
    private Handler mSearchWorkHandler;
    private Handler mMainHandler;
    private String mSourceTag;

    private Context mHostContext;

    /**
     * Set by focus changes, field clicks and engine-icon clicks. The text watcher ignores every
     * edit while this is false, so programmatic setText calls on an unfocused bar start no
     * suggestion load.
     */
    private boolean mSearchHasFocused;
    /**
     * The trimmed text captured in beforeTextChanged; onTextChanged compares the new trimmed text
     * against it.
     */
    private String mPreviousText;
    private SearchEngineManager mSearchEngineManager;

    /**
     * The last measured width. It sizes the engine dialog only once, when that dialog is created.
     */
    private int mViewWidth;

    /**
     * Volatile because showRecords writes it on the UI thread while the suggestion runnable reads
     * it on the worker thread.
     */
    private volatile boolean mIsShowingHistoryList = true;

    /**
     * Declares no methods; the view only stores and returns an instance of it.
     */
    public static interface ItemClickListener {

    }

    public static interface OnSearchItemClickListener {
        void onSearchItemClick(String url);
    }

    /**
     * 搜索栏接口
     */
    public static interface OnSearchBarFocusListener {
        void onSearchFocusChanged(boolean hasFocus);
    }

    public DuSearchView(Context context) {
        this(context, null);
    }

    public DuSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Bound to the main looper so the worker thread can post adapter updates onto the UI
        // thread.
        mMainHandler = new Handler(Looper.getMainLooper());
        mSearchHistory = SearchHistory.getInstance(getContext());
        // Fills mSearchEngines for the picker dialog before the views exist; initViews then
        // replaces mSearchEngineManager with the instance obtained for the application context.
        loadEngines();
        initViews(attrs);
    }

    /**
     * 初始化搜索栏的子控件
     */
    private void initViews(AttributeSet attrs) {
        mHostContext = getContext();

        // Started here and kept alive until release() quits its looper.
        mSearchWorkThread = new HandlerThread("mySearch");
        mSearchWorkThread.start();
        mSearchWorkHandler = new Handler(mSearchWorkThread.getLooper());

        mSearchEngineManager = SearchEngineManager.getInstance(mHostContext.getApplicationContext());

        // Attaches the layout to this view; every findViewById below depends on this happening
        // first.
        inflate(getContext(), Layout.search_bar_layout, this);
        mSearchBar = (ViewGroup) findViewById(Id.search_bar);

        mSearchArea = findViewById(Id.search_area);
        // Clicks on the wider search area are forwarded to the search button. The button is looked
        // up a few lines later, which is fine because clicks only arrive after construction.
        mSearchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchButton.performClick();
            }
        });
        mLogoDivider = findViewById(Id.search_logo_divider);
        // The divider and clear area stay hidden until the field has text; the text watcher,
        // setSearchFocusedInternal and clearInput toggle them.
        mLogoDivider.setVisibility(GONE);
        mClearArea = findViewById(Id.clear_area);
        mClearArea.setVisibility(GONE);
        mClearArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClearButton.performClick();
            }
        });
        mSearchButton = (ImageView) findViewById(Id.search_logo);
        mClearButton = (ImageView) findViewById(Id.clear_logo);
        mSettingButton = (ImageView) findViewById(Id.search_setting);
        mSettingButton.setVisibility(GONE);
        mSearchEngineIcon = (ImageView) findViewById(Id.search_engines_icon);
        // The starting engine is looked up by the name ChannelUtils returns for this context.
        mDefaultSearchEngine = mSearchEngineManager.getSearchEngine(ChannelUtils.getDefaultSearchEngineName(mHostContext));
        AdLog.debug(TAG, mDefaultSearchEngine.name);

        mSearchEngineIcon.setImageBitmap(mDefaultSearchEngine.barIcon);

        // Marks the bar as focused without focusing the field, hides both lists and the keyboard,
        // tells the listener, and opens the picker, building it on first use.
        mSearchEngineIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug(TAG, "mDefaultSearchEngine onClick");
                mSearchHasFocused = true;
                mSearchRecordsListView.setVisibility(View.GONE);
                mSuggestionsListView.setVisibility(View.GONE);
                toggleSoftInput(true);
                if (mOnSearchBarFocusListener != null) {
                    mOnSearchBarFocusListener.onSearchFocusChanged(true);
                }
                if (mSearchEnginesDialog == null) {
                    showEnginesDialog();
                } else {
                    mSearchEnginesDialog.show();
                }
            }
        });

        mSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The input is trimmed, so a field holding only spaces starts no search.
                String inputContent = mSearchEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(inputContent)) {
                    AdLog.debug(TAG, "inputContent = " + inputContent);
                    // The suggestion count is reported only if the suggestion list is on screen
                    // when the search is submitted.
                    if (isSuggestionsVisible()) {
                        AdStatsManager.getInstance(getContext()).reportSuggestionCount(mSuggestionAdapter.getCount());
                    }
                    // Clearing focus runs the focus listener (or the listener-only branch of
                    // clearSearchFocus), which hides both lists before the search is handed off.
                    clearSearchFocus();
                    toggleSoftInput(true);
                    mSearchHistory.addRecord(inputContent);
                    AdStatsManager.getInstance(getContext()).reportSearchEngine(mDefaultSearchEngine.name);
                    // With no listener set, the keyword is still recorded and the engine reported,
                    // but no URL is built and mLastSearchContent stays unchanged.
                    if (mOnSearchItemClickListener != null) {
                        mLastSearchContent = inputContent;
                        mOnSearchItemClickListener.onSearchItemClick(buildSearchUrl(inputContent));
                    }
                }
            }
        });
        mClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field runs the text watcher's empty branch, which shows history if
                // the bar counts as focused. The field then takes focus and asks for the soft
                // keyboard.
                mSearchEditText.setText("");
                mSearchEditText.requestFocus();
                toggleSoftInput(false);
            }
        });
        mSearchEditText = (EditText) findViewById(Id.search_edit_text);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Trimmed before storing, so the guards below compare trimmed text on both sides.
                mPreviousText = s.toString().trim();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Edits made while the bar is not focused, such as setCurrentSearchContent, do not
                // touch the lists.
                if (!mSearchHasFocused) {
                    return;
                }
                String currentText = s.toString().trim();
                // Skips an edit that only deletes characters while the trimmed text stays the same
                // ignoring case. Example: "abc " becomes "abc" (before=1, count=0); both trim to
                // "abc", so nothing reloads.
                if (!TextUtils.isEmpty(currentText) && currentText.equalsIgnoreCase(mPreviousText) && before > 0 && count == 0) {
                    AdLog.debug(TAG, "删除空格");
                    return;
                }
                // s.substring(start, start + count) is the newly inserted text. If it is all
                // whitespace and the trimmed text is unchanged, as in "abc" becoming "abc ",
                // nothing reloads.
                if (!TextUtils.isEmpty(currentText) && currentText.equalsIgnoreCase(mPreviousText) &&
                        TextUtils.isEmpty(s.toString().substring(start, start + count).trim())) {
                    AdLog.debug(TAG, "添加空格");
                    return;
                }
                // Skips a same-length replacement that leaves the trimmed text equal ignoring
                // case. Example: the IME swaps composing "abc" for "ABC" (before=3, count=3).
                if (!TextUtils.isEmpty(currentText) && currentText.equalsIgnoreCase(mPreviousText) && before == count) {
                    AdLog.debug(TAG, "软键盘覆盖");
                    return;
                }

                // Non-blank input switches to the suggestion list before loading, so
                // loadSuggestions sees mIsShowingHistoryList as false and shows local history
                // matches at once.
                if (currentText.length() > 0) {
                    mClearArea.setVisibility(VISIBLE);
                    mLogoDivider.setVisibility(VISIBLE);
                    showRecords(false);
                    loadSuggestions(currentText);
                } else {
                    mClearArea.setVisibility(GONE);
                    mLogoDivider.setVisibility(GONE);
                    // Blank input reloads history into the adapter before deciding whether to show
                    // it.
                    mSearchRecords = mSearchHistory.getRecords();
                    mHistoryAdapter.setRecords(mSearchRecords);
                    // If the field is not focused, asking for focus fires the focus listener.
                    // setSearchFocusedInternal then shows history for the empty field, so this
                    // branch returns without calling showRecords itself.
                    if (!mSearchEditText.isFocused()) {
                        AdLog.debug(TAG, "mSearchEditText.isFocused");
                        mSearchEditText.requestFocus();
                        return;
                    }
                    showRecords(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSearchEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the focus flag even when the field already had focus, so later edits are
                // handled by the text watcher.
                mSearchHasFocused = true;
                AdStatsManager.getInstance(getContext()).reportSearchBoxClick();

                String inputString = mSearchEditText.getText().toString().trim();
                if (TextUtils.isEmpty(inputString)) {
                    mSearchRecords = mSearchHistory.getRecords();
                    mHistoryAdapter.setRecords(mSearchRecords);
                    showRecords(true);
                } else {
                    // When the text equals the last searched or loaded content, the lists are left
                    // as they are and no new request is made.
                    if (!inputString.equalsIgnoreCase(mLastSearchContent)) {
                        loadSuggestions(inputString);
                        showRecords(false);
                    }
                }
            }
        });
        // Copies focus into mSearchHasFocused first, so the listener and setSearchFocusedInternal
        // see the updated flag.
        mSearchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AdLog.debug(TAG, "onFocusChange ---> " + hasFocus);
                mSearchHasFocused = hasFocus;
                if (mOnSearchBarFocusListener != null) {
                    mOnSearchBarFocusListener.onSearchFocusChanged(hasFocus);
                }
                setSearchFocusedInternal(hasFocus);
            }
        });
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                AdLog.debug(TAG, "onEditorAction");
                // Only the IME search action is consumed. It returns true even for blank input, so
                // the key does nothing further. Unlike the search button, this path reports the
                // engine only when a listener is set and leaves mLastSearchContent unchanged.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String inputString = mSearchEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(inputString)) {
                        if (isSuggestionsVisible()) {
                            AdStatsManager.getInstance(getContext()).reportSuggestionCount(mSuggestionAdapter.getCount());
                        }
                        clearSearchFocus();
                        toggleSoftInput(true);
                        mSearchHistory.addRecord(inputString);
                        if (mOnSearchItemClickListener != null) {
                            AdStatsManager.getInstance(getContext()).reportSearchEngine(mDefaultSearchEngine.name);
                            mOnSearchItemClickListener.onSearchItemClick(buildSearchUrl(inputString));
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        mSearchRecordsListView = (ListView) findViewById(Id.search_records_listview);
        mHistoryAdapter = new HistoryAdapter(mHostContext, mSearchRecords);
        mSearchRecordsListView.setAdapter(mHistoryAdapter);
        mSearchRecordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A row with an empty keyword stands for "clear all history" and opens a
                // confirmation dialog instead of searching.
                SearchItem searchItem = (SearchItem) adapterView.getItemAtPosition(i);
                final String searchStr = searchItem.getKeyword();
                AdLog.debug(TAG, "onItemClick ---> " + searchItem);
                if (TextUtils.isEmpty(searchStr)) {//点击清除
                    SearchDialog.Builder builder = new SearchDialog.Builder(mHostContext);
                    builder.setMessage(getResources().getString(Str.search_delete_all_records_dialog));
                    builder.setPositiveButton(getResources().getString(Str.search_delete_confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Fetches the history instance again before clearing, then
                                    // gives the adapter a new empty list so the rows disappear at
                                    // once.
                                    mSearchHistory = SearchHistory.getInstance(getContext());
                                    mSearchHistory.clearRecords();
                                    mHistoryAdapter.setRecords(new ArrayList<SearchItem>());
                                    AdStatsManager.getInstance(getContext()).reportAllRecordsDelete();
                                }
                            });
                    builder.setNegativeButton(getResources().getString(Str.search_delete_cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    mAllRecordsDeleteDialog = builder.create();
                    // Uses TYPE_APPLICATION_OVERLAY on Android O and later and TYPE_SYSTEM_ALERT
                    // below it. The type is set before show(), because a window's type cannot
                    // change once it has been added.
                    Window delRcdWin = mAllRecordsDeleteDialog.getWindow();
                    int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    delRcdWin.setType(type);
                    mAllRecordsDeleteDialog.show();
                } else {//点击搜索
                    // The keyword is recorded even without a listener. With a listener, the field
                    // is filled, focus is cleared (which hides the lists), and the URL is
                    // delivered.
                    mSearchHistory.addRecord(searchStr);
                    if (mOnSearchItemClickListener != null) {
                        mSearchEditText.setText(searchStr);
                        mSearchEditText.clearFocus();
                        AdStatsManager.getInstance(getContext()).reportRecordClick();
                        AdStatsManager.getInstance(getContext()).reportSearchEngine(mDefaultSearchEngine.name);
                        mOnSearchItemClickListener.onSearchItemClick(buildSearchUrl(searchStr));
                    }
                }
            }
        });
        mSearchRecordsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Long-pressing a row with a keyword asks to delete only that record. The handler
                // returns true in every case, so a long press never also counts as a click.
                SearchItem item = (SearchItem) adapterView.getItemAtPosition(i);
                final String inputString = item.getKeyword();
                if (!TextUtils.isEmpty(inputString)) {
                    SearchDialog.Builder builder = new SearchDialog.Builder(mHostContext);
                    builder.setMessage(getResources().getString(Str.search_delete_single_record));
                    builder.setPositiveButton(getResources().getString(Str.search_delete_confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mSearchHistory = SearchHistory.getInstance(getContext());
                                    mSearchHistory.deleteRecord(inputString);
                                    // After a single delete, the adapter is reloaded from the
                                    // history store rather than edited in place.
                                    mHistoryAdapter.setRecords(mSearchHistory.getRecords());
                                    AdStatsManager.getInstance(getContext()).reportRecordDelete();
                                }
                            });
                    builder.setNegativeButton(getResources().getString(Str.search_delete_cancel), new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    mRecordDeleteDialog = builder.create();
                    Window delRcdWin = mRecordDeleteDialog.getWindow();
                    int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    delRcdWin.setType(type);
                    mRecordDeleteDialog.show();
                }
                return true;
            }
        });
        mSuggestionsListView = (ListView) findViewById(Id.search_mysearch_listview);
        // Any touch on the suggestion list hides the keyboard. Returning false lets scrolling and
        // item clicks go on as usual.
        mSuggestionsListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toggleSoftInput(true);
                return false;
            }
        });
        mSuggestionAdapter = new SuggestionAdapter(mHostContext);
        mSuggestionsListView.setAdapter(mSuggestionAdapter);
        mSuggestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                SearchItem searchItem = (SearchItem) adapterView.getItemAtPosition(i);
                String searchStr = searchItem.getKeyword();

                AdLog.debug(TAG, "onItemClick ---> " + searchStr);

                // Rows with no keyword are ignored, and no stats are sent for them.
                if (TextUtils.isEmpty(searchStr)) {
                    return;
                }
                AdStatsManager.getInstance(getContext()).reportSuggestionClick();
                AdStatsManager.getInstance(getContext()).reportSuggestionCount(mSuggestionAdapter.getCount());
                AdStatsManager.getInstance(getContext()).reportSearchEngine(mDefaultSearchEngine.name);

                mSearchHistory.addRecord(searchStr);
                // If the bar still counts as focused, this setText runs the text watcher, which
                // starts a load for the chosen text. clearFocus then hides both lists through the
                // focus listener.
                mSearchEditText.setText(searchStr);
                mSearchEditText.clearFocus();

                if (mOnSearchItemClickListener != null) {
                    mOnSearchItemClickListener.onSearchItemClick(buildSearchUrl(searchStr));
                }
            }
        });
    }

    /**
     * @param visible 是否显示搜索历史列表
     */
    private void showRecords(boolean visible) {
        // The flag is written in the same step that swaps visibility, so the worker sees which
        // list is current. The records-shown stat is sent only when the history list has rows.
        if (visible) {
            mIsShowingHistoryList = true;
            if (mSearchRecordsListView.getCount() > 0) {
                AdStatsManager.getInstance(getContext()).reportRecordsShow();
            }
            mSuggestionsListView.setVisibility(GONE);
            mSearchRecordsListView.setVisibility(VISIBLE);
        } else {
            mIsShowingHistoryList = false;
            mSuggestionsListView.setVisibility(VISIBLE);
            mSearchRecordsListView.setVisibility(GONE);
        }
    }

    /**
     * The adapter is first emptied. History matches for the input are shown at once only if the
     * suggestion list is already current and the input is not blank. Callers that switch to
     * suggestions after this call see those matches later, together with the remote results,
     * because the same list is reused.
     */
    private void loadSuggestions(final String inputString) {
        AdLog.debug(TAG, "getMySearchWords inputString : " + inputString);

        // This list is shared with the worker runnable, which appends remote suggestions after the
        // history matches and then posts the combined list.
        final ArrayList<SearchItem> list = new ArrayList<SearchItem>();
        mSuggestionAdapter.setSuggestions(list, "");
        List<SearchItem> resultFromDb = mSearchHistory.queryRecords(inputString);
        if (resultFromDb.size() > 0) {
            list.addAll(resultFromDb);
            if (!mIsShowingHistoryList && !TextUtils.isEmpty(inputString.trim())) {
                mSuggestionAdapter.setSuggestions(list, inputString);
            }
        }
        // The input is URL-encoded on the UI thread before the runnable captures it.
        final String encoded = Uri.encode(inputString);
        mLastSearchContent = inputString; //记录最后一次的搜索内容
        try {
            // Dropping pending callbacks makes the 250 ms delay a debounce. If "a", "ab" and "abc"
            // are typed within 250 ms of each other, only the fetch for "abc" runs. A request
            // already running is not stopped; the echo check below handles it.
            mSearchWorkHandler.removeCallbacksAndMessages(null);
            mSearchWorkHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The request URL is the configured suggestion prefix followed by the
                        // encoded input.
                        URL url = new URL(SearchConfig.getInstance(getContext()).getSuggestionUrl() + encoded);
                        HttpURLConnection con = (HttpURLConnection)url.openConnection();
                        // Any status other than 200 ends the fetch silently, after disconnecting.
                        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            con.disconnect();
                            return;
                        }
                        JSONArray array = new JSONArray(DensityUtil.readResponse(con));
                        // The reply is read as a JSON array whose element 0 echoes the query. A
                        // reply whose echo no longer matches mLastSearchContent, ignoring case, is
                        // dropped because newer input exists.
                        String query = array.getString(0);
                        if (!mLastSearchContent.equalsIgnoreCase(query)) {
                            return;
                        }
                        // Element 1 is read as the array of suggestion strings.
                        JSONArray arr = (JSONArray)array.get(1);
                        for (int i = 0; i < arr.length(); i++) {
                            // Keeps non-empty entries that contain the lowercased input; the check
                            // is case-sensitive. Example: with input "Ja", "java" is kept and
                            // "JAVA" is dropped.
                            if (!TextUtils.isEmpty(arr.getString(i)) && arr.getString(i).contains(mLastSearchContent.toLowerCase())) {
                                list.add(new SearchItem(arr.getString(i), 1));
                            }
                        }

                        // If the user has switched back to history while the request ran, the
                        // results are not posted.
                        if (mIsShowingHistoryList) {
                            return;
                        }

                        // Adapter updates are posted to the main thread because the adapter feeds
                        // a ListView.
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // mLastSearchContent is read again when the post runs, so the
                                // highlight text follows the latest input.
                                if (!TextUtils.isEmpty(mLastSearchContent)) {
                                    mSuggestionAdapter.setSuggestions(list, mLastSearchContent.trim());
                                }
                            }
                        });
                    } catch (Exception e) {
                        AdLog.error(TAG, "getMySearchWords ---> " + e.getMessage());
                    }
                }
            }, 250);
        } catch (Exception e) {
            AdLog.error(TAG, e.getMessage());
        }
    }

    /**
     * 切换输入法
     */
    private void toggleSoftInput(boolean hide) {
        // hide=true closes the keyboard using the field's window token with HIDE_NOT_ALWAYS.
        // hide=false asks to show it for the field with SHOW_IMPLICIT.
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hide) {
            inputManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            inputManager.showSoftInput(mSearchEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 载入搜索引擎配置
     */
    private void loadEngines() {
        // Uses the view's own context here; initViews later replaces this manager with the
        // application-context instance.
        mSearchEngineManager = SearchEngineManager.getInstance(getContext());
        mSearchEngines = mSearchEngineManager.getSearchEngines();
    }

    //显示搜索引擎选项窗口
    private void showEnginesDialog() {
        if (AdLog.isDebugEnabled()) {
            AdLog.debug(TAG, "InitSearchEnginesDialog");
        }
        //加载对话框布局
        ViewGroup searchEnginesDialogLayout = (ViewGroup) LayoutInflater.from(mHostContext).inflate(Layout.search_engines_popup_layout, null);

        // One row is added per engine in mSearchEngines. Each row stores its engine name as a view
        // tag, which its click handler reads back.
        for (int i = 0; i < mSearchEngines.size(); i++) {
            View searchEngineItem = LayoutInflater.from(mHostContext).inflate(Layout.search_engine_item_layout, null);
            SearchEngine engine = mSearchEngines.get(i);
            searchEngineItem.setTag(Id.search_engine_name_id, engine.name);
            searchEngineItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSearchEngineManager != null && mSearchEngineManager.getSearchEngines() != null) {
                        String name = (String) v.getTag(Id.search_engine_name_id);
                        // The engine is looked up again by name, the bar icon is updated, and the
                        // dialog is dismissed, which runs the dismiss listener below.
                        mDefaultSearchEngine = mSearchEngineManager.getSearchEngine(name);
                        mSearchEngineIcon.setImageBitmap(mDefaultSearchEngine.barIcon);
                        if (mSearchEnginesDialog != null && mSearchEnginesDialog.isShowing()) {
                            mSearchEnginesDialog.dismiss();
                        }
                    }
                }
            });
            ImageView searchEngineIcon = (ImageView) searchEngineItem.findViewById(Id.search_engine_icon);
            TextView searchEngineName = (TextView) searchEngineItem.findViewById(Id.search_engine_name);
            searchEngineIcon.setImageBitmap(engine.icon);
            searchEngineName.setText(engine.name);

            // Width and height come from the same dimension, so every engine row is square.
            int itemHeight = mHostContext.getResources().getDimensionPixelSize(Dimen.yahoo_popupwindow_height);
            int itemWidth = mHostContext.getResources().getDimensionPixelSize(Dimen.yahoo_popupwindow_height);

            searchEnginesDialogLayout.addView(searchEngineItem, itemWidth, itemHeight);
        }
        // Built on mContext, the context given to the constructor.
        mSearchEnginesDialog = new Dialog(mContext, Style.SearchEnginesDialog);
        mSearchEnginesDialog.addContentView(searchEnginesDialogLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Window searchEnginesDialogWindow = mSearchEnginesDialog.getWindow();
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Window type is chosen by API level, as for the delete dialogs, and set before the dialog
        // is shown.
        searchEnginesDialogWindow.setType(type);
        searchEnginesDialogWindow.setBackgroundDrawable(getResources().getDrawable(Drawable2.search_engines_popup_drawable));

        WindowManager.LayoutParams params = searchEnginesDialogWindow.getAttributes();
        // The width is fixed from mViewWidth when the dialog is built. The reused dialog is not
        // resized after later size changes.
        params.width = mViewWidth;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        params.y = getResources().getDimensionPixelOffset(Dimen.search_engines_dialog_margin_top);

        // Every way of closing the picker, whether a row tap, back or an outside tap, ends the
        // bar's focus through clearSearchFocus.
        mSearchEnginesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearSearchFocus();
            }
        });
        mSearchEnginesDialog.show();
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity. It returns null when the chain
     * ends at a context that is neither.
     */
    private Activity getHostActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private boolean isSuggestionsVisible() {
        if (mSuggestionsListView.getVisibility() == VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * On gaining focus the untrimmed text is checked, so a field holding only spaces takes the
     * suggestion branch rather than the history branch.
     */
    private void setSearchFocusedInternal(boolean hasFocus) {
        AdLog.debug(TAG, "setSearchFocusedInternal");
        if (hasFocus) {
            AdStatsManager.getInstance(getContext()).reportSearchBoxClick();
            String inputString = mSearchEditText.getEditableText().toString();

            if (TextUtils.isEmpty(inputString)) {
                mClearArea.setVisibility(GONE);
                mLogoDivider.setVisibility(GONE);
                mSearchRecords = mSearchHistory.getRecords();
                mHistoryAdapter.setRecords(mSearchRecords);
                showRecords(true);
                return;
            }

            mClearArea.setVisibility(VISIBLE);
            mLogoDivider.setVisibility(VISIBLE);
            // Loads before switching lists, so history matches show only with the remote results,
            // as described for loadSuggestions.
            loadSuggestions(inputString);
            showRecords(false);

        } else {
            // Losing focus hides both lists and the keyboard but keeps the text.
            mSuggestionsListView.setVisibility(GONE);
            mSearchRecordsListView.setVisibility(GONE);
            toggleSoftInput(true);
        }
    }

    /**
     * 用搜索关键字构造当前搜索引擎的搜索链接
     */
    public String buildSearchUrl(String inputWord) {
        // The keyword is URL-encoded onto the engine's searchUrl. Only an engine named exactly
        // "Yahoo" gets the source tag; if setSourceTag was never called, string concatenation
        // appends "null".
        String url = mDefaultSearchEngine.searchUrl + Uri.encode(inputWord);
        if (mDefaultSearchEngine.name.equals("Yahoo")) {
            url += "&type=" + mSourceTag;
        }
        return url;
    }

    public boolean isSearchFocused() {
        return mSearchHasFocused;
    }

    /**
     * If the field has focus, clearing it runs the focus listener, which resets the flag and
     * notifies. Otherwise the flag is reset and the listener notified only when a listener exists;
     * without one, the flag keeps its value. This second branch handles focus set by the engine
     * icon, which never focuses the field.
     */
    public void clearSearchFocus() {
        if (mSearchEditText.isFocused()) {
            mSearchEditText.clearFocus();
        } else {
            if (mOnSearchBarFocusListener != null) {
                mSearchHasFocused = false;
                mOnSearchBarFocusListener.onSearchFocusChanged(false);
            }
        }
    }

    public void clearInput() {
        // This setText runs the text watcher only while the bar counts as focused. The explicit
        // hides below cover the unfocused case.
        mSearchEditText.setText("");
        mClearArea.setVisibility(GONE);
        mLogoDivider.setVisibility(GONE);
    }

    /**
     * Dismisses and nulls each dialog that exists, quits the worker looper, and drops pending work
     * on both handlers so no suggestion update reaches the adapter afterwards.
     */
    public void release() {
        if (mAllRecordsDeleteDialog != null) {
            mAllRecordsDeleteDialog.dismiss();
            mAllRecordsDeleteDialog = null;
        }
        if (mRecordDeleteDialog != null) {
            mRecordDeleteDialog.dismiss();
            mRecordDeleteDialog = null;
        }
        if (mSearchEnginesDialog != null) {
            mSearchEnginesDialog.dismiss();
            mSearchEnginesDialog = null;
        }

        mSearchWorkThread.quit();
        mSearchWorkHandler.removeCallbacksAndMessages(null);
        mMainHandler.removeCallbacksAndMessages(null);
    }

    public ItemClickListener getItemClickListener() {
        return mItemClickListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stores the measured width for the engine dialog. A dialog that already exists keeps its
        // old width.
        mViewWidth = getMeasuredWidth();
    }

    /**
     * 设置之前搜索的关键词
     */
    public void setCurrentSearchContent(String currentSearchContent) {
        // Runs the text watcher only while the bar counts as focused. Otherwise it just fills the
        // field.
        mSearchEditText.setText(currentSearchContent);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setOnSearchBarOnFocusListener(OnSearchBarFocusListener listener) {
        mOnSearchBarFocusListener = listener;
    }

    public void setOnSearchItemClickListener(OnSearchItemClickListener listener) {
        mOnSearchItemClickListener = listener;
    }

    /**
     * Read only by buildSearchUrl, and only for the one engine name it checks.
     */
    public void setSourceTag(String tag) {
        mSourceTag = tag;
    }

}
