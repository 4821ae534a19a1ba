/*
 * Holds the basic fields shared by the book types and writes them under the lowercase JSON keys
 * that BookDetail.fillFromJson reads back.
 */
package com.gardevo.kuaikan.model;

import com.gardevo.libs.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BookBase {
	public String resourceId;
	public String resourceName;
	public String author;
	public String picUrl;
	public int finishFlag;
	public int serialNum; // 总章节数
	
	/**
	 * A null book leaves every field unchanged.
	 */
	public void copyFrom(BookDetail book){
		if (book != null) {
			this.resourceId = book.resourceId;
			this.author = book.author;
			this.resourceName = book.resourceName;
			this.picUrl = book.picUrl;
			this.finishFlag = book.finishFlag;
			this.serialNum = book.serialNum;
		}
	}

	/**
	 * Returns null rather than a partial object if any put fails.
	 */
	public JSONObject toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("resourceid", resourceId);
			json.put("resourcename", resourceName);
			json.put("author", author);
			json.put("picurl", picUrl);
			json.put("isfinish", finishFlag);
			json.put("serialnum", serialNum);
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}

		return json;
	}
	
	/**
	 * Adds a query parameter, so url should already carry a query string; an invalid url yields
	 * null.
	 */
	public static String appendFlag(String url){
		if (TextUtil.isValidUrl(url)) {
			url = new StringBuilder(url).append("&flag=1").toString();
		} else {
			url = null;
		}
		
		return url;
	}

}
