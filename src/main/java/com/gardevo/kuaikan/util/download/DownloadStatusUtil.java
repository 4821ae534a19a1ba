/*
 * Tells whether a status reported by AppDownloadManager, such as one from getStatus, is the failed
 * code.
 */
package com.gardevo.kuaikan.util.download;

import android.app.DownloadManager;

/**
 * Reads the android.app.DownloadManager status codes that AppDownloadManager reports.
 */
public final class DownloadStatusUtil {

	public static boolean isFailed(int status) {
		return status == DownloadManager.STATUS_FAILED;
	}
}
