/*
 * Confirming imports the shelf from the server with feedback. Cancelling reloads the shelf, which
 * now shows the empty tips because the first-open flag is already cleared.
 */
package com.gardevo.kuaikan.fragment;

import com.gardevo.kuaikan.fragment.catalog.DialogHelper;

/**
 * Answers the first-launch import prompt in updateLocalBookShelf.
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

	@Override
	public final void onCancel() {
		// 不导入则显示空书架提示（首次打开的标记已清除）
		fragment.updateLocalBookShelf();
	}
}
