package com.gardevo.kuaikan.model.parser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores each "book_list" entry as a map key with a null value, so duplicates collapse into one
 * entry. The black list is fetched on every start and not cached.
 */
public class BlackListParser implements ResponseParser {

	private final String TAG = BlackListParser.class.getName();
	public static BlackListParser instance = null;
	
	private BlackListParser() {
	}
	
	public static BlackListParser getInstance() {
		if (instance == null) {
			instance = new BlackListParser();
		}
		return instance;
	}

	@Override
	public Object parse(String data) {
		if (data == null) {
			return null;
		}
		String json = data;
		HashMap<String, String> bookMaps = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			bookMaps = new HashMap<String, String>();
			JSONArray infos;
			infos = jsonObject.optJSONArray("book_list");
			if (infos != null && infos.length() > 0) {
				for (int i = 0; i < infos.length(); i++) {
					bookMaps.put(infos.getString(i), null);
				}
			}
		} catch (Exception e) {
			bookMaps = null;
			e.printStackTrace();
		}
		return bookMaps;
	}

	@Override
	public void cache(String key, String data, Object result) {
	}
}
