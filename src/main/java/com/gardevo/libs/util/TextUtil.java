/*
 * Checks only a url's scheme, ignoring case and surrounding spaces.
 */
package com.gardevo.libs.util;

import android.text.TextUtils;

/**
 * Text checks shared by the request code.
 */
public final class TextUtil {
	/**
	 * A url is valid when it is an http or https address.
	 */
	public static boolean isValidUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String lower = url.trim().toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}
}
