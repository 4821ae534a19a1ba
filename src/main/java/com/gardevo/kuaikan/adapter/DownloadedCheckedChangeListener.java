/*
 * Bound to one downloaded item's checkbox, it copies each check change into that item's selection
 * flag, then reports the item's id and new state to the adapter's action listener.
 */
package com.gardevo.kuaikan.adapter;

import android.widget.CompoundButton;

import com.gardevo.kuaikan.util.download.DownloadItem;

final class DownloadedCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	private final DownloadItem item;
	final DownloadedListAdapter adapter;
	
	DownloadedCheckedChangeListener(DownloadedListAdapter downloadedListAdapter, DownloadItem item) {
		
		this.adapter = downloadedListAdapter;
		this.item = item;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		item.setSelected(isChecked);
		adapter.listener.onItemCheckedChanged(item.getId(), isChecked);
	}
}
