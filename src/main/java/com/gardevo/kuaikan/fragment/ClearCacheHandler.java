/*
 * Runs after the chapter cache has been cleared. It closes the progress dialog and, while the
 * fragment is still attached, shows a toast that includes the remaining SD card space when the
 * card is writable.
 */
package com.gardevo.kuaikan.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.util2.ProgressDialogUtil;
import com.gardevo.libs.util.DirectoryUtil;

final class ClearCacheHandler extends Handler {
	final SettingFragment owner;
	
	ClearCacheHandler(SettingFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {	
		ProgressDialogUtil.dismiss();
		// getActivity is null once the fragment is detached, so the toast is skipped, but the
		// dialog is still dismissed.
		if (owner.getActivity() != null) {
			String toastMsg;
			if (DirectoryUtil.canWriteSdcard()) {
				long remainSize = DirectoryUtil.getSdcardRemainSize();
				final String cacheSizeHint = owner.getActivity().getString(R.string.txt_cache_size);
				// The placeholder is replaced by plain text substitution. Example: remainSize 512
				// turns "%d" in the size text into "512".
				toastMsg = owner.getActivity().getString(R.string.toast_clear_cache_sd_hint) 
						+ cacheSizeHint.replace("%d", remainSize + "");
			} else {
				toastMsg = owner.getActivity().getString(R.string.toast_clear_cache_hint);
			}
			Toast.makeText(owner.getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
		}

	}
}
