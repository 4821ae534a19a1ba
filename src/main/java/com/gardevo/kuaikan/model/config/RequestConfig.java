/*
 * Parses a book detail answer into a BookDetail, and cache stores only the raw answer text in the
 * CachedDataSource. getInstance creates a single shared instance on its first call.
 */
package com.gardevo.kuaikan.model.config;

import com.gardevo.kuaikan.data.BookDataSource;
import com.gardevo.kuaikan.data.CachedDataSource;
import com.gardevo.kuaikan.model.BookDetail;
import com.gardevo.kuaikan.model.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Book detail parser. Uses only the first object of the first nested array in "rows". The raw
 * answer is cached under the request url, so a detail loaded once can be read again.
 */
public class RequestConfig implements ResponseParser {
	
	public static RequestConfig instance = null;

	private BookDataSource dataSource = null;
	
	public static RequestConfig getInstance() {
		if (instance == null) {
			instance = new RequestConfig(CachedDataSource.getInstance());
		}
		return instance;
	}
	
	private RequestConfig(BookDataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public Object parse(String data) {
		if (data == null) {
			return null;
		}
		BookDetail bookDetail = null;
		try {
			JSONObject jsonObject = new JSONObject(data);
			
			// A missing or empty "rows" returns null, the same as malformed JSON.
			JSONArray arrays = jsonObject.optJSONArray("rows");
			if (arrays == null) {
				bookDetail = null;
			} else if (arrays != null && arrays.length() > 0) {
				// getJSONArray throws JSONException when the first element is not an array, and
				// the catch below turns that into null.
				JSONArray rows = arrays.getJSONArray(0);
				if (rows == null) {
					bookDetail = null;
				} else {
					// An empty inner array makes getJSONObject(0) throw, so such an answer also
					// yields null.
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

	@Override
	public void cache(String key, String data, Object result) {
		// Only the raw text is stored under key, so a later read from the cache must be parsed
		// again.
		dataSource.saveCache(key, data);
	}
}
