/*
 * Switches the download tab host to the "downloadinglist" tab and flips the selected state of the
 * two tab views.
 */
package com.gardevo.kuaikan;

import android.view.View;

final class DownloadingTabClickListener implements View.OnClickListener {
	
	final DownloadAppTabActivity activity;
	private final View tabView;
	private final View otherTabView;
	
	DownloadingTabClickListener(DownloadAppTabActivity activity, View tabView, View otherTabView) {
		this.activity = activity;
		this.tabView = tabView;
		this.otherTabView = otherTabView;
	}

	@Override
	public final void onClick(View v) {
        if (DownloadAppTabActivity.tabHost != null) {
            DownloadAppTabActivity.tabHost.setCurrentTabByTag("downloadinglist");
        }

        // tabView is selected and otherTabView is deselected, the reverse of
        // DownloadedTabClickListener; this flip happens even when tabHost is null.
        this.tabView.setSelected(true);
        this.otherTabView.setSelected(false);
	}


}
