package com.gardevo.kuaikan.entity.parser;

import com.gardevo.kuaikan.data.o;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Caching after parse is off by default. There is no getInstance(), so the first use must go
 * through newInstance.
 */
public class SearchSuggParser extends BaseParser {

	private final String TAG = SearchSuggParser.class.getName();
	public static SearchSuggParser instance = null;
	private SearchSuggParser() {
		super();
	}
	
	private SearchSuggParser(o tableFactory, boolean cacheAfterParse) {
		super(tableFactory, cacheAfterParse);
	}
	
	public static SearchSuggParser newInstance(o tableFactory) {
		return newInstance(tableFactory, false);
	}
	
	public static SearchSuggParser newInstance(o tableFactory, boolean cacheAfterParse) {
		if (instance == null) {
			instance = new SearchSuggParser(tableFactory, cacheAfterParse);
		}
		return instance;
	}

	@Override
	protected Object parseData(Object data) {
		if (data == null) {
			return null;
		}
		String json = (String) data;
		ArrayList<String> sugList = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.optJSONArray("rows");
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
}
