/*
 * Handles the five-entry menu shown for books whose finishFlag is not 1: download, share, details,
 * start fattening and delete. Positions 0 to 4 must follow
 * R.array.book_shelf_more_labels_with_fatten.
 */
package com.gardevo.kuaikan.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.gardevo.kuaikan.BookDetailActivity;
import com.gardevo.kuaikan.fragment.catalog.BookDeleteDialog;
import com.gardevo.kuaikan.fragment.catalog.ListDialogHelper;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.share.ShareLoginManager;

final class FattenMoreListener implements ListDialogHelper.ListDialogListener {
    final BookShelfFragment fragment;
    private final CachedBook book;

	FattenMoreListener(BookShelfFragment fragment, CachedBook book) {
        this.fragment = fragment;
        this.book = book;
	}

	@Override
	public final void onItemSelected(int position) {

		switch (position) {
		// As in the plain menu, a download on a connection other than WiFi asks for confirmation
		// first.
		case 0:
			// 下载
			fragment.downloadBook(book.resourceId, true);
			break;
		case 1:
			// 分享
			ShareLoginManager.shareBook(fragment.getActivity(), book.resourceName, book.summary);
			break;
		case 2:
			// 详情
			Intent intent = new Intent(fragment.activity, BookDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("resourceid", book.resourceId);
			bundle.putString("resourcename", book.resourceName);
			intent.putExtras(bundle);
			fragment.activity.startActivity(intent);
			break;
		case 3:
			// 养肥
			BookShelfManager.getInstance().startFattening(book.resourceId);
			// The shelf reloads right after fattening starts, so the filtered list and the fatten
			// footer are rebuilt.
			fragment.updateLocalBookShelf();
			break;
		case 4:
			// 删除
			BookDeleteDialog dialog = BookDeleteDialog.newInstance(
					book.resourceId, book.resourceName);
			// The delete dialog uses the tag delete_book, as in BookMoreListener.
			dialog.show(fragment.getFragmentManager(), "delete_book");

		}

	}

}
