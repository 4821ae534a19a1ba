/*
 * Thin wrappers over android.util.Log for debug and info output.
 */
package com.gardevo.libs.util;

import android.util.Log;

/**
 * Debug logging under one tag; a message with a tag is logged under that tag.
 */
public final class LogUtil {
	private static final String TAG = "kuaikan";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		// String.valueOf writes a null message as the text null.
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
