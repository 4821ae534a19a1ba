/*
 * Empties the shelf search box when its clear button is tapped. setText on that EditText also
 * fires the ShelfSearchTextWatcher added in setupSearchHeader.
 */
package com.gardevo.kuaikan.fragment;

import android.view.View;
import android.widget.EditText;

final class SearchClearListener implements View.OnClickListener {

    final BookShelfFragment fragment;
    private final EditText searchEdit;

	SearchClearListener(BookShelfFragment fragment, EditText searchText) {
        this.fragment = fragment;
        this.searchEdit = searchText;
	}

	@Override
	public final void onClick(View v) {
        if (searchEdit != null) {
            searchEdit.setText("");
        }
	}

}
