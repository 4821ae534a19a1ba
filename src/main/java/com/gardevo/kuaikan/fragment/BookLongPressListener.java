/*
 * Forwards a long press on a shelf book from BookShelfAdapter to
 * BookShelfFragment.onBookLongClick, passing along the fragment that owns this listener.
 */
package com.gardevo.kuaikan.fragment;

import com.gardevo.kuaikan.adapter.BookShelfAdapter;
import com.gardevo.kuaikan.model.CachedBook;

final class BookLongPressListener implements
		BookShelfAdapter.BookLongClickListener {

	final BookShelfFragment fragment;

	BookLongPressListener(BookShelfFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onBookLongClick(final CachedBook book) {
		// Null books are dropped, so the fragment's onBookLongClick only receives a real book.
		if (book != null)
			BookShelfFragment.onBookLongClick(this.fragment, book);
	}
}
