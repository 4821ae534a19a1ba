/*
 * Dialog callback that, when the confirm button is pressed, asks the AppDownloadManager for the
 * adapter's context to restart the download of the given package; cancel does nothing.
 */
package com.gardevo.kuaikan.adapter;

import com.gardevo.kuaikan.fragment.catalog.DialogHelper;
import com.gardevo.kuaikan.util.download.AppDownloadManager;

final class RestartDownloadCallback
extends DialogHelper.DialogCallback {

	final GameCenterAdapter adapter;
	private final String packageName;
	
	RestartDownloadCallback(GameCenterAdapter adapter, String packageName) {
		this.adapter = adapter;
		this.packageName = packageName;
	}
	
	@Override
	public final void onConfirm() {
		AppDownloadManager
		.getInstance(adapter.context)
		.restartDownload(packageName);
	}

}
