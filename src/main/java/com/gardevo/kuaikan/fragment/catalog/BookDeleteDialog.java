/*
 * Delete confirmation built by newInstance, which stores the book id and name as arguments that
 * onCreateDialog reads back; only the right button acts, removing the book through ChapterCache
 * and then broadcasting the shelf refresh action.
 */
package com.gardevo.kuaikan.fragment.catalog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.data.ChapterCache;
import com.gardevo.libs.dialog.CustomDialog;

/**
 * 删除书架图书的确认对话框：确定后从书架和缓存中删除，并通知书架刷新
 */
public final class BookDeleteDialog extends DialogFragment {

	public static BookDeleteDialog newInstance(String resourceId, String resourceName) {
		BookDeleteDialog dialog = new BookDeleteDialog();
		Bundle args = new Bundle();
		args.putString("resourceid", resourceId);
		args.putString("resourcename", resourceName);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The application context is taken here, so the broadcast in the click callback does not
		// go through the activity, which may be detached by then.
		final Context context = getActivity().getApplicationContext();
		final String resourceId = getArguments().getString("resourceid");
		String resourceName = getArguments().getString("resourcename");

		CustomDialog dialog = new CustomDialog(getActivity());
		dialog.setTitle(R.string.dialog_delete_book_title);
		dialog.setMessage(getString(R.string.dialog_delete_book_content, resourceName));
		dialog.setBtnResId(R.string.dialog_button_cancel, R.string.dialog_button_ok);
		dialog.setSimpleCallback(new CustomDialog.SimpleCallback() {
			@Override
			public void onRightBtnClick() {
				// Removal runs before the broadcast, so the refreshed shelf no longer finds the
				// book.
				ChapterCache.removeBook(resourceId);
				context.sendBroadcast(new Intent("com.gardevo.kuaikan.action.REFRESH_BOOKSHELF"));
			}
		});
		return dialog;
	}
}
