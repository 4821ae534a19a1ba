package com.gardevo.kuaikan.fragment;

import com.gardevo.kuaikan.adapter.BookShelfAdapter;
import com.gardevo.kuaikan.model.CachedBook;

final class BookUpdateListener implements BookShelfAdapter.BookListener {

	final BookShelfFragment fragment;

	BookUpdateListener(BookShelfFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onDataReady(final CachedBook book) {
		// Null books are ignored; only a real book is added to the shelf.
		if (book != null) {
			BookShelfFragment.addBookItem(this.fragment, book);
		}
	}
}
