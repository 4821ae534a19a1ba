/*
 * Pause button click handler: passes the button, whose tag holds the download id, to the adapter's
 * changeStatus.
 */
package com.gardevo.kuaikan.adapter;

import android.view.View;

final class PauseClickListener implements View.OnClickListener {

	final DownloadingListAdapter adapter;
	
	PauseClickListener(DownloadingListAdapter downloadingListAdapter) {
		
		this.adapter = downloadingListAdapter;
	}
	
	@Override
	public void onClick(View v) {
		
		adapter.changeStatus(v);
	}
}
