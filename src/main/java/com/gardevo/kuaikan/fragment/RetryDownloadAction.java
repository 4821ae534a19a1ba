/*
 * Confirm action for the mobile-data download dialog. It calls downloadBook again with false, so
 * the network check does not ask a second time.
 */
package com.gardevo.kuaikan.fragment;

import com.gardevo.kuaikan.fragment.catalog.DialogHelper;

final class RetryDownloadAction extends DialogHelper.DialogCallback {
    final BookShelfFragment fragment;
    private final String resourceId;

	RetryDownloadAction(BookShelfFragment fragment, String resourceId) {
        this.fragment = fragment;
        this.resourceId = resourceId;
	}
	
	@Override
	public final void onConfirm() {
		// 用户已确认使用流量下载
		fragment.downloadBook(resourceId, false);
	}
	
}
