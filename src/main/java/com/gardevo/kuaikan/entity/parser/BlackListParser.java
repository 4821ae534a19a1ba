package com.gardevo.kuaikan.entity.parser;

import com.gardevo.kuaikan.data.o;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores each "book_list" entry as a map key with a null value, so duplicates collapse into one
 * entry.
 */
public class BlackListParser extends BaseParser {

	private final String TAG = BlackListParser.class.getName();
	public static BlackListParser instance = null;
	
	private BlackListParser(o tableFactory, boolean cacheAfterParse) {
		super(tableFactory, cacheAfterParse);
	}
	
	public static BlackListParser getInstance() {
		return newInstance(null);
	}
	
	public static BlackListParser newInstance(o tableFactory) {
		return newInstance(tableFactory, false);
	}
	
	/**
	 * Only the first call creates the instance. Later arguments are ignored.
	 */
	public static BlackListParser newInstance(o tableFactory, boolean cacheAfterParse) {
		if (instance == null) {
			instance = new BlackListParser(tableFactory, cacheAfterParse);
		}
		return instance;
	}

	@Override
	public Object parseData(Object data) {
		if (data == null) {
			return null;
		}
		String json = (String) data;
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
}
