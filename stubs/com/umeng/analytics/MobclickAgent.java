/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent: page and session tracking are no-ops, and
 * the online-config part has no server behind it, so updateOnlineConfig reports no parameters.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

public class MobclickAgent {

	private static UmengOnlineConfigureListener onlineConfigureListener = null;

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void openActivityDurationTrack(boolean enabled) {
	}

	public static void setAutoLocation(boolean enabled) {
	}

	/**
	 * Ignored here; in the SDK it switches its debug log output on or off.
	 */
	public static void setDebugMode(boolean enabled) {
	}

	/**
	 * Answers later on the main looper, like a finished request: the listener kept at that time
	 * is told that no parameters came (null).
	 */
	public static void updateOnlineConfig(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengOnlineConfigureListener listener = onlineConfigureListener;
				if (listener != null) {
					listener.onDataReceived(null);
				}
			}
		});
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		onlineConfigureListener = listener;
	}
}
