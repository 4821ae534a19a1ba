/*
 * Shows a CustomListDialog from a title (a resource id or text) and an array resource, and routes
 * item clicks through ItemClickAdapter to a ListDialogListener.
 */
package com.gardevo.kuaikan.fragment.catalog;

import android.content.Context;

import com.gardevo.libs.dialog.CustomListDialog;

/**
 * 列表对话框：点击一项后关闭并回调其序号
 */
public final class ListDialogHelper {

	public interface ListDialogListener {
		void onItemSelected(int position);
	}

	public static void show(Context context, int titleRes, int arrayRes, ListDialogListener listener) {
		CustomListDialog.showDialog(context, titleRes, arrayRes, new ItemClickAdapter(listener));
	}

	public static void show(Context context, String title, int arrayRes, ListDialogListener listener) {
		CustomListDialog.showDialog(context, title, arrayRes, new ItemClickAdapter(listener));
	}

	/**
	 * Both show overloads share this adapter, so the null check lives in one place.
	 */
	private static final class ItemClickAdapter implements CustomListDialog.OnListItemClickListener {
		private final ListDialogListener listener;

		ItemClickAdapter(ListDialogListener listener) {
			this.listener = listener;
		}

		@Override
		public void onItemClicked(int pos) {
			// A null listener is allowed: the click is then ignored instead of throwing.
			if (listener != null) {
				listener.onItemSelected(pos);
			}
		}
	}
}
