/*
 * Dialog callback that, when the confirm button is pressed, queues the prepared download request
 * with the AppDownloadManager for the adapter's context; the cancel button keeps the inherited
 * no-op.
 */
package com.gardevo.kuaikan.adapter;

import com.gardevo.kuaikan.fragment.catalog.DialogHelper;
import com.gardevo.kuaikan.util.download.AppDownloadManager;

final class DownloadConfirmCallback
extends DialogHelper.DialogCallback {

	final GameCenterAdapter adapter;
	private final AppDownloadManager.DownloadRequest request;
	
	DownloadConfirmCallback(GameCenterAdapter adapter, AppDownloadManager.DownloadRequest request) {
		this.adapter = adapter;
		this.request = request;
	}
	
	@Override
	public final void onConfirm() {
		AppDownloadManager
		.getInstance(adapter.context)
		.enqueue(request);
	}

}
