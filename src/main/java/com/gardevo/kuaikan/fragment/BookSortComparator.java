/*
 * Orders shelf books by lastReadTime, newest first. BookShelfManager sorts its list with it after
 * adding a book or saving read status.
 */
package com.gardevo.kuaikan.fragment;

import java.util.Comparator;

import com.gardevo.kuaikan.model.CachedBook;

final class BookSortComparator implements Comparator<CachedBook> {
	final BookShelfManager owner;
	
	BookSortComparator(BookShelfManager owner) {
		this.owner = owner;
	}
	@Override
	public final int compare(CachedBook lhs, CachedBook rhs) {
		return lhs.lastReadTime > rhs.lastReadTime ? -1 : 
			lhs.lastReadTime == rhs.lastReadTime ? 0 : 1;
	}
}
