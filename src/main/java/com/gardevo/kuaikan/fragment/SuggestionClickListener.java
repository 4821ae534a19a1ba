/*
 * Runs a search for a suggestion row's text when the row is tapped, through the adapter's owning
 * SearchFragment.
 */
package com.gardevo.kuaikan.fragment;

import android.view.View;

final class SuggestionClickListener implements View.OnClickListener {
    final SearchFragment.SuggestionAdapter adapter;
    private final String keyword;

    SuggestionClickListener(SearchFragment.SuggestionAdapter suggestionadapter, String keyword) {
        adapter = suggestionadapter;
        this.keyword = keyword;
    }

    @Override
    public final void onClick(View view) {
        // Without a fragment, the tap does nothing.
        if (adapter.fragment != null) {
            adapter.fragment.search(keyword);
        }
    }
}
