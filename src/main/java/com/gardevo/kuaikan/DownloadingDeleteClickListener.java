/*
 * Deletes the selected downloading items and leaves edit mode. It then refreshes the empty-state
 * display instead of reloading data as the downloaded list does.
 */
package com.gardevo.kuaikan;

import android.view.View;

final class DownloadingDeleteClickListener implements View.OnClickListener {
	
	final DownloadingAppListActivity activity;
	
	DownloadingDeleteClickListener(DownloadingAppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
        activity.adapter.deleteSelected();
        activity.setEditMode(false);
        activity.updateEmptyState();
	}

}
