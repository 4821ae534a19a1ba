/*
 * Copies a suggestion's text into the search box when its arrow is tapped. That can start a new
 * suggestion lookup instead of a search.
 */
package com.gardevo.kuaikan.fragment;

import android.view.View;

final class SuggestionFillClickListener implements View.OnClickListener {
    final SearchFragment.SuggestionAdapter adapter;
    private final String keyword;

    SuggestionFillClickListener(SearchFragment.SuggestionAdapter suggestionadapter, String keyword) {
        adapter = suggestionadapter;
        this.keyword = keyword;
    }

    @Override
    public final void onClick(View view) {
        if (adapter.fragment != null) {
            // fillSearchBox ignores empty or null text, so a null name changes nothing.
            adapter.fragment.fillSearchBox(keyword);
        }
    }
}
