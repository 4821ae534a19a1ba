/*
 * Extends the basic book fields with latest-chapter, source and summary data, taken from a JSON
 * object, from another book, or left empty. fillFromJson and toJson use the same lowercase keys,
 * so a toJson result can be read back. toJsonWithoutSummary writes the same keys except summary.
 */
package com.gardevo.kuaikan.model;

import android.text.Html;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDetail extends BookBase {
	public int lastSerialId; // 最新章节序号
	public String lastSerialName; // 最新章节名
	public String lastUpdateTime; // 最后更新时间
	public String catalogUrl; // 获取目录链接
	public String from; // 来源
	public String subscript;
	public String subject;
	public String summary; // 详细简介
	public String latestInfo;
	public String latestStatus;

	/**
	 * A null json leaves every field at its default.
	 */
	public BookDetail(JSONObject json) {
		fillFromJson(json);
	}
	
	public BookDetail() {
	}
	
	/**
	 * copyFrom runs the base copy first; a null book gives an empty instance.
	 */
	public BookDetail(BookDetail book){
		this.copyFrom(book);
	}
	
	@Override
	public final void copyFrom(BookDetail book){
		super.copyFrom(book);
		if (book != null) {
			this.lastSerialId = book.lastSerialId;
			this.lastSerialName = book.lastSerialName;
			this.lastUpdateTime = book.lastUpdateTime;
			this.catalogUrl = book.catalogUrl;
			this.from = book.from;
			this.subscript = book.subscript;
			this.subject = book.subject;
			this.summary = book.summary;
		}
	}

	/**
	 * Overwrites every field it reads: a missing key gives 0 for numbers and an empty string for
	 * text, not null. The author goes through Html.fromHtml, so tags and entities become plain
	 * text, e.g. &amp; becomes &.
	 */
	public final void fillFromJson(JSONObject json) {
		if (json != null) {
			resourceId = json.optString("resourceid");
			author = json.optString("author");
			if (!TextUtils.isEmpty(author)) {
				author = Html.fromHtml(author).toString();
			}
			resourceName = json.optString("resourcename");
			picUrl = json.optString("picurl");
			finishFlag = json.optInt("isfinish");
			serialNum = json.optInt("serialnum");
		}

		if (json != null) {
			lastSerialId = json.optInt("lastserialid");
			lastSerialName = json.optString("lastserialname");
			lastUpdateTime = json.optString("lastupdatetime");
			catalogUrl = json.optString("catalogurl");
			from = json.optString("from");
			subscript = json.optString("subscript");
			subject = json.optString("subject");
			summary = json.optString("summary");
		}
	}

	/**
	 * Gives an empty string when building the JSON failed.
	 */
	public String toJsonString() {
		JSONObject json = toJson();
		return json != null ? json.toString() : "";
	}

	@Override
	public JSONObject toJson() {
		// A null from the base method stays null and the extra keys are skipped.
		JSONObject json = super.toJson();
		try {
			if (json != null) {
				json.put("lastserialid", lastSerialId);
				json.put("lastserialname", lastSerialName);
				json.put("lastupdatetime", lastUpdateTime);
				json.put("catalogurl", catalogUrl);
				json.put("from", from);
				json.put("subscript", subscript);
				json.put("subject", subject);
				json.put("summary", summary);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}

		return json;
	}

	public JSONObject toJsonWithoutSummary() {
		JSONObject json = super.toJson();
		try {
			if (json != null) {
				json.put("lastserialid", lastSerialId);
				json.put("lastserialname", lastSerialName);
				json.put("lastupdatetime", lastUpdateTime);
				json.put("catalogurl", catalogUrl);
				json.put("from", from);
				json.put("subscript", subscript);
				json.put("subject", subject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}

		return json;
	}
}
