package com.gardevo.libs.util;

import android.util.Log;

/**
 * Debug logging under one tag; a message with a tag is logged under that tag.
 */
public final class LogUtil {
	private static final String TAG = "kuaikan";
	public static boolean DEBUG = true;

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
