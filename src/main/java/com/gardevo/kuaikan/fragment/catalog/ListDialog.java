/*
 * Wraps CustomSingleChoiceDialog so callers implement the smaller ItemListener; choicePos is
 * passed through as the row marked as selected.
 */
package com.gardevo.kuaikan.fragment.catalog;

import android.content.Context;

import com.gardevo.libs.dialog.CustomSingleChoiceDialog;

/**
 * 单选列表对话框：标出当前选中的一项，点击一项回调其序号，取消按钮回调onCanceled
 */
public final class ListDialog {

	public interface ItemListener {
		void onItemSelected(int position);

		void onCanceled();
	}

	public static void show(Context context, int titleRes, int arrayRes, int choicePos, final ItemListener listener) {
		CustomSingleChoiceDialog.showDialog(context, titleRes, arrayRes, choicePos,
				new CustomSingleChoiceDialog.OnListItemClickListener() {
					@Override
					public void onItemClicked(int pos) {
						// listener is used without a null check, so show must be given one.
						listener.onItemSelected(pos);
					}

					@Override
					public void onCanceled() {
						listener.onCanceled();
					}
				});
	}
}
