/*
 * Click handler for the done button of the running-downloads list, holding the activity whose edit
 * mode it switches off.
 */
package com.gardevo.kuaikan;

import android.view.View;

final class DownloadingDoneClickListener implements View.OnClickListener {
	
	final DownloadingAppListActivity activity;
	
	DownloadingDoneClickListener(DownloadingAppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Only leaves edit mode. The list is not reloaded here.
		this.activity.setEditMode(false);
	}

}
