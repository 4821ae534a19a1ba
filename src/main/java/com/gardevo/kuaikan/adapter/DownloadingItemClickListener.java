/*
 * Installed as the row click handler only in selection mode. A tap clicks the row's checkbox, and
 * the checkbox's listener then updates the selection.
 */
package com.gardevo.kuaikan.adapter;

import android.view.View;
import android.widget.CheckBox;

final class DownloadingItemClickListener implements View.OnClickListener {

	private final CheckBox checkBox;
	final DownloadingListAdapter adapter;
	
	DownloadingItemClickListener(DownloadingListAdapter downloadingListAdapter, CheckBox checkBox) {
		
		this.adapter = downloadingListAdapter;
		this.checkBox = checkBox;
	}
	
	@Override
	public void onClick(View v) {
		
		if(adapter.selectMode)
			checkBox.performClick();
	}
}
