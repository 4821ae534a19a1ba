/*
 * Shows the shelf backup prompt with a "don't show again" checkbox and turns the dialog's left and
 * right button clicks into AlertListener's cancel and confirm hooks.
 */
package com.gardevo.kuaikan.fragment.catalog;

import android.content.Context;

import com.gardevo.kuaikan.R;
import com.gardevo.libs.dialog.CustomDialogWithCheckBox;

/**
 * 备份书架的提示对话框，带“不再提示”选项
 */
public final class AlertDialogUtil {

	/**
	 * 右边按钮回调onPositiveButtonClick，左边按钮回调onNegativeButtonClick，勾选变化回调onCheckedChanged
	 */
	public static abstract class AlertListener extends CustomDialogWithCheckBox.SimpleCallback {
		public void onPositiveButtonClick() {
		}

		public void onNegativeButtonClick() {
		}

		@Override
		public final void onLeftBtnClick() {
			onNegativeButtonClick();
		}

		@Override
		public final void onRightBtnClick() {
			onPositiveButtonClick();
		}
	}

	public static void show(Context context, AlertListener listener) {
		// The arguments run title, content, checkbox label, left button, right button, so the left
		// button shows R.string.cancel.
		CustomDialogWithCheckBox.showDialogWithCheckBox(context, R.string.dialog_sync_alert_title,
				R.string.dialog_sync_alert_content, R.string.dialog_sync_alert_checkbox, R.string.cancel,
				R.string.dialog_sync_alert_ok, listener);
	}
}
