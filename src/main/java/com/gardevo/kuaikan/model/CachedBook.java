/*
 * Extends the book details with the reader's progress and local cache state, including a
 * count-limited fattening area. parseFromJson fills the inherited fields first, then the cache
 * fields. toJsonWithStatus and toPartialJson write both sets back under the keys parseFromJson
 * reads. toJson and toJsonString keep only the BookDetail keys and drop the cache fields. Equality
 * and hashing use resourceId alone.
 */
package com.gardevo.kuaikan.model;

import android.text.TextUtils;

import com.gardevo.kuaikan.settings.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存书籍相关信息
 */
public final class CachedBook extends BookDetail {
	public int lastSerialNum = 0; // 上一次的更新到的最新章节
	public ReadStatus readStatus = null;
	public int cacheType = 0;
	public int cacheLastChapterId = 0; // 已缓存到书籍的第几章
	public int lastReadTime = 0;   // 上次阅读时间
	public int fatteningFlag = 0;  // 养肥区标识
	public int fattenStartChapterId = 0; // 开始养肥的章节序号
	public int fattenChapterCount = 0; // 已养肥的章节个数
	
	public CachedBook() {
		super();
		resetFields();
	}

	/**
	 * resetFields runs after the copy and zeroes lastSerialNum, so it is set afterwards to the
	 * copied serialNum.
	 */
	public CachedBook(BookDetail book) {
		super(book);
		resetFields();
		this.lastSerialNum = this.serialNum;
	}
	
	/**
	 * Gives readStatus a fresh object, so a new instance starts with a non-null one.
	 */
	private void resetFields() {
		this.readStatus = new ReadStatus(); // default status
		this.lastSerialNum = 0; // default num
		this.cacheType = 0; // default type of cache area
		this.cacheLastChapterId = 0; // default last chapter id of cache area
		this.lastReadTime = 0;
		this.fatteningFlag = 0; // default flag of fattening area
		this.fattenStartChapterId = 0; // default start chapter id of fatten area
		this.fattenChapterCount = 0; // default chapter count of fatten area
	}

	/**
	 * 判断是否是养肥区的内容
	 */
	public final boolean isFattening() {
		return this.fatteningFlag == 1;
	}

	/**
	 * 判断养肥区最大章节数是否达到上限
	 */
	public final boolean isFattenLimitReached() {
		// The limit comes from the stored preference, 10 by default: with 10 fattened chapters and
		// no preference set, this returns true.
		final int max = PreferenceManager.getInstance().getInt("fatten_max_count", 10);
		return this.fattenChapterCount >= max; 
	}
	
	/**
	 * Fills only the inherited fields and leaves progress and cache fields as they are.
	 */
	public final void fillBaseFromJson(JSONObject json) {
		super.fillFromJson(json);
	}
	
	public final CachedBook parseFromJson(JSONObject json) {
		// Must run before the last_serialnum read below, whose default is the serialNum parsed
		// here.
		super.fillFromJson(json);
		
		if (json != null) {
			// A nested read_status object wins; otherwise the flat read_pageno, read_offset,
			// serialid and serialname keys are used.
			if (json.has("read_status")) {
				readStatus = new ReadStatus(json.optJSONObject("read_status"));
			} else { // 没有read_status时从顶层字段读取
				readStatus = new ReadStatus();
				readStatus.readPageNo = json.optInt("read_pageno", 0);
				readStatus.readOffset = json.optInt("read_offset", 0);
				readStatus.serialId = json.optInt("serialid");
				readStatus.serialName = json.optString("serialname");
			}
			lastSerialNum = json.optInt("last_serialnum", this.serialNum);
			cacheLastChapterId = json.optInt("cache_last_chapter_id");
			cacheType = json.optInt("cache_type");
			lastReadTime = json.optInt("last_read_time");
			fatteningFlag = json.optInt("is_fattening_area");
			fattenStartChapterId = json.optInt("fatten_start_chapter_id");
			fattenChapterCount = json.optInt("fatten_chapter_count");
		}
		
		// Returns this so the call can be chained after construction.
		return this;
	}
	
	public final JSONObject toJsonWithStatus() {
		final JSONObject json =  super.toJson();
		putExtraFields(json);
		return json;
	}

	private void putExtraFields(JSONObject json) {
		try {
			if (json != null) {
				json.put("last_serialnum", lastSerialNum);
				// readStatus must be non-null here; it is written as a nested object, the form
				// parseFromJson checks first.
				json.put("read_status", readStatus.toJson());
				json.put("cache_type", cacheType);
				json.put("cache_last_chapter_id", cacheLastChapterId);
				json.put("last_read_time", lastReadTime);
				json.put("is_fattening_area", fatteningFlag);
				json.put("fatten_start_chapter_id", fattenStartChapterId);
				json.put("fatten_chapter_count", fattenChapterCount);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final JSONObject toPartialJson() {
		final JSONObject json = super.toJsonWithoutSummary();
		putExtraFields(json);
		return json;
	}
	
	@Override
	public final String toJsonString() {
		JSONObject json = toJson();
		return json != null ? json.toString() : "";
	}
	
	@Override
	public final JSONObject toJson() {
		return super.toJson();
	}
	
	@Override
	public final JSONObject toJsonWithoutSummary() {
		return super.toJsonWithoutSummary();
	}
	
	@Override
	public final boolean equals(Object o) {
		// Two cached books are the same book when their resourceId is.
		return ((o != null && o instanceof CachedBook) && TextUtils.equals(this.resourceId, ((CachedBook) o).resourceId));
	}

	@Override
	public final int hashCode() {
		// Matches equals: a null resourceId hashes to 0, and two books with null ids compare
		// equal.
		return this.resourceId != null ? this.resourceId.hashCode() : 0;
	}
}
