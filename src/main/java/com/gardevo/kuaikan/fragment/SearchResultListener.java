/*
 * Handles network suggestion responses for SearchFragment. A non-empty list for the current
 * keyword fills and shows the suggestion list. An empty keyword, an empty or null result, or a
 * failed request clears and hides it. A result whose keyword differs from the current one is left
 * unshown.
 */
package com.gardevo.kuaikan.fragment;

import android.text.TextUtils;
import android.view.View;

import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.kuaikan.net.HttpRequest.ResponseCallback;
import com.gardevo.libs.util.LogUtil;

import java.util.ArrayList;

final class SearchResultListener implements ResponseCallback {
    final SearchFragment fragment;

    SearchResultListener(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }

    @Override
    public final void onSuccess(HttpRequest request) {
        LogUtil.d("SearchFragment -> onResult.");
        if (request.result != null) {
            // 取得用来搜索的关键字
            String key = (String) request.extra;
            ArrayList<String> list = (ArrayList<String>) request.result;

            LogUtil.d("SearchFragment -> showSearchSuggestion key : " + key);

            // 判断是否需要显示结果列表
            if (TextUtils.isEmpty(fragment.keyword) || list == null || list.size() <= 0) {
                fragment.clearSuggestions();
            } else if (fragment.keyword.equals(key)) {
                // Only the response for the latest keyword is shown. With keyword ab and a late
                // reply for a, nothing changes.
                if (fragment.suggestionAdapter != null) {
                    fragment.suggestionAdapter.setSuggestions(list);
                    fragment.suggestionAdapter.notifyDataSetChanged();
                }

                if (fragment.suggestionLayout != null) {
                    fragment.suggestionLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            fragment.clearSuggestions();
        }
    }

    @Override
    public final void onFailure(HttpRequest request) {
        fragment.clearSuggestions();
    }
}
