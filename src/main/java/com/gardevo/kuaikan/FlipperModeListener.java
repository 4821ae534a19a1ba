/*
 * Receives the page-turn mode picked in a reader settings list dialog and passes it to
 * ReadSettingActivity's static handler, together with the settings activity it holds.
 */
package com.gardevo.kuaikan;

import com.gardevo.kuaikan.fragment.catalog.ListDialog;

final class FlipperModeListener implements ListDialog.ItemListener {
	
	final ReadSettingActivity activity;
	
	FlipperModeListener(ReadSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int indexFromZero) {
		// The zero-based index goes straight to onFlipperModeSelected. Cancelling leaves the mode
		// unchanged.
		ReadSettingActivity.onFlipperModeSelected(activity, indexFromZero);
	}

	@Override
	public final void onCanceled() {
		//do nothing.
	}

}
