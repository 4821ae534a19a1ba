package com.gardevo.kuaikan.entity.parser;

import com.gardevo.kuaikan.data.o;
import com.gardevo.kuaikan.entity.BookDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses only the first object of the first nested array in "rows". Caching after parse is on by
 * default.
 */
public class BookDetailParser extends BaseParser {
	
	public static BookDetailParser instance = null;
	
	public static BookDetailParser getInstance() {
		return getInstance(null);
	}
	
	/**
	 * The first tableFactory is kept. Later calls ignore their argument.
	 */
	public static BookDetailParser getInstance(o tableFactory) {
		if (instance == null) {
			instance = new BookDetailParser(tableFactory);
		}
		return instance;
	}
	
	private BookDetailParser(o tableFactory) {
		super(tableFactory);
	}

	@Override
	public Object parseData(Object data) {
		if (data == null) {
			return null;
		}
		String json = (String) data;
		BookDetail bookDetail = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			
			// A missing or empty "rows" returns null, the same as malformed JSON.
			JSONArray arrays = jsonObject.optJSONArray("rows");
			if (arrays == null) {
				bookDetail = null;
			} else if (arrays != null && arrays.length() > 0) {
				JSONArray rows = arrays.getJSONArray(0);
				if (rows == null) {
					bookDetail = null;
				} else {
					JSONObject detail = rows.getJSONObject(0);
					bookDetail = new BookDetail(detail);
				}
			}
		} catch (JSONException e) {
			bookDetail = null;
			e.printStackTrace();
		}
		return bookDetail;
	}

}
