package com.gardevo.kuaikan.fragment;

import com.gardevo.kuaikan.adapter.BookShelfAdapter;
import com.gardevo.kuaikan.model.CachedBook;

final class DataErrorListener implements BookShelfAdapter.BookRemoveListener {

	final BookShelfFragment fragment;

	DataErrorListener(BookShelfFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onDataRemoved(final CachedBook book) {
		// Unlike the add and update listeners, the book is passed on without a null check.
		BookShelfFragment.removeBookItem(this.fragment, book);
	}
}
