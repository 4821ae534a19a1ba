/*
 * Wraps one private SharedPreferences file, named after the package plus "_preferences", behind a
 * lazily created process-wide singleton. init creates it from the application context and does
 * nothing once it exists. getInstance creates it on first use from the holder's app context, so
 * callers need not call init first. Every put commits synchronously before it returns.
 */
package com.gardevo.kuaikan.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardevo.kuaikan.util2.AppContextHolder;

/**
 * 应用的偏好设置：全应用共用一个SharedPreferences文件，各处以同样的键读写。
 * 不带默认值的读取：int和long未设置时为-1，boolean为false。
 */
public final class PreferenceManager {
	private static PreferenceManager instance = null;

	private final SharedPreferences prefs;

	private PreferenceManager(Context context) {
		prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * 初始化单例，已存在时不重复创建
	 */
	public static synchronized void init(Context context) {
		if (instance == null) {
			// The application context is kept, so the singleton never holds on to the caller's
			// activity.
			instance = new PreferenceManager(context.getApplicationContext());
		}
	}

	/**
	 * 未初始化时用应用上下文初始化
	 */
	public static synchronized PreferenceManager getInstance() {
		if (instance == null) {
			init(AppContextHolder.getAppContext());
		}
		return instance;
	}

	public int getInt(String key) {
		// -1 marks an unset key, which the settings classes map back into their valid range.
		return getInt(key, -1);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	/**
	 * @return 是否保存成功
	 */
	public boolean putBoolean(String key, boolean value) {
		// Only this setter returns the commit result; the other puts drop it.
		return prefs.edit().putBoolean(key, value).commit();
	}

	public void setBoolean(String key, boolean value) {
		putBoolean(key, value);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public long getLong(String key) {
		return prefs.getLong(key, -1L);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	/**
	 * 版本升级时调用，参数为升级前的版本号。各版本的偏好设置键未变，无需迁移。
	 */
	public void onUpgrade(int oldVersionCode) {
	}
}
