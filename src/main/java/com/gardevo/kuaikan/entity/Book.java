/*
 * Holds a book's summary fields and converts them to and from org.json objects using the key
 * constants declared here, which the other entity classes also reuse. Data comes in through
 * setBookData for JSON or through set for another BookDetail. It goes out through
 * toBookDetailJsonObject, whose keys match what setBookData reads, so a written object reads back
 * into the same fields.
 */
package com.gardevo.kuaikan.entity;

import com.gardevo.libs.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Book {

	public static final String ID = "resourceid";

	public static final String AUTHOR = "author";

	public static final String NAME = "resourcename";

	public static final String COVER_URL = "picurl";

	public static final String FINISHED = "isfinish";

	public static final String CHAPTER_COUNT = "serialnum";

	public static final String CHAPTER_ID = "serialid";

	public static final String CHAPTER_NAME = "serialname";

	public static final String LAST_CHAPTER_ID = "lastserialid";

	public static final String LAST_CHAPTER_NAME = "lastserialname";

	public static final String LAST_UPDATE_TIME = "lastupdatetime";

	public static final String CHAPTER_URL = "serialurl";

	public static final String CATALOG_URL = "catalogurl";

	public static final String DESC = "summary";

	public static final String SOURCE_SITE = "from";

	public static final String SUBSCRIPT = "subscript";

	public static final String CLASSIFY = "subject";

	public String id;
	public String author;
	public String name;
	public String cover_url;
	public int finish;
	public int chapter_count;

	public Book() {
	}

	public Book(JSONObject object) {
		setBookData(object);
	}

	/**
	 * Because set is overridable, this call goes to the runtime class's version, so an object
	 * built as a BookDetail runs BookDetail.set here.
	 */
	public Book(BookDetail detail) {
		set(detail);
	}

	public void set(BookDetail detail) {
		if (detail != null) {
			id = detail.id;
			author = detail.author;
			name = detail.name;
			cover_url = detail.cover_url;
			finish = detail.finish;
			chapter_count = detail.chapter_count;
		}
	}

	public static String getBookBigImageUrl(String imgUrl) {
		if (TextUtil.isValidUrl(imgUrl)) {
			return new StringBuilder(imgUrl).append("&flag=1").toString();
		}

		return null;
	}

	public void setBookData(JSONObject data) {
		// A null object leaves every field unchanged; missing keys give "" for strings and 0 for
		// the two ints.
		if (data != null) {
			id = data.optString(ID);
			author = data.optString(AUTHOR);
			name = data.optString(NAME);
			cover_url = data.optString(COVER_URL);
			finish = data.optInt(FINISHED);
			chapter_count = data.optInt(CHAPTER_COUNT);
		}
	}

	public JSONObject toBookDetailJsonObject() {
		JSONObject object = new JSONObject();
		try {
			object.put(ID, id);
			object.put(NAME, name);
			object.put(AUTHOR, author);
			object.put(COVER_URL, cover_url);
			object.put(FINISHED, finish);
			object.put(CHAPTER_COUNT, chapter_count);
		} catch (JSONException e) {
			e.printStackTrace();
			object = null;
		}

		return object;
	}
}
