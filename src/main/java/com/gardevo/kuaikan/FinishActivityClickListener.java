/*
 * Closes the download tab activity on click by calling its finish method; the clicked view is not
 * used.
 */
package com.gardevo.kuaikan;

import android.view.View;

final class FinishActivityClickListener implements View.OnClickListener {
	
	final DownloadAppTabActivity activity;

	FinishActivityClickListener(DownloadAppTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.finish();
	}
	

}
