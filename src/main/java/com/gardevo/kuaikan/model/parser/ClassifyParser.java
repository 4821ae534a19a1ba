/*
 * Parses a categories answer into up to three lists of Classify, one for each non-empty channel
 * array. The channels are read in the fixed order boychannel, girlchannel, sepcialchannel. Missing
 * or empty channels are skipped rather than added as empty lists, so an index does not identify a
 * channel: with only girl and special present, index 0 holds girl.
 */
package com.gardevo.kuaikan.model.parser;

import com.gardevo.kuaikan.entity.Classify;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The category channels, each a list of Classify. Not cached.
 */
public class ClassifyParser implements ResponseParser {

	private final String TAG = ClassifyParser.class.getName();
	public static ClassifyParser instance = null;
	
	private ClassifyParser() {
	}
	
	public static ClassifyParser getInstance() {
		if (instance == null) {
			instance = new ClassifyParser();
		}
		return instance;
	}

	@Override
	public Object parse(String data) {
		if (data == null) {
			return null;
		}
		List<ArrayList<Classify>> classifyList = null;
		try {
			JSONObject jsonObject = new JSONObject(data);
			classifyList = new ArrayList<ArrayList<Classify>>();
			JSONArray jsonArray;
			jsonArray = jsonObject.optJSONArray("boychannel");
			if (jsonArray != null && jsonArray.length() > 0) {
				classifyList.add(getClassifyList(jsonArray));
			}
			jsonArray = jsonObject.optJSONArray("girlchannel");
			if (jsonArray != null && jsonArray.length() > 0) {
				classifyList.add(getClassifyList(jsonArray));
			}
			// The key is matched literally as "sepcialchannel".
			jsonArray = jsonObject.optJSONArray("sepcialchannel");
			if (jsonArray != null && jsonArray.length() > 0) {
				classifyList.add(getClassifyList(jsonArray));
			}
		} catch (JSONException e) {
			// A failure in any channel drops the channels already parsed, and the whole result
			// becomes null.
			classifyList = null;
			e.printStackTrace();
		}
		return classifyList;
	}
	
	/**
	 * A non-object entry throws, which fails the whole parse and makes parse return null.
	 */
	private ArrayList<Classify> getClassifyList(JSONArray jsonArray) throws JSONException {
		ArrayList<Classify> classes = new ArrayList<Classify>();
		JSONObject temp = null;
		// Keeps input order, with one Classify per entry.
		for (int i = 0; i < jsonArray.length(); i++) {
			temp = jsonArray.getJSONObject(i);
			classes.add(new Classify(temp));
		}
		return classes;
	}

	@Override
	public void cache(String key, String data, Object result) {
	}
}
