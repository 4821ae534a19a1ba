/*
 * Keeps one lazily created shared instance. parse returns an ArrayList of the "rows" entries in
 * their order. That list is empty when "rows" is missing or empty, and parse returns null on null
 * input or a JSON error.
 */
package com.gardevo.kuaikan.model.parser;

import com.gardevo.libs.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a ranking payload into the strings under "rows". Not cached.
 */
public class BangdanParser implements ResponseParser {

	private final String TAG = BangdanParser.class.getName();
	public static BangdanParser instance = null;
	
	private BangdanParser() {
	}
	
	public static BangdanParser getInstance() {
		if (instance == null) {
			instance = new BangdanParser();
		}
		return instance;
	}

	@Override
	public Object parse(String data) {
		if (data == null) {
			return null;
		}
		String json = data;
		LogUtil.d("BangdanParser -> parseData data : " + json);
		List<String> bookList = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.optJSONArray("rows");
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					bookList.add(jsonArray.getString(i));
				}
			}
		} catch (JSONException e) {
			// A JSON error discards any entries already gathered, so callers can tell a failed
			// parse (null) from an empty ranking (empty list).
			bookList = null;
			e.printStackTrace();
		}
		return bookList;
	}

	@Override
	public void cache(String key, String data, Object result) {
	}
}
