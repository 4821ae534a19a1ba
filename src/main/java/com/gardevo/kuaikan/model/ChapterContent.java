/*
 * Holds one chapter's text and source and writes them back to JSON; text read from JSON is turned
 * into plain lines by normalizeContent.
 */
package com.gardevo.kuaikan.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节内容
 */
public final class ChapterContent {
	public int serialId;
	public String serialName;
	public String serialUrl;
	public String siteName;
	public String serialContent; // 章节内容
	public String resourceId;

	/**
	 * resId is stored even when json is null; the other fields then keep their defaults.
	 */
	public ChapterContent(String resId, JSONObject json) {
		this.resourceId = resId;
		if (json != null) {
			try {
				this.serialId = json.optInt("serialid");
				this.serialName = json.optString("serialname");
				this.serialContent = normalizeContent(json.optString("serialcontent"));
				this.serialUrl = json.optString("serialurl");
				this.siteName = json.optString("sitename");
			} catch (Exception e) {
			}
		}
	}

	public ChapterContent() {
		reset();
	}

	/**
	 * A null value becomes "". When plain tags appear, <br>, <br/>, <p> and </p> become newlines
	 * and <div>, </div> and &nbsp; are removed.
	 */
	private static String normalizeContent(String content) {
		if (content == null) {
			content = "";
		} else if(content.contains("<br>") || content.contains("<br/>") || content.contains("<div>")
					|| content.contains("<p>") || content.contains("</p>")) { // 内容中含有标签
			// A doubled <br> becomes one newline; a single <br>, <br/>, <p> or </p> becomes one
			// newline each.
			content = content.replaceAll("\\<br>\\<br>|\\<br>|\\<br/>|\\<p>|\\</p>", "\n")
					.replaceAll("\\<div>|\\</div>|\\&nbsp;", "").trim();
		} else if(content.contains("<") || content.contains(">") || content.contains("br")) { // 每两个字符的顺序颠倒, 先换回再去除标签
			// Swaps each adjacent pair of characters, keeping a lone last one, then strips tags as
			// above. Example: "axb<>r" becomes "xa<br>", then "xa\n", trimmed to "xa".
			StringBuffer sb = null;
			final int length = content.length();
			sb = new StringBuffer(length);
			for (int i=0; i < length; i+=2) {
				String temp = content.substring(i, i+1);
				if(i+1 < length){
					sb.append(content.substring(i+1, i+2)).append(temp);
				} else {
					sb.append(temp);
				}
			}
			content = sb.toString().replaceAll("\\<br>\\<br>|\\<br>|\\<br/>|\\<p>|\\</p>", "\n")
					.replaceAll("\\<div>|\\</div>|\\&nbsp;", "").trim();
		}
		// Text with none of the checked markers is returned unchanged, &nbsp; included.
		return content;
	}

	/**
	 * Clears every field to null or 0.
	 */
	public final void reset() {
		this.serialId = 0;
		this.serialName = null;
		this.resourceId = null;
		this.serialContent = null;
		this.siteName = null;
		this.serialUrl = null;
	}

	/**
	 * Returns null if any put fails.
	 */
	public final JSONObject toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("serialid", serialId);
			json.put("serialname", serialName);
			json.put("resourceid", resourceId);
			json.put("serialurl", serialUrl);
			json.put("sitename", siteName);
			json.put("serialcontent", serialContent);
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}	
}
