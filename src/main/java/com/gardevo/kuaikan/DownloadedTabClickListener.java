/*
 * Switches the download tab host to the "downloadedlist" tab and flips the selected state of the
 * two tab views.
 */
package com.gardevo.kuaikan;

import android.view.View;

final class DownloadedTabClickListener implements View.OnClickListener {
	
	final DownloadAppTabActivity activity;
	private final View tabView;
	private final View otherTabView;
	
	DownloadedTabClickListener(DownloadAppTabActivity activity, View tabView, View otherTabView) {
		this.activity = activity;
		this.tabView = tabView;
		this.otherTabView = otherTabView;
	}

	@Override
	public final void onClick(View v) {
		if (DownloadAppTabActivity.tabHost != null) {
			DownloadAppTabActivity.tabHost.setCurrentTabByTag("downloadedlist");
		}

		// tabView is deselected and otherTabView is selected, the reverse of
		// DownloadingTabClickListener; this flip happens even when tabHost is null.
		this.tabView.setSelected(false);
		this.otherTabView.setSelected(true);
	}


}
