/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent: there is no update server, so every check
 * finds no update; the app passes no listener, so nothing is reported and no dialog shows.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/**
	 * Both settings are ignored here, unlike the Umeng SDK, which applies them to its update
	 * checks.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void update(Context context) {
	}

	public static void forceUpdate(Context context) {
	}

	public static void silentUpdate(Context context) {
	}
}
