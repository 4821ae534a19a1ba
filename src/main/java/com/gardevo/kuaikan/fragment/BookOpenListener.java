/*
 * Forwards a tap on a shelf book from BookShelfAdapter to BookShelfFragment.openBook for the
 * owning fragment.
 */
package com.gardevo.kuaikan.fragment;

import com.gardevo.kuaikan.adapter.BookShelfAdapter;
import com.gardevo.kuaikan.model.CachedBook;

final class BookOpenListener implements BookShelfAdapter.BookClickListener {

	final BookShelfFragment fragment;

	BookOpenListener(BookShelfFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onBookClick(final CachedBook book) {
		// Null books are ignored; only a real book is opened.
		if (book != null) {
			BookShelfFragment.openBook(this.fragment, book);
		}
	}
}
