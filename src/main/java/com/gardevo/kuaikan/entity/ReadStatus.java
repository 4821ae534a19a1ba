/*
 * Stores a reading position (chapter id and name, page number, offset) and converts it to and from
 * JSON. It reuses Book's chapter id and name keys alongside its own page and offset keys.
 */
package com.gardevo.kuaikan.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadStatus {

	public static final String READ_PAGENO = "read_pageno";
	public static final String READ_OFFSET = "read_offset";
	
	public int chapterId;
	public String chapterName;
	public int pageNo;
	public int offset;

	public ReadStatus() {
		chapterId = 0;
		chapterName = "";
		pageNo = 0;
		offset = 0;
	}

	public ReadStatus(ReadStatus status) {
		set(status);
	}

	/**
	 * status must be non-null, and the copy constructor relies on this.
	 */
	public void set(ReadStatus status) {
		chapterId = status.chapterId;
		chapterName = status.chapterName;
		offset = status.offset;
		pageNo = status.pageNo;
	}

	public ReadStatus(JSONObject object) {
		// A null object leaves chapterName null, unlike the "" that the no-arg constructor sets.
		if (object != null) {
			pageNo = object.optInt(READ_PAGENO, 0);
			offset = object.optInt(READ_OFFSET, 0);
			chapterId = object.optInt(Book.CHAPTER_ID);
			chapterName = object.optString(Book.CHAPTER_NAME);
		}
	}

	@Override
	public String toString() {
		JSONObject object = toJsonObject();
		// Yields the JSON text, or "" if serialisation failed.
		return (object != null ? object.toString() : "");
	}

	public JSONObject toJsonObject() {
		JSONObject object = new JSONObject();
		try {
			object.put(READ_PAGENO, pageNo);
			object.put(READ_OFFSET, offset);
			object.put(Book.CHAPTER_ID, chapterId);
			object.put(Book.CHAPTER_NAME, chapterName);
		} catch (JSONException e) {
			e.printStackTrace();
			object = null;
		}

		return object;
	}
}
