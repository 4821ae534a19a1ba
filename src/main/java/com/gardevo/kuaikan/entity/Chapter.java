/*
 * Holds one chapter's text along with its book id, chapter id, name, source URL and site name. It
 * can be built from an org.json object, whose content passes through decrypt, or from a Jackson
 * JsonNode, whose content is only trimmed. toJsonObject writes the same keys back.
 */
package com.gardevo.kuaikan.entity;

import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

public class Chapter {

	public static final String CHAPTER_CONTENT = "serialcontent";

	public static final String SITE_NAME = "sitename";

	public String serialname;
	public int serialid;
	public String resourceid;
	public String serialcontent;
	public String sitename;
	public String serialurl;

	public Chapter() {
		reset();
	}

	public Chapter(String id, JSONObject data) {
		resourceid = id;
		if (data != null) {
			// Any exception is ignored silently; fields assigned before it keep their values.
			try {
				serialid = data.optInt(Book.CHAPTER_ID);
				serialname = data.optString(Book.CHAPTER_NAME);
				serialcontent = decrypt(data.optString(CHAPTER_CONTENT));
				serialurl = data.optString(Book.CHAPTER_URL);
				sitename = data.optString(SITE_NAME);

			} catch (Exception e) {
			}
		}
	}

	public Chapter(JsonNode data) {
		if (data != null) {
			try {
				// getTextValue gives null for a missing or non-text node, so a numeric serialid or
				// absent content throws; fields set before that keep their values and the rest
				// stay null or 0.
				resourceid = data.path(Book.ID).getTextValue();
				serialid = Integer.parseInt(data.path(Book.CHAPTER_ID).getTextValue());
				serialname = data.path(Book.CHAPTER_NAME).getTextValue();
				serialcontent = data.path(CHAPTER_CONTENT).getTextValue().trim();
				serialurl = data.path(Book.CHAPTER_URL).getTextValue();
				sitename = data.path(SITE_NAME).getTextValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// HTML content is converted to plain text; otherwise content that looks scrambled has each pair of characters swapped back
	private String decrypt(String content) {
		if (content == null) {
			return "";
		}

		// The <br><br> alternative comes first, so a doubled break becomes one newline; div tags
		// and &nbsp; are removed afterwards.
		if (content.contains("<br>") || content.contains("<br/>") || content.contains("<div>") || content.contains("<p>") || content.contains("</p>")) {
			return content.replaceAll("\\<br>\\<br>|\\<br>|\\<br/>|\\<p>|\\</p>", "\n").replaceAll("\\<div>|\\</div>|\\&nbsp;", "").trim();
		}

		if (content.contains("<") || content.contains(">") || content.contains("br")) {
			String tempStr = null;
			// Swaps each pair over the trimmed length and keeps an odd last character in place,
			// e.g. "badce": i=0 gives "ab", i=2 gives "abcd", i=4 appends "e", giving "abcde".
			final int length = content.trim().length();
			StringBuffer buffer = new StringBuffer(length);
			for (int i = 0; i < length; i += 2) {
				tempStr = content.substring(i, i + 1);
				if (i + 1 < length) {
					buffer.append(content.substring(i + 1, i + 2)).append(tempStr);
				} else {
					buffer.append(tempStr);
				}
			}

			return buffer.toString();

		}

		return content;
	}

	/**
	 * Called by the no-arg constructor; set below copies all six fields from another chapter and
	 * ignores null.
	 */
	public void reset() {
		serialid = 0;
		serialname = null;
		resourceid = null;
		serialcontent = null;
		sitename = null;
		serialurl = null;
	}

	public void set(Chapter chapter) {
		if (chapter != null) {
			this.serialid = chapter.serialid;
			this.serialname = chapter.serialname;
			this.resourceid = chapter.resourceid;
			this.serialcontent = chapter.serialcontent;
			this.sitename = chapter.sitename;
			this.serialurl = chapter.serialurl;
		}
	}

	public JSONObject toJsonObject() {
		JSONObject object = new JSONObject();
		try {
			object.put(Book.CHAPTER_ID, serialid);
			object.put(Book.CHAPTER_NAME, serialname);
			object.put(Book.ID, resourceid);
			object.put(Book.CHAPTER_URL, serialurl);
			object.put(SITE_NAME, sitename);
			// Reading this back with the JSONObject constructor passes the content through decrypt
			// again.
			object.put(CHAPTER_CONTENT, serialcontent);
		} catch (JSONException e) {
			e.printStackTrace();
			object = null;
		}

		return object;
	}

}
