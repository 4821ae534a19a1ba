/*
 * Deletes the selected downloaded items, leaves edit mode, then reloads the downloaded list; the
 * reload comes last, so the list shows the deletion.
 */
package com.gardevo.kuaikan;

import android.view.View;

final class DownloadedDeleteClickListener implements View.OnClickListener {
	
	final DownloadedAppListActivity activity;
	
	DownloadedDeleteClickListener(DownloadedAppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
        activity.adapter.deleteSelected();
        activity.setEditMode(false);
        activity.loadDownloadedData();
	}

}
