/*
 * Click handler for the edit button of the running-downloads list: it turns edit mode on through
 * the activity and reaches the activity's adapter directly.
 */
package com.gardevo.kuaikan;

import android.view.View;

final class DownloadingEditClickListener implements View.OnClickListener {
	
	final DownloadingAppListActivity activity;
	
	DownloadingEditClickListener(DownloadingAppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
        // Enters edit mode with nothing selected. selectAll(false) clears earlier picks.
        activity.setEditMode(true);
        activity.adapter.selectAll(false);
	}

}
