/*
 * Turns the select-all check box of the downloaded app list into selecting or clearing every row,
 * by passing the new checked state to the adapter's selectAll.
 */
package com.gardevo.kuaikan;

import android.widget.CompoundButton;

final class DownloadedCheckedListener implements CompoundButton.OnCheckedChangeListener {
	
	final DownloadedAppListActivity activity;
	
	DownloadedCheckedListener(DownloadedAppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.adapter.selectAll(isChecked);
	}

}
