/*
 * Drives a two-page search screen inside a ViewFlipper. The first page shows hot words and a
 * suggestion list under one input box; the second shows paged novel results with its own input box
 * and suggestion list. Typing sends suggestion requests and submitting a word sends a paged search
 * request. Every response comes back through handleResult, which parses it and posts a message
 * code that onEvent handles to update the views. Shared fields such as keyword, currentPage,
 * totalPages, results and viewMode carry state between these steps, and viewMode decides which of
 * the paired inputs, lists and progress bars each step touches.
 */
package com.gardevo.kuaikan.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ViewFlipper;

import com.gardevo.util.FileUtils;
import com.gardevo.util.Logger;
import com.gardevo.util.StreamUtils;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.cache.Novel;
import com.gardevo.kuaikan.cache.SearchHistory;
import com.gardevo.kuaikan.features.AppConfig;
import com.gardevo.kuaikan.features.utils.FeatureUtils;
import com.gardevo.kuaikan.views.adapter.NovelListAdapter;
import com.gardevo.network.NetTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The main search interface, include search hotword view, autobox view, and search result view.
 * Controlled by R.id.viewflipper widget.
 */
public class MainSearchView extends MainPartView
    implements View.OnKeyListener, OnItemClickListener {

    /**
     * Both suggestion lists share one SmartBoxAdapter: smartBoxList belongs to the search page
     * (viewMode 0) and resultSmartBoxList to the result page (viewMode 1).
     */
    public ListView smartBoxList;
    public ListView resultSmartBoxList;
    public int viewMode;//0-search mode. 1=result mode
    private EditText searchInput;
    private EditText resultInput;
    private Button searchButton;
    private Button resultButton;
    private ImageButton backButton;
    private ImageView clearSearchButton;
    private ImageView clearResultButton;
    /**
     * Child order matters here: showNext moves from the search page to the result page, and
     * showPrevious moves back.
     */
    private ViewFlipper viewFlipper;
    /**
     * Cached hot words, stored as one '#'-separated string in the app files directory; the file is
     * read at inflate time and again after each hot-word response.
     */
    private File hotwordsFile;
    //result mode UIs
    private TextView noResultTip;
    private TextView resultTip;
    ListView resultList;
    ProgressBar searchProgress;
    /**
     * Latest suggestions from the server. Each suggestion response replaces the list, possibly
     * with null, and it is emptied when an input loses focus or a suggestion is clicked, so
     * readers must check for null.
     */
    List<String> smartItems;
    private SearchHistory searchHistory;
    private List<Novel> results;
    private GridView hotwordGrid;
    private List<String> hotwords;
    private HotwordAdapter hotwordAdapter;
    private SmartBoxAdapter smartBoxAdapter;
    private NovelListAdapter resultAdapter;
    ProgressBar resultProgress;
    int totalCount;
    /**
     * keyword is the submitted search term used for paging and titles, while searchWord follows
     * whatever is currently typed and drives suggestion highlighting.
     */
    String keyword;
    int totalPages;
    /**
     * currentPage counts pages received and also serves as the next pageNo to request. Pages are
     * requested from 0 and each non-empty response adds one, so with totalPages 3, paging stops
     * once currentPage reaches 3.
     */
    int currentPage;
    String searchWord;
    /**
     * True whenever loadingView is not attached as the result list footer; onEvent attaches it and
     * sets this false while more pages remain.
     */
    boolean footerAdded;
    boolean searchMode;
    View loadingView;
    /**
     * Set when the next page is requested from the end of the list, so that onEvent can return to
     * scrollPosition after the adapter refresh.
     */
    private boolean restoreScroll;
    private int scrollPosition;
    int pendingRefresh;
    /**
     * True from submitting a search task until its response is handled; it blocks duplicate
     * next-page requests from scroll and key events.
     */
    boolean requesting;
    /**
     * Raised around setText calls made by this view so that the TextWatcher skips the suggestion
     * request for text the user didn't type.
     */
    boolean settingText;

    public MainSearchView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views can be looked up only after inflation, so all lookups and listener wiring
        // happen here; hotwords is filled before HotwordAdapter is created because the adapter
        // reads it directly.
        viewFlipper = (ViewFlipper)findViewById(R.id.viewflipper);
        hotwordGrid = (GridView)findViewById(R.id.hotword_gridview);
        hotwordGrid.setOnItemClickListener(this);
        // Lifting a finger on the hot-word grid moves focus to the search box and hides the
        // keyboard; returning false lets the grid still deliver the item click.
        hotwordGrid.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    searchInput.requestFocus();
                    hideKeyboard(searchInput);
                }
                return false;
            }
        });
        backButton = (ImageButton)findViewById(R.id.search_back);
        // Back leaves the result page through closeSearch, which also resets paging and clears the
        // input.
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeSearch();
                searchMode = true;
            }
        });

        searchButton = (Button)findViewById(R.id.search_image);
        searchInput = (EditText)findViewById(R.id.search_input);
        bindSearchButton(searchButton, searchInput);
        resultButton = (Button)findViewById(R.id.result_image);
        resultInput = (EditText)findViewById(R.id.result_input);
        bindSearchButton(resultButton, resultInput);
        clearSearchButton = (ImageView)findViewById(R.id.clear_search_input);
        clearResultButton = (ImageView)findViewById(R.id.clear_result_input);
        searchProgress = (ProgressBar)findViewById(R.id.search_progressbar);
        resultProgress = (ProgressBar)findViewById(R.id.result_search_progressbar);
        //bind input box events
        bindInputWatchers(searchInput, clearSearchButton);
        bindInputWatchers(resultInput, clearResultButton);
        bindClearButton(clearSearchButton, searchInput);
        bindClearButton(clearResultButton, resultInput);
        // searchWord starts empty, so no suggestion text is highlighted until the user types.
        searchWord = "";
        searchMode = true;
        smartBoxList = (ListView)findViewById(R.id.smartbox_listview);
        resultSmartBoxList = (ListView)findViewById(R.id.result_smartbox_listview);
        // The adapter copies these strings into its own items, so reassigning smartItems later
        // doesn't change the adapter; refreshSmartBox rebuilds the items instead.
        smartItems = new ArrayList<String>(5);
        smartBoxAdapter = new SmartBoxAdapter();
        smartBoxAdapter.setKeywords(smartItems);
        smartBoxList.setAdapter(smartBoxAdapter);
        resultSmartBoxList.setAdapter(smartBoxAdapter);
        smartBoxList.setOnItemClickListener(this);
        // On release, focus goes to the current page's input before the keyboard is hidden;
        // returning false leaves item clicks to onItemClick.
        smartBoxList.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(viewMode == 0)
                        searchInput.requestFocus();
                    else
                        resultInput.requestFocus();

                    hideKeyboard(v);
                }
                return false;
            }
        });
        resultSmartBoxList.setOnItemClickListener(this);
        resultSmartBoxList.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {

                    if(viewMode == 0)
                        searchInput.requestFocus();
                    else
                        resultInput.requestFocus();

                    hideKeyboard(v);
                }
                return false;
            }
        });
        //read from search history.
        searchHistory = SearchHistory.getInstance();
        searchHistory.init();
        noResultTip = (TextView)findViewById(R.id.no_result_tip);
        resultTip = (TextView)findViewById(R.id.result_tip);
        resultList = (ListView)findViewById(R.id.result_list);
        results = new ArrayList<Novel>();
        resultAdapter = new NovelListAdapter(getContext());
        resultAdapter.setListener(this);
        resultList.setOnItemClickListener(resultAdapter);
        // A single loading row is inflated once and reused as the result list footer; footerAdded
        // starts true because the footer is not attached yet.
        loadingView = inflate(getContext(), R.layout.loadinglayout, null);
        footerAdded = true;
        resultList.setAdapter(resultAdapter);
        resultList.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Only a fling that reaches the last row (the footer row counts) loads the next
                // page, with currentPage passed as the next pageNo. When every page has been
                // loaded, the footer is removed instead.
                switch(scrollState) {
                case OnScrollListener.SCROLL_STATE_FLING:
                    //only for flickering scrolling
                    if(resultList.getLastVisiblePosition() == resultList.getCount() - 1) {
                        scrollPosition = resultList.getFirstVisiblePosition();
                        restoreScroll = true;
                        if(!requesting && currentPage < totalPages) {
                            searchKeyword(keyword, currentPage, false);
                        } else if(currentPage >= totalPages) {
                            resultList.removeFooterView(loadingView);
                            footerAdded = true;
                        }
                    }
                    break;
                case OnScrollListener.SCROLL_STATE_IDLE:
                    break;
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        resultList.setOnKeyListener(this);
        resultList.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // On release the result list takes focus even in touch mode, which lets key
                    // events reach onKey.
                    v.requestFocusFromTouch();
                }
                return false;
            }
        });
        //get hotwords
        hotwords = new ArrayList<String>(10);
        Context context = getContext();
        // Creates the cache file if it is absent before the read below.
        try {
            String path = context.getFilesDir().getAbsolutePath();
            File file = new File(path + "/hotwords.txt");

            if(!file.exists()) {
                file.createNewFile();
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
        hotwordsFile = new File(context.getFilesDir().getAbsolutePath() + "/hotwords.txt");

        try {
            String hotwordString = FileUtils.readFile(hotwordsFile);
            if(hotwordString != null && hotwordString.length() > 0) {
                // Example: file content "a#b#c" gives three hot words; an empty file leaves the
                // list empty.
                String[] words = hotwordString.split("#");
                if(words != null) {
                    for(String hotword : words) {
                        hotwords.add(hotword);
                    }
                }
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
        // Forced, so hot words are fetched at start even when ten or more are already cached.
        loadHotwords(true);
        hotwordAdapter = new HotwordAdapter();
        hotwordGrid.setAdapter(hotwordAdapter);
        viewMode = 0;
        currentPage = 0;
        totalPages = 0;
        totalCount = 0;
    }

    //bind watcher to search input text. for soft keyboard listener, and smart hint change listener.
    private void bindInputWatchers(final EditText input, final ImageView clearButton) {
        //soft keyboard action listener
        input.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; other actions return false and
                // keep their default handling.
                boolean handled = false;
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchFromInput(input);
                    hideKeyboard(v);
                    handled = true;
                }
                return handled;
            }
        });
        //TextChangeListener
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // searchWord follows every edit, including edits made by this view, so
                // highlighting in the suggestion list matches the box.
                String value = s.toString();
                searchWord = value;
                if(value != null && value.length() > 0 ) {
                    //text set by this view itself asks for no suggestions.
                    if(!settingText)
                        requestSmartBox(value);
                    if(clearButton.getVisibility() == View.GONE) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else
                        clearButton.setVisibility(View.VISIBLE);
                } else {
                    // An empty box hides the clear button and shows the full history instead of
                    // suggestions.
                    clearButton.setVisibility(View.GONE);
                    refreshSmartBox(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    //request the smart box suggestions for the typed word.
    private void requestSmartBox(String word) {
        if(word != null && word.length() >= 0 && FeatureUtils.isNetworkReady()) {
            // Cancelling the previous suggestion task first means only the answer for the latest
            // text arrives; the id 4378 is matched again in handleResult.
            FeatureUtils.cancelRequest(4378);
            NetTask task = FeatureUtils.createTask(AppConfig.smartBoxUrl, AppConfig.baseUrl, 4378, this);
            // Short timeouts keep suggestion lookups quick. num asks for 5 novel entries, and the
            // typed word is URL-encoded as the key.
            task.setReadTimeout(2000);
            task.setConnectTimeout(5000);
            task.addParam("num", "5");
            task.addParam("type", "novel");
            task.addParam("key", URLEncoder.encode(word));
            if(task != null) {
                FeatureUtils.submitTask(task);
            }
            searchWord = word;
            // The current page's progress bar stays visible until the response posts 1301.
            if(viewMode == 0) {
                searchProgress.setVisibility(View.VISIBLE);
            } else {
                resultProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    //bind the button view with edittexts.
    private void bindSearchButton(View buttonView, final EditText inputView) {
        buttonView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                searchFromInput(inputView);
            }
        });
        // Gaining focus shows the history; losing it hides this page's list and drops stale
        // suggestions.
        inputView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    refreshSmartBox(true);
                } else {
                    if(viewMode == 0) {
                        smartBoxList.setVisibility(View.GONE);
                    } else {
                        resultSmartBoxList.setVisibility(View.GONE);
                    }
                    if(smartItems != null)
                        smartItems.clear();
                }
            }
        });
        inputView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch release re-shows the page's suggestion list and matches the clear button
                // to the box content, because an already focused box gets no new focus change.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(searchInput == v) {
                        if(smartBoxList.getVisibility() != View.VISIBLE)
                            smartBoxList.setVisibility(View.VISIBLE);
                        if(searchInput.getText() != null && searchInput.getText().length() > 0)
                            clearSearchButton.setVisibility(View.VISIBLE);
                        else
                            clearSearchButton.setVisibility(View.GONE);
                    } else if(resultInput == v) {
                        if(resultSmartBoxList.getVisibility() != View.VISIBLE)
                            resultSmartBoxList.setVisibility(View.VISIBLE);
                        if(resultInput.getText() != null && resultInput.getText().length() > 0)
                            clearResultButton.setVisibility(View.VISIBLE);
                        else
                            clearResultButton.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
    }

    //refresh smartbox view.
    private void refreshSmartBox(boolean showHistory) {
        // Rebuilds the items from scratch. With showHistory, every history entry is listed, plus a
        // clear row when history is non-empty. Otherwise, history entries containing searchWord
        // come first, then suggestions not already listed. Example: history [abc, xyz], searchWord
        // ab and suggestions [abd, abc] give abc (history) and abd, with no clear row because
        // suggestions exist.
        smartBoxAdapter.clearItems();
        if(showHistory) {
            List<String> historyList = searchHistory.getHistory();
            for(String item : historyList) {
                smartBoxAdapter.addKeywordItem(item, true);
            }
            if(searchHistory.getCount() > 0) {
                String clearString = getContext().getString(R.string.clear_histroy);
                SearchItem clearItem = new SearchItem(clearString, false, true);
                smartBoxAdapter.addItem(clearItem);
            }

        } else {
            List<String> historyList = searchHistory.getHistory();
            for(String history : historyList) {
                if(history.contains(searchWord)) {
                    smartBoxAdapter.addKeywordItem(history, true);
                }
            }
            if(smartItems != null) {
                for(String keyword : smartItems) {
                    if(!smartBoxAdapter.hasKeyword(keyword))
                        smartBoxAdapter.addKeyword(keyword);
                }
            }
            //add the clear item if any history already.
            if(smartBoxAdapter.getCount() > 0 && (smartItems == null || smartItems.size() == 0)) {
                String clearString = getContext().getString(R.string.clear_histroy);
                SearchItem clearItem = new SearchItem(clearString, false, true);
                smartBoxAdapter.addItem(clearItem);
            }
        }
        smartBoxAdapter.notifyDataSetChanged();
        // An empty list is hidden rather than shown as a blank box.
        int visibility = (smartBoxAdapter.getCount() > 0) ? View.VISIBLE : View.GONE;
        if(viewMode == 0) {
            smartBoxList.setVisibility(visibility);
        } else {
            resultSmartBoxList.setVisibility(visibility);
        }
    }

    //bind clear button event.
    private void bindClearButton(final ImageView clearButton, final EditText input) {
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which shows the history; focus and
                // keyboard return to the box for new typing.
                input.setText("");
                input.requestFocus();
                clearButton.setVisibility(View.GONE);
                showKeyboard(v);
            }
        });
    }

    //Result Item key listener
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Pressing down while the loading footer is selected at the end of the list asks for the
        // next page, or removes the footer once all pages are loaded; returning false keeps normal
        // key handling.
        if(!requesting && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if(resultList.getSelectedView() == loadingView && resultList.getLastVisiblePosition() == resultList.getCount() - 1) {
                scrollPosition = resultList.getFirstVisiblePosition();
                restoreScroll = true;
                if(currentPage < totalPages)
                    searchKeyword(keyword, currentPage, false);
                else {
                    resultList.removeFooterView(loadingView);
                    footerAdded = true;
                }
            }
        }
        return false;
    }

    //start a new search with the text of the given input box.
    private void searchFromInput(EditText input) {
        // Blank or whitespace-only text is ignored. A new search resets paging, so it starts from
        // page 0 and searchKeyword clears the old results.
        String text = input.getText().toString().trim();
        if(text != null && text.length() > 0) {
            if(viewMode == 0) {
                smartBoxList.setVisibility(View.GONE);
            } else {
                resultSmartBoxList.setVisibility(View.GONE);
            }
            keyword = text;
            currentPage = 0;
            totalPages = 0;
            totalCount = 0;
            searchKeyword(keyword, currentPage, true);
        }
    }

    @Override
    public final void registerListener() {
        // Clears the request and scroll flags and refreshes hot words only while fewer than ten
        // are cached, then lets the parent register.
        searchInput.clearFocus();
        requesting = false;
        restoreScroll = false;
        loadHotwords(false);
        super.registerListener();
    }

    //hide search interface
    public final void closeSearch() {
        // Flips back only when the result page is showing; any pending search task is cancelled
        // and paging is reset to zero.
        if(1 == viewMode) {
            viewFlipper.setInAnimation(getContext(), R.anim.in_leftright);
            viewFlipper.setOutAnimation(getContext(), R.anim.out_leftright);
            viewFlipper.showPrevious();
        }
        viewMode = 0;
        noResultTip.setVisibility(View.GONE);
        requesting = false;
        FeatureUtils.cancelRequest(4360);
        keyword = "";
        // Setting empty text runs the watcher, which may show the history list; the lists are
        // hidden after it so the search page ends up without suggestions.
        searchInput.setText(keyword);
        smartBoxList.setVisibility(View.GONE);
        resultSmartBoxList.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        hideKeyboard(searchInput);
        searchInput.clearFocus();//loseFocus
        results.clear();
        currentPage = 0;
        totalPages = 0;
        totalCount = 0;
    }

    //hide keyboard
    public final void hideKeyboard(View focusView) {
        InputMethodManager mInputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //show keyboard
    public final void showKeyboard(View focusView) {
        InputMethodManager mInputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.showSoftInput(focusView,0);
    }

    /**
     * Requests hot words only when the network is ready and, unless forced, only while fewer than
     * ten are held; the response is handled under id 4361.
     */
    private void loadHotwords(boolean forced) {
        if(FeatureUtils.isNetworkReady()) {
            int hotwordCount = 0;
            if(hotwords != null) {
                hotwordCount = hotwords.size();
            }
            if(forced || 10 > hotwordCount) {
                NetTask task = FeatureUtils.createTask(AppConfig.hotwordsUrl, AppConfig.baseUrl, 4361, this);
                if(task != null) {
                    task.addParam("aid", "index");
                    FeatureUtils.submitTask(task);
                }
            }
        }
    }
    /**
     * Page 0 starts a new search: old results are dropped and any earlier search task is
     * cancelled. Later pages append to results.
     */
    final void searchKeyword(String key, int pageNo, boolean shouldClearResult) {
        if(pageNo == 0) {
            results.clear();
            FeatureUtils.cancelRequest(4360);
        }
        if(!TextUtils.isEmpty(key)) {
            // Without network the handler gets 1290, the footer is dropped and requesting is
            // cleared, so paging can be tried again.
            if(!FeatureUtils.isNetworkReady() && handler != null) {
                Message netErr = handler.obtainMessage();
                netErr.what = 1290;
                handler.sendMessage(netErr);
                resultList.removeFooterView(loadingView);
                footerAdded = true;
                requesting = false;
                return;
            }
            String searchKey = URLEncoder.encode(key);
            // shouldClearResult marks a search started by the user, which is announced to the
            // handler with 1284; page loads from scrolling pass false and skip it.
            if(shouldClearResult && handler != null) {
                Message start = handler.obtainMessage();
                start.what = 1284;
                handler.sendMessage(start);
            }
            // A pending suggestion task is cancelled so that its list doesn't appear over the
            // results.
            FeatureUtils.cancelRequest(4378);
            NetTask searchTask = FeatureUtils.createTask(AppConfig.searchUrl, AppConfig.baseUrl, 4360, this);
            if(searchTask != null) {
                searchTask.addParam("keyword", searchKey);
                searchTask.addParam("pageNo", pageNo + "");
                searchTask.addParam("aid", "index");
                FeatureUtils.submitTask(searchTask);
                requesting = true;
                // Records the keyword field; every caller sets it to the searched term before
                // calling.
                searchHistory.add(keyword);
            }
        }
    }

    @Override
    public void handleResult(byte[] result, int type, int errorCode) {
        // Responses are routed by the id given to createTask: 4360 for searchUrl, 4361 for
        // hotwordsUrl and 4378 for smartBoxUrl.
        if(type == 4360) {
            requesting = false;
            if(errorCode == 0) {
                String response = StreamUtils.bytesToString(result, "utf-8");
                // An empty body counts as no result: 1298 closes the search, 1288 tells the
                // handler the request is over, and the method returns at once.
                if(TextUtils.isEmpty(response)) {
                    Message notFound = messageHandler.obtainMessage(1298);
                    messageHandler.sendMessage(notFound);
                    if(handler != null)
                        handler.sendEmptyMessage(1288);
                    return;
                }
                InputSource source = new InputSource(new StringReader(response));
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document root = builder.parse(source);
                    NodeList returnCode = root.getElementsByTagName("returnCode");
                    // The XML must have returnCode, totalPage and totalNum with text content; a
                    // missing node throws and ends in the catch, which posts 1285.
                    int code = Integer.valueOf(returnCode.item(0).getFirstChild().getNodeValue());
                    Message msg = messageHandler.obtainMessage();
                    msg.arg1 = type;
                    if(code == 0) {
                        NodeList totalPage = root.getElementsByTagName("totalPage");
                        // totalPages and totalCount are overwritten by every page's response.
                        totalPages = Integer.valueOf(totalPage.item(0).getFirstChild().getNodeValue());
                        NodeList totalNum = root.getElementsByTagName("totalNum");
                        totalCount = Integer.valueOf(totalNum.item(0).getFirstChild().getNodeValue());
                        NodeList nl = root.getElementsByTagName("book");
                        int length = nl.getLength();
                        // currentPage advances only when the page has book elements, so an empty
                        // page leaves the next pageNo unchanged.
                        if(length > 0)
                            currentPage ++;
                        for(int i = 0; i < length; i++) {
                            Node node = nl.item(i);
                            if(Node.ELEMENT_NODE == node.getNodeType()) {
                                // Each book element is parsed by MainCityView.parseNovel, and null
                                // results are skipped.
                                Novel novel = MainCityView.parseNovel((Element)node);
                                if(novel != null)
                                    results.add(novel);
                            }
                        }
                        msg.what = 1297;
                    } else {
                        msg.what = 1298;
                    }
                    messageHandler.sendMessage(msg);
                } catch(Exception e) {
                    Logger.error(e.toString());
                    e.printStackTrace();
                    Message msg = messageHandler.obtainMessage(1285);
                    msg.arg1 = type;
                    messageHandler.sendMessage(msg);
                }
            } else if(7 != errorCode) {
                Message msg = messageHandler.obtainMessage(1285);
                msg.arg1 = type;
                messageHandler.sendMessage(msg);
            }
            if(handler != null) {
                Message done = handler.obtainMessage();
                done.what = 1288;
                handler.sendMessage(done);
            }
        } else if(type == 4361) {
            if(errorCode == 0) {
                String content = StreamUtils.bytesToString(result, "utf-8");
                if(TextUtils.isEmpty(content))
                    return;
                InputSource source = new InputSource(new StringReader(content));
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document root = builder.parse(source);
                    NodeList keywords = root.getElementsByTagName("keyword");
                    if(keywords.getLength() > 0) {
                        StringBuilder hotwords = new StringBuilder();

                        // Joins the keyword texts with '#' and no trailing separator: a, b, c give
                        // "a#b#c", matching the split in onEvent.
                        for(int i = 0; i < keywords.getLength() - 1; i ++)
                            hotwords.append(keywords.item(i).getFirstChild().getNodeValue()).append("#");
                        hotwords.append(keywords.item(keywords.getLength() - 1).getFirstChild().getNodeValue());
                        File file = hotwordsFile;
                        String words = hotwords.toString();
                        // The file is overwritten only when it is writable, but 1299 is posted
                        // either way, so onEvent re-reads whatever the file holds.
                        if(file != null && file.canWrite()) {
                            try {
                                FileWriter writer = new FileWriter(file, false);
                                try {
                                    writer.write(words);
                                } finally {
                                    writer.close();
                                }
                            } catch(IOException e) {
                                e.printStackTrace();
                            }
                        }
                        Message readKeywords = Message.obtain();
                        readKeywords.what = 1299;
                        messageHandler.sendMessage(readKeywords);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        } else if(type == 4378) {
            // 1301 is posted first, whether or not the request succeeded, so the progress bar
            // always hides.
            if(messageHandler != null) {
                Message smartBoxDone = messageHandler.obtainMessage(1301);
                messageHandler.sendMessage(smartBoxDone);
            }
            if(errorCode == 0) {
                String response = StreamUtils.bytesToString(result, "utf-8");
                if(smartItems != null)
                    smartItems.clear();
                // smartItems becomes null when the JSON has no entries or can't be parsed;
                // refreshSmartBox then lists only the matching history.
                smartItems = parseSmartItems(response);
                Message refresh = messageHandler.obtainMessage();
                refresh.what = 1300;
                messageHandler.sendMessage(refresh);
            }
        }
        super.handleResult(result, type, errorCode);
    }

    /**
     * Parses the "text" entries of the smart box JSON response, or returns null
     * when there are none or the response can't be parsed.
     */
    private static List<String> parseSmartItems(String source) {
        List<String> result = null;
        if(source != null && source.length() > 0) {
            try {
                JSONObject obj = new JSONObject(source);
                // Example: {"totalNum":2,"results":[{"text":"a"},{"text":"b"}]} gives [a, b]; a
                // missing text field throws and discards the whole list.
                int num = obj.getInt("totalNum");
                if(num > 0) {
                    JSONArray items = obj.getJSONArray("results");
                    if(items != null) {
                        result = new ArrayList<String>(items.length());
                        for(int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            if(item != null) {
                                result.add(item.getString("text"));
                            }
                        }
                    }
                }
            } catch(JSONException e) {
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }

    @Override
    public final void onNovelSelected(Novel novel) {
        // Passes the chosen novel on with code 1281 through the parent and hides the result page's
        // suggestions so they don't cover the list.
        super.postMessage(1281, novel);
        if(resultSmartBoxList.getVisibility() == View.VISIBLE)
            resultSmartBoxList.setVisibility(View.GONE);
    }

    @Override
    public final void onEvent(int event, int value) {
        // A page of results has arrived. The flip to the result page happens only from the search
        // page, so later pages don't flip again.
        if(event == 1297) {
            if(viewMode == 0) {
                viewFlipper.setInAnimation(getContext(), R.anim.in_rightleft);
                viewFlipper.setOutAnimation(getContext(), R.anim.out_rightleft);
                viewFlipper.showNext();
            }
            String title = getContext().getString(R.string.result_tip);
            resultTip.setText(String.format(title, keyword, totalCount));
            resultTip.setVisibility(View.VISIBLE);
            resultAdapter.setNovels(results);
            resultAdapter.notifyDataSetChanged();
            // While pages remain, the footer is re-attached and setAdapter is called again so the
            // list includes the new footer; otherwise the footer is removed.
            if(currentPage < totalPages) {
                if(footerAdded) {
                    resultList.removeFooterView(loadingView);
                    resultList.addFooterView(loadingView);
                    resultList.setAdapter(resultAdapter);
                    footerAdded = false;
                }
            } else {
                resultList.removeFooterView(loadingView);
                footerAdded = true;
            }
            // The first page shows from the top; later pages go back to the position saved when
            // paging began.
            boolean multiPage = currentPage > 1;
            if(!multiPage) {
                resultList.setSelection(0);
            }
            if(restoreScroll) {
                restoreScroll = false;
                resultList.setSelection(scrollPosition);
            }
            viewMode = 1;
            searchMode = false;
            // Fills the result box with the keyword without sending a suggestion request.
            settingText = true;
            resultInput.setText(keyword);
            settingText = false;
            backButton.setVisibility(View.VISIBLE);
        } else if(event == 1298) {
            // keyword is copied before closeSearch empties it, so the tip can name the term that
            // found nothing.
            String key = keyword;
            closeSearch();
            String tip = getContext().getString(R.string.no_result_tip);
            noResultTip.setText(String.format(tip, key));
            noResultTip.setVisibility(View.VISIBLE);
        } else if(event == 1285) {
            // Only a failed first page reaches the handler; a failed later page just removes the
            // footer and keeps the results already loaded.
            boolean fallback = currentPage == 0;
            if(handler != null && fallback) {
                Message err = handler.obtainMessage();
                err.what = 1285;
                handler.sendMessage(err);
            }
            resultList.removeFooterView(loadingView);
            footerAdded = true;
        } else if(event == 1299) {
            // Re-reads the saved file rather than the response, so the shown hot words match the
            // file; an empty read keeps the old list.
            try {
                String content = FileUtils.readFile(hotwordsFile);
                if(content != null && content.length() > 0) {
                    String[] words = content.split("#");
                    if(words != null) {
                        hotwords.clear();
                        for(String word : words) {
                            hotwords.add(word);
                        }
                    }
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
            if(hotwords.size() > 0) {
                hotwordGrid.setVisibility(View.VISIBLE);
                hotwordAdapter.notifyDataSetChanged();
            }
        } else if(event == 1295) {
            // Redraws the results for value 4359 only while pendingRefresh is 0.
            if(value == 4359) {
                if(pendingRefresh == 0)
                    resultList.postInvalidate();
            }
        } else if(event == 1300) {
            refreshSmartBox(false);
        } else if(event == 1301) {
            if(viewMode == 0)
                searchProgress.setVisibility(View.GONE);
            else
                resultProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // One listener serves the hot-word grid and both suggestion lists; the row's holder tag
        // tells them apart.
        Object tag = view.getTag();
        if(tag instanceof HotwordAdapter.HotwordHolder) {
            HotwordAdapter.HotwordHolder holder = (HotwordAdapter.HotwordHolder)tag;
            String word = (String)holder.keywordView.getText();
            keyword = word;
            hideKeyboard(view);
            if(word != null && word.length() > 0) {
                // The search starts before the box is filled, and settingText stops that fill from
                // requesting suggestions.
                searchKeyword(word, 0, true);
                settingText = true;
                searchInput.setText(word);
                settingText = false;
            }
        } else if(tag instanceof SmartBoxAdapter.SmartBoxHolder) {
            SmartBoxAdapter.SmartBoxHolder holder = (SmartBoxAdapter.SmartBoxHolder)tag;
            hideKeyboard(view);
            if(viewMode == 0)
                smartBoxList.setVisibility(View.GONE);
            else
                resultSmartBoxList.setVisibility(View.GONE);
            if(smartItems != null)
                smartItems.clear();
            // The clear row is recognised both by its isClear flag and by being the last row;
            // clicking it empties the history.
            if(holder.item != null && holder.item.isClear && parent.getAdapter().getCount() - 1 == position) {
                searchHistory.clear();

            } else {
                // Clicking a suggestion or history entry searches its text from page 0 and fills
                // both boxes with it.
                keyword = holder.textView.getText().toString();
                currentPage = 0;
                totalPages = 0;
                totalCount = 0;
                searchKeyword(keyword, currentPage, true);
                settingText = true;
                searchInput.setText(keyword);
                resultInput.setText(keyword);
                settingText = false;
            }
        }
    }

    /**
     * Reads the outer hotwords list directly, so changes to that list appear after
     * notifyDataSetChanged; rows are reused through HotwordHolder tags.
     */
    final class HotwordAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            return hotwords == null ? 0 : hotwords.size();
        }

        @Override
        public final Object getItem(int pos) {
            return hotwords == null ? null : hotwords.get(pos);
        }

        @Override
        public final long getItemId(int pos) {
            return pos;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            String word = hotwords.get(position);
            HotwordHolder holder = null;
            if(convertView == null) {
                convertView = inflate(getContext(), R.layout.hotword_item_view, null);
                TextView content = (TextView)convertView.findViewById(R.id.search_keyword);
                holder = new HotwordHolder();
                holder.keywordView = content;
                convertView.setTag(holder);
            } else {
                holder = (HotwordHolder)convertView.getTag();
            }
            holder.keywordView.setText(word);
            return convertView;
        }

        /**
         * onItemClick reads the clicked word back from keywordView.
         */
        public final class HotwordHolder {

            TextView keywordView;
        }
    }

    /**
     * Holds SearchItem rows for both suggestion lists, with icon and colour set by kind: the clear
     * row is brown with the clear icon, history is gray with the history icon, and suggestions are
     * gray with the search icon.
     */
    final class SmartBoxAdapter extends BaseAdapter {

        public final int grayColor = Color.argb(255, 163, 163, 163);
        public final int darkColor = Color.argb(255, 47, 47, 47);
        public final int brownColor = Color.argb(255, 94, 46, 19);
        private List<SearchItem> items;
        private Bitmap historyIcon;
        private Bitmap searchIcon;
        private Bitmap clearIcon;

        /**
         * Appends to the existing items rather than replacing them; null empties the list.
         */
        public final void setKeywords(List<String> keywords) {
            if(keywords == null) {
                if(items != null) {
                    items.clear();
                }
            } else {
                if(items == null)
                    items = new ArrayList<SearchItem>(10);
                for(String keyword : keywords) {
                    SearchItem item = new SearchItem(keyword);
                    items.add(item);
                }
            }
        }

        /**
         * Compares by text only, so a word already listed as history blocks the same word as a
         * suggestion.
         */
        public final boolean hasKeyword(String keyword) {
            boolean result = false;
            if(keyword != null) {
                if(items != null) {
                    for(SearchItem item : items) {
                        if(item.text.equals(keyword)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
            return result;
        }

        public final void clearItems() {
            if(items != null) {
                items.clear();
            }
        }

        public final void addKeyword(String keyword) {
            addKeywordItem(keyword, false);
        }

        /**
         * Items whose text is already listed are ignored, so the kind added first wins.
         */
        public final void addKeywordItem(String keyword, boolean isHistory) {
            if(items == null)
                items = new ArrayList<SearchItem>(10);
            if(!hasKeyword(keyword)) {
                SearchItem item = new SearchItem(keyword, isHistory);
                items.add(item);
            }
        }

        /**
         * SearchItem doesn't override equals, so contains compares references and a new clear item
         * is always added.
         */
        public final void addItem(SearchItem item) {
            if(items == null)
                items = new ArrayList<SearchItem>(10);
            if(!items.contains(item))
                items.add(item);
        }

        @Override
        public final int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public final Object getItem(int pos) {
            return items == null ? null : items.get(pos);
        }

        @Override
        public final long getItemId(int pos) {
            return pos;
        }

        @Override
        public final View getView(int pos, View convertView, ViewGroup parent) {
            // Rows are reused; holder.item is set on every call so that onItemClick sees the row's
            // current item.
            SearchItem keyword = items.get(pos);
            SmartBoxHolder holder = null;
            if(convertView == null) {
                convertView = inflate(getContext(), R.layout.smart_item, null);
                holder = new SmartBoxHolder();
                holder.textView = (TextView)convertView.findViewById(R.id.item_word);
                holder.iconView = (ImageView)convertView.findViewById(R.id.item_icon);
                convertView.setTag(holder);
            } else {
                holder = (SmartBoxHolder)convertView.getTag();
            }
            holder.item = keyword;
            if(keyword.isClear) {
                if(clearIcon == null) {
                    clearIcon = loadBitmap(R.drawable.icon_clear);
                }
                holder.iconView.setImageBitmap(clearIcon);
                holder.textView.setTextColor(brownColor);
            } else if(keyword.isHistory) {
                if(historyIcon == null) {
                    historyIcon = loadBitmap(R.drawable.icon_history);
                }
                holder.iconView.setImageBitmap(historyIcon);
                holder.textView.setTextColor(grayColor);
            } else {
                if(searchIcon == null) {
                    searchIcon = loadBitmap(R.drawable.icon_search);
                }
                holder.iconView.setImageBitmap(searchIcon);
                holder.textView.setTextColor(grayColor);
            }
            // The first occurrence of the typed word is drawn in darkColor. Example: text "hello
            // world" with searchWord "wor" gives index 6 and a span from 6 to 9; with no match the
            // text is shown plain.
            int index = -1;
            SpannableStringBuilder style = null;
            if (searchWord != null && searchWord.length() > 0) {
                style = new SpannableStringBuilder(keyword.text);
                index = keyword.text.indexOf(searchWord);
            }
            if (index >= 0 && style != null) {
                style.setSpan(new ForegroundColorSpan(darkColor), index, 
                              index + searchWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.textView.setText(style);
            } else {
                holder.textView.setText(keyword.text);
            }
            return convertView;
        }

        /**
         * Decodes a drawable resource from its raw stream; callers keep the result in a field, so
         * each icon is decoded once per adapter.
         */
        private Bitmap loadBitmap(int resId) {
            Resources res = getResources();
            InputStream stream = res.openRawResource(resId);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            try {
                stream.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * item lets onItemClick tell the clear row apart from keyword rows.
         */
        final class SmartBoxHolder {

            TextView textView;
            ImageView iconView;
            SearchItem item;
        }
    }

    /**
     * One suggestion row: its text plus flags for history and the clear row; the shorter
     * constructors set both flags to false.
     */
    final class SearchItem {

        String text;
        boolean isHistory;
        boolean isClear;

        public SearchItem(String text) {
            this(text, false);
        }

        public SearchItem(String text, boolean isHistory) {
            this(text, isHistory, false);
        }

        public SearchItem(String text, boolean isHistory, boolean isClear) {
            this.text = text;
            this.isHistory = isHistory;
            this.isClear = isClear;
        }
    }
}
