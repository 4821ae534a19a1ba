/*
 * Dialog callback that, on confirm, starts the book download through
 * BookDetailActivity.downloadBook, with the stored context and false as its second argument.
 */
package com.gardevo.kuaikan;

import android.content.Context;

import com.gardevo.kuaikan.fragment.catalog.DialogHelper;

/**
 * 对话框回调，点击确认后下载书籍
 */
final class BookDetailActionCallback extends DialogHelper.DialogCallback {
	
	final BookDetailActivity activity;
	private final Context context;
	
	BookDetailActionCallback(BookDetailActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public final void onConfirm() {
		activity.downloadBook(context, false);
	}

}
