/*
 * Live filter for the bookshelf: after each edit it stores the trimmed text as BookShelfManager's
 * keyword, toggles the ad and fatten areas, and refills the fragment's adapter with the filtered
 * books. All the work is in afterTextChanged; the other two callbacks are empty.
 */
package com.gardevo.kuaikan.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.libs.util.LogUtil;

import java.util.ArrayList;

final class ShelfSearchTextWatcher implements TextWatcher {

	private final EditText editText;

	final BookShelfFragment fragment;

	ShelfSearchTextWatcher(BookShelfFragment fragment, EditText editText) {
		this.fragment = fragment;
		this.editText = editText;
	}

	@Override
	public final void afterTextChanged(Editable ed) {

		// Reads the field rather than the Editable argument and trims it, so whitespace-only input
		// counts as an empty keyword.
		String keyword = this.editText.getText().toString().trim();
		// On every edit this runs before getFilteredBooks is called below, so the list is fetched
		// only after this edit's keyword is stored.
		BookShelfManager.getInstance().setKeyword(keyword);
		// While searching, the ad and fatten areas are hidden. Clearing the search shows the ads
		// again and leaves the fatten area to updateFattenArea.
		if (!TextUtils.isEmpty(keyword)) {
			// Each fragment field is checked for null, and a missing view is simply skipped.
			if (this.fragment.adsContainer != null) {
				this.fragment.adsContainer.setVisibility(View.GONE);
			}
			if (this.fragment.fattenArea != null) {
				this.fragment.fattenArea.setVisibility(View.GONE);
			}
		} else {
			if (this.fragment.adsContainer != null) {
				this.fragment.adsContainer.setVisibility(View.VISIBLE);
			}
			if (this.fragment.fattenArea != null) {
				this.fragment.updateFattenArea();
			}
		}

		LogUtil.d("BookShelfFragment -> afterTextChanged key : " + keyword);
		// Without an adapter the keyword is still stored, but no list is refreshed.
		if (this.fragment.adapter != null) {
			ArrayList<CachedBook> books = BookShelfManager.getInstance().getFilteredBooks();
			this.fragment.adapter.setBooks(books);

			this.fragment.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
