/*
 * Answers a WebView download request by logging its details and handing a non-empty URL to
 * DownloadHelper.startDownload, with the application context and the activity's appType.
 */
package com.gardevo.kuaikan;

import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.gardevo.kuaikan.util.download.DownloadHelper;
import com.gardevo.libs.util.LogUtil;

final class BrowserDownloadListener implements DownloadListener {
	
	final BrowserActivity activity;
	
	BrowserDownloadListener(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		LogUtil.d("BrowserActivity", "onDownloadStart url : " + url);
        LogUtil.d("BrowserActivity", "onDownloadStart userAgent : " + userAgent);
        LogUtil.d("BrowserActivity", "onDownloadStart contentDisposition : " + contentDisposition);
        LogUtil.d("BrowserActivity", "onDownloadStart mimetype : " + mimetype);
        LogUtil.d("BrowserActivity", "onDownloadStart contentLength : " + contentLength);
        // A null or empty url is logged but starts nothing.
        if (!TextUtils.isEmpty(url)) {
        	DownloadHelper.startDownload(activity.getApplicationContext(), url, activity.appType);
		}
	}

}
