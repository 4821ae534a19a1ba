/*
 * Handles the debounced suggestion message from SearchTextWatcher. If the keyword still matches
 * the search box, it builds a GET request from UrlBuilder.buildUrl(6) plus the URL-encoded
 * keyword. It then starts a SuggestionTask, which tries the cache before the network. The request
 * carries SearchFragment's resultListener and a SuggestionParser created from the shared
 * CachedDataSource.
 */
package com.gardevo.kuaikan.fragment;

import android.os.Handler;
import android.os.Message;

import com.gardevo.kuaikan.util.UrlBuilder;
import com.gardevo.kuaikan.data.CachedDataSource;
import com.gardevo.kuaikan.model.parser.SuggestionParser;
import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.libs.util.LogUtil;

import java.net.URLEncoder;

final class SearchFragmentHandler extends Handler {
    final SearchFragment fragment;

    SearchFragmentHandler(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // SearchTextWatcher puts the trimmed, non-null keyword into msg.obj.
                String keyword = (String) msg.obj;
                // Skips keywords that no longer match the trimmed search box once the delay is up.
                if (keyword.equals(fragment.searchEdit.getText().toString().trim())) {

                    String url = "";
                    try {
                        // If encoding throws, url stays empty and the request is still built.
                        url = UrlBuilder.buildUrl(6) + URLEncoder.encode(keyword, "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.d("SearchFragment -> getSearchSuggestion -> url : " + url);
                    CachedDataSource dataSource = CachedDataSource.getInstance();
                    HttpRequest request = HttpRequest.newGetRequest(url,
                            fragment.resultListener,
                            SuggestionParser.create(dataSource));
                    // Tags the request with its keyword, so results for older keywords can be told
                    // apart.
                    request.extra = keyword;
                    SearchFragment.SuggestionTask task = fragment.new SuggestionTask(request, dataSource);
                    task.execute(new String[0]);
                }
                break;
        }
    }
}
