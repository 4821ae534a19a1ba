package com.gardevo.kuaikan.entity.parser;

import com.gardevo.kuaikan.data.o;
import com.gardevo.libs.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a ranking payload into the strings under "rows". Caching after parse is off unless
 * newInstance is given true.
 */
public class BangdanParser extends BaseParser {

	private final String TAG = BangdanParser.class.getName();
	public static BangdanParser instance = null;
	
	private BangdanParser(o tableFactory, boolean cacheAfterParse) {
		super(tableFactory, cacheAfterParse);
	}
	
	public static BangdanParser getInstance() {
		return newInstance(null);
	}
	
	public static BangdanParser newInstance(o tableFactory) {
		return newInstance(tableFactory, false);
	}
	
	/**
	 * Only the first call creates the instance. Later calls return it and ignore their arguments.
	 */
	public static BangdanParser newInstance(o tableFactory, boolean cacheAfterParse) {
		if (instance == null) {
			instance = new BangdanParser(tableFactory, cacheAfterParse);
		}
		return instance;
	}

	@Override
	public Object parseData(Object data) {
		if (data == null) {
			return null;
		}
		String json = (String) data;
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
			// Malformed JSON gives null, but a missing or empty "rows" gives an empty list, so
			// callers can tell the two apart.
			bookList = null;
			e.printStackTrace();
		}
		return bookList;
	}

}
