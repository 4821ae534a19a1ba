/*
 * Handles confirmation of the empty-bookshelf dialog: confirming exports the stored null or empty
 * list anyway, and no other button action is overridden.
 */
package com.gardevo.kuaikan.fragment;

import android.content.Context;

import com.gardevo.kuaikan.fragment.catalog.DialogHelper;

import java.util.ArrayList;

// 强制导出书签的提示
final class ExportForceListener extends DialogHelper.DialogCallback {
	private final Context context;
	
	private final ArrayList list;
	
	
	ExportForceListener( Context context, ArrayList list ) {
		this.context = context;
		this.list = list;
	}
	
	
	@Override
	public final void onConfirm() {
		// 确定强制导出
		BookShelfSyncManager.exportToServer( this.context, this.list );
	}
}
