package com.gardevo.kuaikan.fragment;

import com.gardevo.kuaikan.adapter.BookShelfAdapter;
import com.gardevo.kuaikan.model.CachedBook;

final class DataChangeListener implements
		BookShelfAdapter.BookChangeListener {

	final BookShelfFragment fragment;

	DataChangeListener(BookShelfFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onDataUpdated(final CachedBook book) {
		// Null books are dropped, so updateBookItem only receives a real book.
		if (book != null)
			BookShelfFragment.updateBookItem(this.fragment, book);
	}
}
