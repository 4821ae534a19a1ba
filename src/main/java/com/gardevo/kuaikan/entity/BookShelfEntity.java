/*
 * Represents a shelf entry: the full detail fields plus reading position, cache settings,
 * last-read time and the chapter count last recorded. getFullBookShelf fills it from JSON, and
 * toFullJsonObject writes it back with the position nested under read_status. The inherited
 * detail-only serialisers leave these shelf fields out.
 */
package com.gardevo.kuaikan.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BookShelfEntity extends BookDetail {

	public static final String READ_STATUS = "read_status";

	public static final String CACHE_TYPE = "cache_type";

	public static final String CACHE_LAST_CHAPTER_ID = "cache_last_chapter_id";

	public static final String LAST_READ_TIME = "last_read_time";

	public static final String LAST_CHAPTER_COUNT = "last_serialnum";

	public ReadStatus readStatus;
	public int last_update_chapter_id;
	public int cache_type;
	public int cache_chapter_id;
	public int last_read_time;

	/**
	 * Both constructors call this after any parent copy, so an entry starts with a non-null,
	 * zeroed ReadStatus.
	 */
	private void initValues() {
		readStatus = new ReadStatus();
		last_update_chapter_id = 0;
		cache_type = 0;
		cache_chapter_id = 0;
		last_read_time = 0;
	}

	public BookShelfEntity() {
		initValues();
	}

	public BookShelfEntity(BookDetail detail) {
		super(detail);
		initValues();
		// Starts the recorded count at the book's current chapter count, e.g. 120 chapters gives
		// 120.
		last_update_chapter_id = chapter_count;
	}

	public void setBookDetail(JSONObject object) {
		super.setDetailData(object);
	}

	private void toBookShelfEntity(JSONObject object) {
		if (object != null) {
			// Some records nest the position under read_status, while flat records keep it at the
			// top level under the same key names. If read_status exists but is not an object,
			// ReadStatus(null) leaves chapterName null.
			if (object.has(READ_STATUS)) {
				readStatus = new ReadStatus(object.optJSONObject(READ_STATUS));
			} else {
				readStatus = new ReadStatus();
				readStatus.pageNo = object.optInt(ReadStatus.READ_PAGENO, 0);
				readStatus.offset = object.optInt(ReadStatus.READ_OFFSET, 0);
				readStatus.chapterId = object.optInt(CHAPTER_ID);
				readStatus.chapterName = object.optString(CHAPTER_NAME);
			}
			// Falls back to chapter_count, which must already be filled: a record with serialnum
			// 120 and no last_serialnum gives 120.
			last_update_chapter_id = object.optInt(LAST_CHAPTER_COUNT, chapter_count);
			cache_chapter_id = object.optInt(CACHE_LAST_CHAPTER_ID);
			cache_type = object.optInt(CACHE_TYPE);
			last_read_time = object.optInt(LAST_READ_TIME);
		}
	}

	public BookShelfEntity getFullBookShelf(JSONObject object) {
		// Runs before toBookShelfEntity so that the fallback there sees this record's chapter
		// count.
		super.setDetailData(object);
		toBookShelfEntity(object);
		return this;
	}

	public JSONObject toFullJsonObject() {
		JSONObject object = toBookDetailJsonObject();
		add2JsonObject(object);

		return object;
	}

	private void add2JsonObject(JSONObject object) {
		if (object != null) {
			try {
				object.put(LAST_CHAPTER_COUNT, last_update_chapter_id);
				object.put(READ_STATUS, readStatus.toJsonObject());
				object.put(CACHE_TYPE, cache_type);
				object.put(CACHE_LAST_CHAPTER_ID, cache_chapter_id);
				object.put(LAST_READ_TIME, last_read_time);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public JSONObject toFullJsonObjectWithoutDesc() {
		JSONObject object = toBookDetailJsonObjectWithoutDesc();
		add2JsonObject(object);
		
		return object;
	}

	public String toFullString() {
		JSONObject object = toFullJsonObject();
		return (object != null ? object.toString() : "");
	}

	@Override
	public String toBookDetailString() {
		JSONObject object = toBookDetailJsonObject();
		return (object != null ? object.toString() : "");
	}

	/**
	 * These overrides only delegate, so their results hold no shelf fields.
	 */
	@Override
	public JSONObject toBookDetailJsonObject() {
		return super.toBookDetailJsonObject();
	}
	
	@Override
	public JSONObject toBookDetailJsonObjectWithoutDesc() {
		return super.toBookDetailJsonObjectWithoutDesc();
	}
	
	/**
	 * True for null or ""; a record saved with toFullJsonObjectWithoutDesc and read back gets desc
	 * "" and so returns true.
	 */
	public boolean isNeedReloadBookDetailFromNetwork() {
		return TextUtils.isEmpty(desc);
	}
}
