/*
 * Row click handler outside selection mode: passes the tapped row, whose tag holds a download id,
 * to changeStatus.
 */
package com.gardevo.kuaikan.adapter;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {

	final DownloadingListAdapter adapter;
	
	ItemClickListener(DownloadingListAdapter downloadingListAdapter) {
		
		this.adapter = downloadingListAdapter;
	}
	
	@Override
	public void onClick(View v) {
		
		adapter.changeStatus(v);
	}
}
