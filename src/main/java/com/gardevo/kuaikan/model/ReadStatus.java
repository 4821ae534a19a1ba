/*
 * Holds the current reading chapter, page and offset and converts them to and from JSON with
 * matching keys.
 */
package com.gardevo.kuaikan.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前阅读的状态
 */
public final class ReadStatus {
	public int serialId;
	public String serialName;
	public int readPageNo;
	public int readOffset;

	public ReadStatus() {
		serialId = 0;
		serialName = "";
		readPageNo = 0;
		readOffset = 0;
	}
	
	public ReadStatus(ReadStatus rs) {
		copyFrom(rs);
	}
	
	/**
	 * rs must not be null; every field is overwritten.
	 */
	public final void copyFrom(ReadStatus rs) {
		this.serialId = rs.serialId;
		this.serialName = rs.serialName;
		this.readOffset = rs.readOffset;
		this.readPageNo = rs.readPageNo;
	}
	
	/**
	 * A null json leaves serialName null, unlike the no-argument constructor, and the numbers at
	 * 0.
	 */
	public ReadStatus(JSONObject json) {
		if (json != null) {
			readPageNo = json.optInt("read_pageno", 0);
			readOffset = json.optInt("read_offset", 0);
			serialId = json.optInt("serialid");
			serialName = json.optString("serialname");
		}
	}
	
	@Override
	public final String toString() {
		// Returns the JSON text, or an empty string if building it failed.
		JSONObject json = toJson();
		return json != null ? json.toString() : "";
	}
	
	public final JSONObject toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("read_pageno", readPageNo);
			json.put("read_offset", readOffset);
			json.put("serialid", serialId);
			json.put("serialname", serialName);
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
}
