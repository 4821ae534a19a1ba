package com.gardevo.kuaikan.fragment;

import java.util.Comparator;

import com.gardevo.kuaikan.model.CachedBook;

final class BookSortComparator implements Comparator<Object> {
	final BookShelfManager owner;
	
	BookSortComparator(BookShelfManager owner) {
		this.owner = owner;
	}
	@Override
	public final int compare(Object lhs, Object rhs) {
		return ((CachedBook)lhs).lastReadTime > ((CachedBook)rhs).lastReadTime ? -1 : 
			((CachedBook)lhs).lastReadTime == ((CachedBook)rhs).lastReadTime ? 0 : 1;
	}
}
