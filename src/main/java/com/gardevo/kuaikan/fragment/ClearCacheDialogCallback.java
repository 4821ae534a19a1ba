/*
 * Handles the answer to the clear-cache confirmation dialog opened from SettingFragment. Either
 * answer makes the clear-cache row clickable again, undoing the disable done when it was tapped.
 * Confirming also shows a progress dialog and starts ChapterCache clearing, whose completion
 * reaches ClearCacheHandler through ClearCacheCallback.
 */
package com.gardevo.kuaikan.fragment;

import android.view.View;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.data.ChapterCache;
import com.gardevo.kuaikan.fragment.catalog.DialogHelper;
import com.gardevo.kuaikan.util2.ProgressDialogUtil;

final class ClearCacheDialogCallback extends DialogHelper.DialogCallback {
	final SettingFragment owner;
	private final View view;
	
	ClearCacheDialogCallback(SettingFragment owner, View view) {
		this.owner = owner;
		this.view = view;
	}
	
	@Override
	public final void onCancel() {
		view.setClickable(true);
	}
	
	@Override
	public final void onConfirm() {
		view.setClickable(true);
		ProgressDialogUtil.show(owner.getActivity(), 
			owner.getString(R.string.progress_hint_clearing));
		ChapterCache.getInstance().clearAllCache(new ClearCacheCallback(owner));
		
	}
}
