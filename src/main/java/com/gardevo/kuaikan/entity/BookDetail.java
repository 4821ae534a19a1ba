/*
 * Extends the book summary with latest-chapter, update time, catalog, source, tag, category and
 * description fields, serialised with the same key constants. Each copy or JSON step runs the
 * parent's version first and then fills the extra fields. So a null input, or a null result from
 * the parent's serialiser, carries straight through. There are two serialisers, and one of them
 * leaves out the description.
 */
package com.gardevo.kuaikan.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDetail extends Book {

	public String last_chapter_name;
	public int last_chapter_id;
	public String last_update_time;
	public String catalog_url;
	public String from_url;
	public String subscript;
	public String classify;

	public String desc;

	public BookDetail() {
	}

	public BookDetail(JSONObject object) {
		setDetailData(object);
	}

	/**
	 * super(entity) resolves to Book(BookDetail), whose set call dispatches to BookDetail.set
	 * below for this object.
	 */
	public BookDetail(BookShelfEntity entity) {
		super(entity);

		if (entity != null) {
			last_chapter_id = entity.last_chapter_id;
			last_chapter_name = entity.last_chapter_name;
			last_update_time = entity.last_update_time;
			catalog_url = entity.catalog_url;
			from_url = entity.from_url;
			subscript = entity.subscript;
			classify = entity.classify;
			desc = entity.desc;
		}
	}

	/**
	 * The implicit Book() runs first; set then copies both the parent and the extra fields, and
	 * does nothing for null.
	 */
	public BookDetail(BookDetail detail) {
		set(detail);
	}

	public void set(BookDetail detail) {
		super.set(detail);
		if (detail != null) {
			last_chapter_id = detail.last_chapter_id;
			last_chapter_name = detail.last_chapter_name;
			last_update_time = detail.last_update_time;
			catalog_url = detail.catalog_url;
			from_url = detail.from_url;
			subscript = detail.subscript;
			classify = detail.classify;
			desc = detail.desc;
		}
	}

	public void setDetailData(JSONObject data) {
		super.setBookData(data);

		if (data != null) {
			// Missing keys give 0 for last_chapter_id and "" for the strings, so desc becomes ""
			// when a record was saved without it.
			last_chapter_id = data.optInt(LAST_CHAPTER_ID);
			last_chapter_name = data.optString(LAST_CHAPTER_NAME);
			last_update_time = data.optString(LAST_UPDATE_TIME);
			catalog_url = data.optString(CATALOG_URL);
			from_url = data.optString(SOURCE_SITE);
			subscript = data.optString(SUBSCRIPT);
			classify = data.optString(CLASSIFY);
			desc = data.optString(DESC);
		}
	}

	public String toBookDetailString() {
		JSONObject object = toBookDetailJsonObject();
		// Returns "" rather than null when serialisation failed.
		return (object != null ? object.toString() : "");
	}

	public JSONObject toBookDetailJsonObject() {
		JSONObject object = super.toBookDetailJsonObject();
		if (object != null) {
			try {
				object.put(LAST_CHAPTER_ID, last_chapter_id);
				object.put(LAST_CHAPTER_NAME, last_chapter_name);
				object.put(LAST_UPDATE_TIME, last_update_time);
				object.put(CATALOG_URL, catalog_url);
				object.put(SOURCE_SITE, from_url);
				object.put(SUBSCRIPT, subscript);
				object.put(CLASSIFY, classify);
				object.put(DESC, desc);
			} catch (JSONException e) {
				e.printStackTrace();
				// If any put fails, the partial object is dropped and null is returned, as in the
				// parent.
				object  = null;
			}
		}
		
		return object;
	}
	
	/**
	 * Writes the same keys as toBookDetailJsonObject except DESC, so reading the result back with
	 * setDetailData yields an empty desc.
	 */
	public JSONObject toBookDetailJsonObjectWithoutDesc() {
		JSONObject object = super.toBookDetailJsonObject();
		if (object != null) {
			try {
				object.put(LAST_CHAPTER_ID, last_chapter_id);
				object.put(LAST_CHAPTER_NAME, last_chapter_name);
				object.put(LAST_UPDATE_TIME, last_update_time);
				object.put(CATALOG_URL, catalog_url);
				object.put(SOURCE_SITE, from_url);
				object.put(SUBSCRIPT, subscript);
				object.put(CLASSIFY, classify);
			} catch (JSONException e) {
				e.printStackTrace();
				object  = null;
			}
		}
		
		return object;
	}
}
