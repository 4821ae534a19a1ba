package com.gardevo.kuaikan.entity.parser;

import com.gardevo.kuaikan.data.o;
import com.gardevo.kuaikan.entity.BookSource;
import com.gardevo.kuaikan.fragment.a.x;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that keeps the first tableFactory. Caching after parse is on by default.
 */
public class BookSourceParser extends BaseParser {
	
	private final String TAG = BookSourceParser.class.getName();
	public static BookSourceParser instance = null;

	private BookSourceParser(o tableFactory) {
		super(tableFactory);
	}
	
	public static BookSourceParser getInstance() {
		return getInstance(null);
	}

	public static BookSourceParser getInstance(o tableFactory) {
		if (instance == null) {
			instance = new BookSourceParser(tableFactory);
		}
		return instance;
	}

	@Override
	protected Object parseData(Object data) {
		if (data == null) {
			return null;
		}
		String json = (String) data;
		x bookSourceList = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			bookSourceList = new x();
			// A missing "resourceid" or "serialid" yields "" or 0 instead of an error.
			bookSourceList.a = jsonObject.optString("resourceid");
			bookSourceList.b = jsonObject.optInt("serialid");
			JSONArray jsonArray = jsonObject.optJSONArray("rows");
			
			// When "rows" is missing or empty, c is left unset rather than set to an empty list.
			if (jsonArray != null && jsonArray.length() > 0) {
				int jsonArrayLength = jsonArray.length();
				if (jsonArrayLength > 0) {
					bookSourceList.c = new ArrayList<BookSource>(jsonArrayLength);
				} else {
					bookSourceList.c = new ArrayList<BookSource>();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temp = jsonArray.getJSONObject(i);
					if (temp != null) {
						bookSourceList.c.add(new BookSource(temp));
					}
				}
			}
		} catch (JSONException e) {
			bookSourceList = null;
			e.printStackTrace();
		}
		return bookSourceList;
	}
	

}
