package com.gardevo.kuaikan.model.parser;

import android.text.TextUtils;

import com.gardevo.kuaikan.data.BookDataSource;
import com.gardevo.kuaikan.data.CachedDataSource;
import com.gardevo.kuaikan.fragment.sub.BookListPage;
import com.gardevo.kuaikan.model.BookDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of a book list: {datanum, rows:[book]}. The raw answer is cached in the data source under
 * the request url; it is the same shape the parser reads, so the stored copy can be parsed again.
 */
public class BookListParser implements ResponseParser {

	private final String TAG = BookListParser.class.getName();
	public static BookListParser instance = null;

	private BookDataSource dataSource = null;
	
	private BookListParser(BookDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public static BookListParser getInstance() {
		if (instance == null) {
			instance = new BookListParser(CachedDataSource.getInstance());
		}
		return instance;
	}

	/**
	 * The books of a parsed page; an empty list for anything else.
	 */
	public static ArrayList<BookDetail> getBooks(Object result) {
		ArrayList<BookDetail> books = new ArrayList<BookDetail>();
		if (result instanceof BookListPage && ((BookListPage) result).books != null) {
			books.addAll(((BookListPage) result).books);
		}
		return books;
	}
	
	@Override
	public Object parse(String data) {
		if (data == null) {
			return null;
		}
		BookListPage bookList = null;
		try {
			JSONObject jsonObject = new JSONObject(data);
			bookList = new BookListPage();
			bookList.total = jsonObject.optInt("datanum");
			JSONArray jsonArray = jsonObject.optJSONArray("rows");
			if (jsonArray == null || jsonArray.length() <= 0) {
				bookList.count = 0;
			} else {
				if (jsonArray != null && jsonArray.length() > 0) {
					bookList.count = jsonArray.length();
					bookList.books = new ArrayList<BookDetail>(bookList.count);
					JSONObject temp = null;
					for (int i = 0; i < jsonArray.length(); i++) {
						temp = jsonArray.getJSONObject(i);
						// Rows without a resourceid are dropped, so books can end up shorter than
						// count. For example, 10 rows with 2 blank ids give count = 10 and 8 entries.
						if (!TextUtils.isEmpty(temp.optString("resourceid"))) {
							bookList.books.add(new BookDetail(temp));
						}
					}
				}
			}
		} catch (JSONException e) {
			bookList = null;
			e.printStackTrace();
		}
		return bookList;
	}
	
	@Override
	public void cache(String key, String data, Object result) {
		// When "rows" was empty, books stays null and nothing is written.
		if (dataSource == null || result == null || ((BookListPage) result).books == null) {
			return;
		}
		dataSource.saveCache(key, data);
	}
}
