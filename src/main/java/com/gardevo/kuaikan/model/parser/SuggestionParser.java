/*
 * Turns a suggestion answer into the list of its rows' words and stores the raw answer through a
 * data source. create is a lazy singleton, so the data source passed on the first call is used for
 * all later caching.
 */
package com.gardevo.kuaikan.model.parser;

import com.gardevo.kuaikan.data.BookDataSource;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search suggestions: the "Words" of each row. The raw answer is cached in the given data source
 * under the request url.
 */
public class SuggestionParser implements ResponseParser {

	private final String TAG = SuggestionParser.class.getName();
	public static SuggestionParser instance = null;

	private BookDataSource dataSource = null;
	
	private SuggestionParser(BookDataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	/**
	 * Only the first call creates the instance. Later arguments are ignored.
	 */
	public static SuggestionParser create(BookDataSource dataSource) {
		if (instance == null) {
			instance = new SuggestionParser(dataSource);
		}
		return instance;
	}

	@Override
	public Object parse(String data) {
		if (data == null) {
			return null;
		}
		ArrayList<String> sugList = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray jsonArray = jsonObject.optJSONArray("rows");
			// A missing or empty "rows" gives an empty list, not null; only unreadable JSON or a
			// row that is not an object gives null.
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temp = jsonArray.getJSONObject(i);
					if (temp != null) {
						// A row without "Words" adds an empty string, so positions stay aligned
						// with rows.
						sugList.add(temp.optString("Words"));
					}
				}
			}
		} catch (Exception e) {
			sugList = null;
		}
		return sugList;
	}

	@Override
	public void cache(String key, String data, Object result) {
		// Without a data source nothing is cached.
		if (dataSource != null) {
			dataSource.saveCache(key, data);
		}
	}
}
