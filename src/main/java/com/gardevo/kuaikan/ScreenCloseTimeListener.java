/*
 * Passes the reader's screen-off time, chosen in a list dialog, to ReadSettingActivity, whose
 * static handler takes the held settings activity and the chosen index.
 */
package com.gardevo.kuaikan;

import com.gardevo.kuaikan.fragment.catalog.ListDialog;

/**
 * 阅读器设置，监听息屏时间变化<br />
 * 取消操作什么也不做
 */
final class ScreenCloseTimeListener implements ListDialog.ItemListener {
	
	final ReadSettingActivity activity;
	
	ScreenCloseTimeListener(ReadSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int indexFromZero) {
		// The zero-based index is passed unchanged to onScreenCloseTimeSelected. Cancelling keeps the
		// current setting.
		ReadSettingActivity.onScreenCloseTimeSelected(activity, indexFromZero);
	}

	@Override
	public final void onCanceled() {
		//do nothing.
	}

}
