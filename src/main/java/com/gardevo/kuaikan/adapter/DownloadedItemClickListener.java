/*
 * Handles a tap on a finished-download row. In selection mode the tap becomes a checkbox click, so
 * selection changes go through the row's checked-change listener. Otherwise the file at the item's
 * path is opened.
 */
package com.gardevo.kuaikan.adapter;

import android.view.View;

import com.gardevo.kuaikan.util.download.DownloadItem;
import com.gardevo.libs.util.Utils;

final class DownloadedItemClickListener implements View.OnClickListener {

	private final DownloadedListAdapter.ViewHolder holder;
	private final DownloadItem item;
	final DownloadedListAdapter adapter;
	
	DownloadedItemClickListener(DownloadedListAdapter downloadedListAdapter, DownloadedListAdapter.ViewHolder holder, DownloadItem item) {
		
		this.adapter = downloadedListAdapter;
		this.holder = holder;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		
		if(adapter.selectMode) {
			
			holder.checkBox.performClick();	// 调用这个方法会触发 holder.checkBox.setOnCheckedChangeListener
			
		}else {
			
			Utils.openFile(adapter.context, item.getPath());
		}
	}
}
