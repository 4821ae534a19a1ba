/*
 * Runs a search screen with two tabbed pages, hot words and search history, plus a suggestion list
 * that follows the search box. Typing goes through SearchTextWatcher, which debounces it into
 * SearchFragmentHandler. The handler builds a request and runs SuggestionTask, which shows cached
 * suggestions or falls back to a network request answered by SearchResultListener. Both result
 * paths compare the request's keyword with the keyword field and drop results that are out of
 * date. Tapping a suggestion or pressing search calls search, which records history and opens the
 * book list.
 */
package com.gardevo.kuaikan.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardevo.kuaikan.BookListActivity;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.data.BookDataSource;
import com.gardevo.kuaikan.data.HistoryManager;
import com.gardevo.kuaikan.net.HttpExecutor;
import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.kuaikan.net.HttpRequest.ResponseCallback;
import com.gardevo.libs.util.LogUtil;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment {
    private static final String TAG = SearchFragment.class.getName();
    
    /**
     * The order matches SearchPagerAdapter's pages: index 0 is hot words and index 1 is history.
     */
    private final int[] tabIds = { R.id.btn_tab_hotword, R.id.btn_tab_search_history, };

    private ViewPager viewPager = null;
    private FragmentPagerAdapter pagerAdapter = null;
    /**
     * Indexed like tabIds. SearchPageChangeListener checks the button at the selected page's
     * index.
     */
    RadioButton[] tabButtons = null;
    
    /**
     * This container is shown only while there are suggestions for the current keyword.
     */
    View suggestionLayout = null;
    private ListView suggestionList = null;
    SuggestionAdapter suggestionAdapter = null;
    
    /**
     * Holds the trimmed text last seen by SearchTextWatcher. Results tagged with any other keyword
     * are dropped.
     */
    String keyword = "";
    EditText searchEdit = null;
    
    public Handler handler = new SearchFragmentHandler(this);
    
    /**
     * Receives network suggestion results and is passed into each request that
     * SearchFragmentHandler builds.
     */
    protected ResponseCallback resultListener = new SearchResultListener(this);
    
    public SearchFragment() {
        super(R.layout.fragment_search, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pagerAdapter = new SearchPagerAdapter(this, getFragmentManager());
        // Only allocated here; initViews fills it, so initViews must run after onCreate.
        tabButtons = new RadioButton[tabIds.length];
    }

    @Override
    protected final void initViews(View fragmentView) {
        fragmentView.findViewById(R.id.btn_search_back).setOnClickListener(this);
        fragmentView.findViewById(R.id.btn_search).setOnClickListener(this);
        fragmentView.findViewById(R.id.btn_clear_word).setOnClickListener(this);
        
        searchEdit = (EditText) fragmentView.findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));

        suggestionLayout = fragmentView.findViewById(R.id.search_sugg_layout);

        suggestionList = (ListView) fragmentView.findViewById(R.id.lv_search_sugg);
        suggestionAdapter = new SuggestionAdapter(this, LayoutInflater.from(getActivity()));
        suggestionList.setAdapter(suggestionAdapter);
        
        viewPager = (ViewPager) fragmentView.findViewById(R.id.pager);
        // A limit of 2 keeps both pages alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new SearchPageChangeListener(this));
        viewPager.setAdapter(pagerAdapter);

        for (int index = 0; index < tabIds.length; index++) {
            tabButtons[index] = (RadioButton) fragmentView.findViewById(tabIds[index]);
            tabButtons[index].setOnCheckedChangeListener(this);
        }

        // Checking the first tab fires onCheckedChanged, which moves the pager to page 0.
        tabButtons[0].setChecked(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Unchecked events are ignored, so each tab switch moves the pager only once.
        if (checked) {
            int index = 0;
            switch (button.getId()) {
                case R.id.btn_tab_search_history:
                    index = 1;
                    break;
                case R.id.btn_tab_hotword:
                default:
                    break;
            }

            // Paging fires onPageSelected, which checks the same button again. A CompoundButton
            // reports only real changes, so the exchange between the two listeners stops there.
            viewPager.setCurrentItem(index, true);
        }
    }
    
    // 清空搜索建议列表
    final void clearSuggestions() {
        if (suggestionAdapter != null) {
            // With the list set to null, getCount returns 0, so the refresh empties the rows.
            suggestionAdapter.setSuggestions(null);
            suggestionAdapter.notifyDataSetChanged();
        }
        if (suggestionLayout != null) {
            suggestionLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_back:
                getActivity().finish();
                break;

            case R.id.btn_clear_word:
                // Clearing the text goes through SearchTextWatcher, which hides the suggestions.
                searchEdit.setText("");
                break;

            case R.id.btn_search:
                // The text is trimmed the same way as the keyword used for suggestions.
                search(searchEdit.getText().toString().trim());
                break;

            default:
                break;
        }
    }
    
    public final void search(String words) {
        // History is recorded before the activity starts, so the word is kept even if launching
        // throws.
        HistoryManager.getInstance().addSearchWord(words);

        try {
            Intent intent = new Intent(getActivity(), BookListActivity.class);
            intent.putExtra("key.frag.index", 4);
            intent.putExtra("words", words);
            startActivity(intent);
        } catch (Exception e) {

        }

        // The broadcast is sent after every search, including one whose launch threw.
        activity.sendBroadcast(new Intent("com.gardevo.kuaikan.action.REFRESH_SEARCH_HISTORY"));
    }
    
    /**
     * Looks up suggestions in the local cache off the main thread and, on a miss, hands the same
     * request to the network executor.
     */
    public final class SuggestionTask extends AsyncTask<String, Integer, Object> {
        private HttpRequest request = null;
        private BookDataSource store = null;

        public SuggestionTask(HttpRequest request, BookDataSource store) {
            this.request = request;
            this.store = store;
        }

        @Override
        protected final Object doInBackground(String... params) {
            if (store != null) {
                // The cache is keyed by the request URL, and a hit is parsed with the request's
                // own parser.
                String result = store.readCache(this.request.url);
                if (result != null) {
                    return this.request.parser.parse(result);
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object object) {
            // A null result falls through to a network request. It comes from having no store, a
            // cache miss, or the parser returning null.
            if (object != null) {
                // 取得用来搜索的关键字
                String key = (String) this.request.extra;
                ArrayList<String> list = (ArrayList<String>) object;

                LogUtil.d("SearchFragment -> showSearchSuggestion key : " + key);

                // 判断是否需要显示结果列表
                if (TextUtils.isEmpty(keyword) || list == null || list.size() <= 0) {
                    clearSuggestions();
                } else if (keyword.equals(key)) {
                    // Reached only when the cached result's keyword still equals the current one;
                    // otherwise the result is dropped and the list is left as it is.
                    if (suggestionAdapter != null) {
                        suggestionAdapter.setSuggestions(list);
                        suggestionAdapter.notifyDataSetChanged();
                    }

                    if (suggestionLayout != null) {
                        suggestionLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // The answer then arrives through resultListener, which the request carries.
                HttpExecutor.submitRequest(this.request);
            }
        }
    }
    
    /**
     * Lists suggestion strings and highlights the typed keyword in each row. Tapping a row runs a
     * search, and tapping its arrow copies the text into the search box.
     */
    final class SuggestionAdapter extends BaseAdapter {
        
        final class SuggestionViewHolder {
            TextView nameView;
            ImageView upButton;
        }

        SearchFragment fragment = null;
        private LayoutInflater inflater = null;
        private ArrayList<String> suggestions = null;

        public SuggestionAdapter(SearchFragment fragment, LayoutInflater inflater) {
            this.inflater = inflater;
            this.fragment = fragment;
        }

        public final void setSuggestions(ArrayList<String> suggestions) {
            this.suggestions = suggestions;
        }

        @Override
        public final int getCount() {
            // With no list, as after clearSuggestions, there are zero rows.
            return suggestions != null ? suggestions.size() : 0;
        }

        @Override
        public final Object getItem(int position) {
            return getSuggestion(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        private String getSuggestion(int position) {
            // Out-of-range positions give null instead of throwing.
            return (suggestions != null && position < suggestions.size()) ? suggestions.get(position) : null;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            SuggestionViewHolder holder;
            // Rows are recycled, and the holder stored as the tag avoids repeated findViewById
            // calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_search_sugg_item, null);

                holder = new SuggestionViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.sugg_name);
                holder.upButton = (ImageView) convertView.findViewById(R.id.sugg_up_bt);
                convertView.setTag(holder);
            } else {
                holder = (SuggestionViewHolder) convertView.getTag();
            }

            // 设置名称
            String name = getSuggestion(position);
            if (name != null) {
                SpannableStringBuilder style = new SpannableStringBuilder(name);
                if (!TextUtils.isEmpty(keyword)) {
                    // The highlight ends where the first match ends. For example, name abcdef with
                    // keyword cd gives index 2 and end 4, which colours abcd.
                    int index = name.indexOf(keyword);
                    if (index >= 0) {
                        int end = index + keyword.length();
                        int color = getResources().getColor(R.color.search_suggestion_highlight);
                        // 从开头一直高亮到关键字结尾
                        style.setSpan(new ForegroundColorSpan(color), 0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                holder.nameView.setText(style);
            }
            
            // Listeners are replaced on every bind, so a recycled row acts on its current name.
            convertView.setOnClickListener(new SuggestionClickListener(this, name));
            
            holder.upButton.setOnClickListener(new SuggestionFillClickListener(this, name));

            return convertView;
        }

    }
    
    /**
     * Empty or null text is ignored. The cursor is placed at the end of the text, and the new text
     * can start a suggestion lookup through SearchTextWatcher.
     */
    public final void fillSearchBox(String text) {
        if (searchEdit != null) {
            if (!TextUtils.isEmpty(text)) {
                searchEdit.setText(text);
                searchEdit.setSelection(text.length());
            }
        }
    }
}
