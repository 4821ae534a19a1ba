/*
 * Runs CacheTask results on the looper BookShelfSyncManager was created on: every message
 * dismisses the progress dialog and shows a toast chosen by the message code.
 */
package com.gardevo.kuaikan.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.util2.ProgressDialogUtil;

final class SyncResultHandler extends Handler {
	final BookShelfSyncManager manager;

	
	SyncResultHandler( BookShelfSyncManager manager ) {
		this.manager = manager;
	}
	
	
	@Override
	public final void handleMessage( Message msg ) {
		ProgressDialogUtil.dismiss();
		
		String hint = "";
		
		switch ( msg.what ) {
		case BookShelfSyncManager.MSG_SUCCESS: // 同步成功
			hint = manager.context.getString( R.string.toast_hint_bs_sync_success );
			break;
		case BookShelfSyncManager.MSG_FAILED: // 同步失败
			hint = manager.context.getString( R.string.toast_hint_bs_sync_failed );
			break;
		case BookShelfSyncManager.MSG_EMPTY:// 无书架数据可同步
			hint = manager.context.getString( R.string.toast_hint_no_data_sync_bs );
			break;
		// An unknown code leaves the hint empty, yet a toast is still shown.
		default:
			break;
		}
		
		Toast.makeText( manager.context, hint, Toast.LENGTH_SHORT ).show();
	}
}
