/*
 * Keeps one lazily created shared instance. parse turns a JSON answer into the "Words" string of
 * each row, in order. Null input or a JSON error yields null.
 */
package com.gardevo.kuaikan.model.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hot words: the "Words" of each row. Not cached.
 */
public class HotwordParser implements ResponseParser {

	private final String TAG = HotwordParser.class.getName();
	public static HotwordParser instance = null;
	
	private HotwordParser() {
	}
	
	public static HotwordParser getInstance() {
		if (instance == null) {
			instance = new HotwordParser();
		}
		return instance;
	}

	@Override
	public Object parse(String data) {
		if (data == null) {
			return null;
		}
		ArrayList<String> hotword = null;
		try {
			JSONObject jsonObject = new JSONObject(data);
			hotword = new ArrayList<String>();
			// A missing "rows" gives an empty list.
			JSONArray jsonArray = jsonObject.optJSONArray("rows");
			// The null check inside the loop condition makes a missing "rows" give an empty list
			// without a separate guard.
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				// A row without "Words" still takes a slot, since optString returns an empty
				// string. A non-object row throws and fails the whole parse.
				hotword.add(jsonArray.getJSONObject(i).optString("Words"));
			}
		} catch (JSONException e) {
			hotword = null;
			e.printStackTrace();
		}
		return hotword;
	}

	@Override
	public void cache(String key, String data, Object result) {
	}
}
