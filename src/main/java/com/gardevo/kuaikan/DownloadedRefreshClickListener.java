package com.gardevo.kuaikan;

import android.view.View;

final class DownloadedRefreshClickListener implements View.OnClickListener {
	
	final DownloadedAppListActivity activity;
	
	DownloadedRefreshClickListener(DownloadedAppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Only leaves edit mode. The list is not reloaded here.
		this.activity.setEditMode(false);
	}

}
