/*
 * Turns edits in the search box into debounced suggestion requests. A changed trimmed keyword is
 * stored, old suggestions are cleared, and a delayed message goes to the fragment's handler.
 */
package com.gardevo.kuaikan.fragment;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

import com.gardevo.libs.util.LogUtil;

final class SearchTextWatcher implements TextWatcher {
    final SearchFragment fragment;

    SearchTextWatcher(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
            int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // 取得用来搜索的关键字
        String keyword = fragment.searchEdit.getText().toString().trim();
        // 判断搜索关键字是否变化，变化了就更新结果列表
        if (fragment.keyword == null || !fragment.keyword.equals(keyword)) {
            // Whitespace-only edits trigger nothing: changing abc to abc plus a trailing space
            // trims to the same keyword.
            LogUtil.d("SearchFragment -> prepareSearchSuggestion");

            fragment.keyword = keyword;
            fragment.clearSuggestions();

            // 为避免用户在连续输入的过程中发起太多的检索，设置150ms的延迟
            // 如果用户在这一段时间内继续输入，则上次的请求就无效
            // 如果一直没有输入发生，则请求被发起。
            fragment.handler.removeMessages(1);
            // The keyword travels in obj, and SearchFragmentHandler checks it against the search
            // box again when the message fires.
            Message msg = fragment.handler.obtainMessage(1, fragment.keyword);
            fragment.handler.sendMessageDelayed(msg, 150L);
        }
    }
}
