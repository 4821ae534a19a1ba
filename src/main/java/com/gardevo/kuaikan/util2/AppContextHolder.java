package com.gardevo.kuaikan.util2;

import android.content.Context;

/** Hold the app context. */
public final class AppContextHolder {
	/**
	 * Stays null until a non-null context is set. DeviceIdUtil, CacheDirUtil and SyncTaskExecutor
	 * use it without their own null check.
	 */
	private static Context appContext = null;

	/** Set the app context; null is ignored. */
	public static void setAppContext(Context context) {
		if (context != null) {
			appContext = context;
		}
	}

	/** Get the app context.
	 * @return appContext, may null.
	 */
	public static Context getAppContext() {
		return appContext;
	}
}
