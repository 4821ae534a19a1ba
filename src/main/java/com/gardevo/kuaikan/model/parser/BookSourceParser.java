package com.gardevo.kuaikan.model.parser;

import com.gardevo.kuaikan.model.SiteInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The source sites of one chapter: rows[] of {sitename, serialurl}. Sources are fetched fresh each
 * time and not cached.
 */
public class BookSourceParser implements ResponseParser {
	
	private final String TAG = BookSourceParser.class.getName();
	public static BookSourceParser instance = null;

	private BookSourceParser() {
	}
	
	public static BookSourceParser getInstance() {
		if (instance == null) {
			instance = new BookSourceParser();
		}
		return instance;
	}

	/**
	 * The sites of a parsed answer; an empty list for anything else.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<SiteInfo> getSites(Object result) {
		return result instanceof ArrayList ? (ArrayList<SiteInfo>) result : new ArrayList<SiteInfo>();
	}

	@Override
	public Object parse(String data) {
		if (data == null) {
			return null;
		}
		ArrayList<SiteInfo> bookSourceList = null;
		try {
			JSONObject jsonObject = new JSONObject(data);
			bookSourceList = new ArrayList<SiteInfo>();
			JSONArray jsonArray = jsonObject.optJSONArray("rows");
			
			// When "rows" is missing or empty, the list stays empty.
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temp = jsonArray.getJSONObject(i);
					if (temp != null) {
						bookSourceList.add(new SiteInfo(temp));
					}
				}
			}
		} catch (JSONException e) {
			bookSourceList = null;
			e.printStackTrace();
		}
		return bookSourceList;
	}

	@Override
	public void cache(String key, String data, Object result) {
	}
}
