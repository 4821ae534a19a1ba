package com.gardevo.kuaikan;

import android.view.View;

final class DownloadedSelectAllClickListener implements View.OnClickListener {
	
	final DownloadedAppListActivity activity;
	
	DownloadedSelectAllClickListener(DownloadedAppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
        // Enters edit mode with nothing selected. selectAll(false) clears earlier picks.
        activity.setEditMode(true);
        activity.adapter.selectAll(false);
	}

}
