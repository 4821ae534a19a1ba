/*
 * Shows two-button confirmation dialogs through CustomDialog. DialogCallback's button overrides
 * are final, so subclasses such as DownloadConfirmCallback change only onConfirm and onCancel,
 * which do nothing by default.
 */
package com.gardevo.kuaikan.fragment.catalog;

import android.content.Context;

import com.gardevo.kuaikan.R;
import com.gardevo.libs.dialog.CustomDialog;

/**
 * 确认对话框：左边取消按钮回调onCancel，右边确定按钮回调onConfirm
 */
public final class DialogHelper {

	public static abstract class DialogCallback extends CustomDialog.SimpleCallback {
		public void onConfirm() {
		}

		public void onCancel() {
		}

		@Override
		public final void onLeftBtnClick() {
			onCancel();
		}

		@Override
		public final void onRightBtnClick() {
			onConfirm();
		}
	}

	/**
	 * 标题、内容和确定按钮取自资源，另一个按钮为“取消”
	 */
	public static void show(Context context, int titleRes, int msgRes, int okRes, DialogCallback callback) {
		CustomDialog.showDialog(context, titleRes, msgRes, R.string.cancel, okRes, callback);
	}

	public static void show(Context context, String title, String msg, int cancelRes, int okRes,
			DialogCallback callback) {
		// Unlike the resource overload, this one takes literal title and message text and lets the
		// caller choose the cancel button label.
		CustomDialog.showDialog(context, title, msg, cancelRes, okRes, callback);
	}
}
