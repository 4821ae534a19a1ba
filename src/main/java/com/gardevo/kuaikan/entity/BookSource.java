/*
 * Pairs a site name with a chapter URL and converts the pair to and from JSON. The URL uses the
 * same "serialurl" key as Book.CHAPTER_URL, and a failed put yields null.
 */
package com.gardevo.kuaikan.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class BookSource {

	public static final String SITE_NAME = "sitename";

	public static final String SITE_URL = "serialurl";

	public String siteName;
	public String chapterUrl;

	public BookSource() {
	}

	public BookSource(JSONObject object) {
		if (object != null) {
			siteName = object.optString(SITE_NAME);
			chapterUrl = object.optString(SITE_URL);
		}
	}

	public JSONObject toJsonObject() {
		JSONObject object = new JSONObject();
		try {
			object.put(SITE_NAME, siteName);
			object.put(SITE_URL, chapterUrl);
		} catch (JSONException e) {
			e.printStackTrace();
			object = null;
		}

		return object;
	}
}
