/*
 * Passes a tap on a shelf book's more button from BookShelfAdapter to
 * BookShelfFragment.showBookMenu, together with the fragment that owns this listener.
 */
package com.gardevo.kuaikan.fragment;

import com.gardevo.kuaikan.adapter.BookShelfAdapter;
import com.gardevo.kuaikan.model.CachedBook;

final class BookMoreButtonListener implements BookShelfAdapter.BookMoreClickListener {

	final BookShelfFragment fragment;

	BookMoreButtonListener(BookShelfFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onBookMoreClick(final CachedBook book) {
		// Unlike the open and long-press listeners, the book is passed on without a null check.
		BookShelfFragment.showBookMenu(this.fragment, book);
	}
}
