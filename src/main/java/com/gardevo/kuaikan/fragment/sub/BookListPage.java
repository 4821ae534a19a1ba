package com.gardevo.kuaikan.fragment.sub;

import com.gardevo.kuaikan.model.BookDetail;

import java.util.ArrayList;

/**
 * One page of a book list, as BookListParser reads it.
 */
public final class BookListPage {
	/**
	 * "datanum": how many books the whole list holds.
	 */
	public int total;
	/**
	 * Number of rows in this page, including rows dropped for a blank resourceid.
	 */
	public int count;
	/**
	 * Null when "rows" was missing or empty.
	 */
	public ArrayList<BookDetail> books;
}
