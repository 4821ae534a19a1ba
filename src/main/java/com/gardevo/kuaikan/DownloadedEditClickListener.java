/*
 * Click handler for the edit button of the finished-downloads list: it turns edit mode on through
 * the activity and reaches the activity's adapter directly.
 */
package com.gardevo.kuaikan;

import android.view.View;

final class DownloadedEditClickListener implements View.OnClickListener {
	
	final DownloadedAppListActivity activity;
	
	DownloadedEditClickListener(DownloadedAppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
        // Enters edit mode with nothing selected. selectAll(false) clears earlier picks.
        activity.setEditMode(true);
        activity.adapter.selectAll(false);
	}

}
