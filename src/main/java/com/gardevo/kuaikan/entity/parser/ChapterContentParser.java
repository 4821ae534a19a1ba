/*
 * Parses a chapter answer into one Chapter and stores it. The answer has the shape {resourceid,
 * rows:[[chapter, ...], ...]}, and only the first object of the first inner array is used. The
 * chapter goes to the chapter file cache when the SD card is writable, or otherwise to the data
 * source.
 */
package com.gardevo.kuaikan.entity.parser;

import com.gardevo.kuaikan.data.BookDataSource;
import com.gardevo.kuaikan.data.ChapterCache;
import com.gardevo.kuaikan.entity.Chapter;
import com.gardevo.libs.util.DirectoryUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterContentParser extends BaseParser {

	private final String TAG = ChapterContentParser.class.getName();
	/**
	 * Private, so it is reachable only through getInstance(BookDataSource). The first
	 * tableFactory given is kept.
	 */
	private static ChapterContentParser instance = null;

	private ChapterContentParser(BookDataSource tableFactory) {
		super(tableFactory);
	}

	/**
	 * 获取ChapterContentParser实例
	 * @param tableFactory 表管理对象
	 */
	public static ChapterContentParser getInstance(BookDataSource tableFactory) {
		if (instance == null) {
			instance = new ChapterContentParser(tableFactory);
		}
		return instance;
	}

	@Override
	public Object parseData(Object data) {
		if (data == null) {
			return null;
		}
		String json = (String) data;
		Chapter mChapter = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			String resourceId = jsonObject.optString("resourceid");
			JSONArray jsonArray = jsonObject.optJSONArray("rows");
			// A missing or empty "rows" yields null, so no Chapter is built.
			if (jsonArray == null || jsonArray.length() <= 0) {
				return null;
			}

			if (jsonArray != null && jsonArray.length() > 0) {
				// getJSONArray and getJSONObject throw when the first element is not of that type;
				// the catch below then leaves mChapter null.
				JSONArray arrays = jsonArray.getJSONArray(0);
				if (arrays != null) {
					JSONObject val = arrays.getJSONObject(0);
					mChapter = new Chapter(resourceId, val);
				}
			}
		} catch (JSONException e) {
			// Any JSON error makes the method return null instead of throwing.
			e.printStackTrace();
		}
		return mChapter;
	}

	@Override
	public boolean writeDbAfterParse(String resourceId, Object data) {
		// A null data makes the calls below throw, and the empty catch turns that into a false
		// result.
		Chapter mChapter = (Chapter) data;
		boolean result = false;
		try {
			if (DirectoryUtil.canWriteSdcard()) {
				result = ChapterCache.getInstance().saveChapter(
						mChapter.resourceid, mChapter.serialid, mChapter.toJsonObject().toString());
			} else if (mTableFactory != null) {
				// The fallback key joins resourceid and serialid with a slash, so "b1" and "12"
				// give "b1/12". With no writable SD card and no data source, result stays false.
				result = mTableFactory.saveCache(mChapter.resourceid + "/" + mChapter.serialid,
						mChapter.toJsonObject().toString());
			}
		} catch (Exception e) {

		}
		return result;
	}

}
