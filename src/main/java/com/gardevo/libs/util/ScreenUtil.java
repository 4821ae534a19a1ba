/*
 * Sets or clears FLAG_FULLSCREEN on a window; the two Context helpers cast to Activity to reach
 * its window.
 */
package com.gardevo.libs.util;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows or hides the status bar of a window.
 */
public final class ScreenUtil {
	public static void switchScreenMode(Window window, boolean fullScreen) {
		if (fullScreen) {
			// The flag stays on the window until switchScreenMode is called with false.
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Shows the status bar of the activity ctx.
	 */
	public static void disableFullscreenMode(Context ctx) {
		// A Context that is not an Activity throws ClassCastException here.
		switchScreenMode(((Activity) ctx).getWindow(), false);
	}

	/**
	 * Hides the status bar of the activity ctx.
	 */
	public static void enableFullscreenMode(Context ctx) {
		switchScreenMode(((Activity) ctx).getWindow(), true);
	}
}
