package com.gardevo.kuaikan.fragment;

import com.gardevo.kuaikan.fragment.catalog.DialogHelper;

/**
 * Runs only when the user confirms the first-launch import prompt in updateLocalBookShelf2.
 */
final class ConfirmUpdateAction extends DialogHelper.DialogCallback {
    final BookShelfFragment fragment;

	ConfirmUpdateAction(BookShelfFragment fragment) {
        this.fragment = fragment;
	}
	
	@Override
	public final void onConfirm() {
		// 从服务器获取数据
    	BookShelfSyncManager.importFromServerWithFeedback(fragment.activity);
	}
}
