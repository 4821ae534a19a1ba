/*
 * Handles the periodic backup prompt: ticking the checkbox turns the prompt off, the positive
 * button exports the stored book list, and the negative button only logs.
 */
package com.gardevo.kuaikan.fragment;

import android.content.Context;

import com.gardevo.kuaikan.fragment.catalog.AlertDialogUtil;
import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.libs.util.LogUtil;

import java.util.ArrayList;

// 导出书签对话框回调
final class ExportAlertListener extends AlertDialogUtil.AlertListener {
	private final Context context;
	
	private final ArrayList list;
	
	
	ExportAlertListener( Context context, ArrayList list ) {
		this.context = context;
		this.list = list;
	}
	
	
	@Override
	public final void onCheckedChanged( boolean checked ) {
		LogUtil.d( "BookShelfSyncManager -> checkIsNeedToExportBookShelfToServer onCheckedChanged ：" + checked );
		
		// The preference stores whether to keep prompting, so a ticked box saves false and an
		// unticked one saves true.
		boolean isAlert = !checked; // 选中不再提示，所以isAlert取反
		PreferenceManager.getInstance().putBoolean(
				"key_is_show_sync_bookshelf_alert", isAlert );			
	}
	
	
	@Override
	public final void onPositiveButtonClick() {
		LogUtil.d( "BookShelfSyncManager -> checkIsNeedToExportBookShelfToServer onPositiveButtonClick." );
		
		// 调用导出接口，导出数据
		BookShelfSyncManager.exportToServer( this.context, this.list );	
	}
	

	@Override
	public final void onNegativeButtonClick() {
		LogUtil.d( "BookShelfSyncManager -> checkIsNeedToExportBookShelfToServer onNegativeButtonClick." );
	}
}
