/*
 * Keeps one process-wide TableFactory that initInstance creates on its first call and getInstance
 * returns. Until initInstance runs, getInstance returns null. Besides the DatabaseHelper
 * operations, it adds static helpers that turn a URL into an MD5 key and parse a string into a
 * JSONObject, returning null on failure. It also offers a row-existence check and an expiry test
 * that compares elapsed milliseconds against cacheExpiredTime in seconds.
 */
package com.gardevo.libs.database;

import android.content.Context;
import android.database.Cursor;

import com.gardevo.libs.util.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将表也设计为单例
 */
public class TableFactory extends DatabaseHelper{
	private static TableFactory sTableFactory = null;
	
	protected static final String COLUMN_ID = "id";
	protected static final String COLUMN_DATA = "data";
	protected static final String COLUMN_TIME = "time";
	
	private final String TAG = TableFactory.class.getSimpleName();
	/**
	 * 24 * 60 * 60 = 86,400 seconds.
	 */
	protected long cacheExpiredTime = 24 * 60 * 60; // 默认缓存的有效时间：24小时（单位：秒）
	
	protected TableFactory(Context context, String databaseName,int version) {
		super(context, databaseName, version);
	}
	
	public synchronized static DatabaseHelper getInstance() {
		return sTableFactory;
	}
	
	/**
	 * 初始化单例，已存在时不重复创建
	 */
	public static void initInstance(Context context,String databaseName,int version){
		// Later calls are ignored even when they pass a different database name or version.
		if (sTableFactory == null) {
			sTableFactory = new TableFactory(context, databaseName, version);
		}
	}

	public void setCacheExpiredTime(long cacheExpiredTime) {
		// The value is in seconds. With 0, any start time not in the future counts as expired.
		this.cacheExpiredTime = cacheExpiredTime;
	}
	
	public static String md5Url(String url){
		return Md5Util.MD5Encode(url.getBytes());
	}
	
	public static JSONObject toJsonObject(String data){
		JSONObject jsonObject = null;
		// Both null and "" return null without attempting a parse.
		if (data == null || data.length() == 0) {
			return null;
		}
		try {
			jsonObject = new JSONObject(data);
		} catch (JSONException e) {
			// Malformed JSON also gives null, so callers cannot tell bad data from empty data.
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	public synchronized boolean exist(String sql) {
		Cursor cursor = null;
		boolean result = false;
		try {
			cursor = rawQuery(sql, null);
			// A failed query gives a null cursor and therefore false. The finally block closes the
			// cursor on every path.
			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * startTimer is in milliseconds, cacheExpiredTime in seconds. Division truncates: 86,399,999
	 * ms elapsed gives 86,399 s, not yet expired at the 86,400 default.
	 */
	public boolean cacheExpired(long startTimer){
		// A startTimer in the future makes the elapsed time negative, so it reports not expired.
		if ((System.currentTimeMillis() - startTimer) / 1000 >= cacheExpiredTime){
			return true;
		}
		return false;
	}
}
