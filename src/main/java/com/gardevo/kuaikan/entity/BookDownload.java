/*
 * Records download progress for one book and converts it to and from JSON. It reuses Book's id,
 * name and chapter-count keys, so those three fields share key names with book records.
 */
package com.gardevo.kuaikan.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDownload {

	public static final String LAST_DOWNLOAD_CID = "last_download_cid";

	public static final String LAST_DOWNLOAD_CNAME = "last_download_cname";

	public static final String DOWNLOAD_STATUS = "download_status";

	public String id;
	public String name;
	public int chapterNum;
	public int last_download_cid;
	public String last_download_cname;
	public int status;

	public BookDownload() {
	}

	public BookDownload(JSONObject object) {
		// A null object leaves the defaults, null strings and zero ints; absent keys give "" or 0.
		if (object != null) {
			id = object.optString(Book.ID);
			name = object.optString(Book.NAME);
			chapterNum = object.optInt(Book.CHAPTER_COUNT);
			last_download_cid = object.optInt(LAST_DOWNLOAD_CID);
			last_download_cname = object.optString(LAST_DOWNLOAD_CNAME);
			status = object.optInt(DOWNLOAD_STATUS);
		}
	}

	public JSONObject toJsonObject() {
		JSONObject object = new JSONObject();
		try {
			object.put(Book.ID, id);
			object.put(Book.NAME, name);
			object.put(Book.CHAPTER_COUNT, chapterNum);
			object.put(LAST_DOWNLOAD_CID, last_download_cid);
			object.put(LAST_DOWNLOAD_CNAME, last_download_cname);
			object.put(DOWNLOAD_STATUS, status);
		} catch (JSONException e) {
			e.printStackTrace();
			// Returns null if any put fails, so callers must check.
			object = null;
		}

		return object;
	}
}
