/*
 * Queues a download for a link met in the browser. The title is the url's last path segment, or
 * the whole url when it has none. With no icon or package, the file is named after that segment
 * and the task is left out of getDownloadingTasks.
 */
package com.gardevo.kuaikan.util.download;

import android.content.Context;
import android.net.Uri;

import com.gardevo.libs.util.LogUtil;

/**
 * Starts a download of a link met in the browser (no app details known: the file's name is its
 * title).
 */
public final class DownloadHelper {

	public static void startDownload(Context context, String url, int appType) {
		LogUtil.d("DownloadHelper -> startDownload appType : " + appType + " url : " + url);
		String name = Uri.parse(url).getLastPathSegment();
		AppDownloadManager.DownloadRequest request = AppDownloadManager.createRequest(url,
				name == null ? url : name, null, null);
		AppDownloadManager.getInstance(context).enqueue(request);
	}
}
