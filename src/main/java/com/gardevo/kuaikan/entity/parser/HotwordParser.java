package com.gardevo.kuaikan.entity.parser;

import com.gardevo.kuaikan.data.o;
import com.gardevo.kuaikan.entity.Hotword;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caching after parse is on by default.
 */
public class HotwordParser extends BaseParser {

	private final String TAG = HotwordParser.class.getName();
	public static HotwordParser instance = null;
	
	private HotwordParser(o tableFactory, boolean cacheAfterParse) {
		super(tableFactory, cacheAfterParse);
	}
	
	public static HotwordParser getInstance() {
		return newInstance(null);
	}
	
	public static HotwordParser newInstance(o tableFactory) {
		return newInstance(tableFactory, true);
	}
	
	public static HotwordParser newInstance(o tableFactory, boolean cacheAfterParse) {
		if (instance == null) {
			instance = new HotwordParser(tableFactory, cacheAfterParse);
		}
		return instance;
	}

	@Override
	public Object parseData(Object data) {
		if (data == null) {
			return null;
		}
		String json = (String) data;
		Hotword hotword = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			int datanum = jsonObject.optInt("datanum");
			// "rows" is null when absent and is passed to Hotword as is. datanum defaults to 0.
			JSONArray jsonArray = jsonObject.optJSONArray("rows");
			hotword = new Hotword(jsonArray, datanum);
		} catch (JSONException e) {
			// On malformed JSON, null is returned.
			e.printStackTrace();
		}
		return hotword;
	}

}
