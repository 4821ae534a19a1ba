/*
 * Compares the running SDK level with release constants; each check is true on that release and on
 * every later one.
 */
package com.gardevo.libs.util;

import android.os.Build;

/**
 * Checks of the platform version the app runs on.
 */
public final class SdkVersionUtil {
	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
