/*
 * Stores the fatten_max_count preference chosen in a single-choice dialog, and refreshes the
 * activity when the choice differs from the one shown as selected.
 */
package com.gardevo.kuaikan;

import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.libs.dialog.CustomSingleChoiceDialog;

final class FattenMaxCountItemListener implements CustomSingleChoiceDialog.OnListItemClickListener {
	
	final FattenActivity activity;
	private final int selectedIndex;
	
	FattenMaxCountItemListener(FattenActivity activity, int selectedIndex) {
		this.activity = activity;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public final void onItemClicked(int checkedId) {
    	// Maps the list index to a count: 0 gives 5, 1 gives 10, 2 gives 20, 3 gives 30, 4 gives
    	// 50 and 5 gives 100; any other index writes nothing.
    	switch (checkedId) {
		case 0:
			PreferenceManager.getInstance().putInt("fatten_max_count", 5);
			break;
		case 1:
			PreferenceManager.getInstance().putInt("fatten_max_count", 10);
			break;
		case 2:
			PreferenceManager.getInstance().putInt("fatten_max_count", 20);
			break;
		case 3:
			PreferenceManager.getInstance().putInt("fatten_max_count", 30);
			break;
		case 4:
			PreferenceManager.getInstance().putInt("fatten_max_count", 50);
			break;
		case 5:
			PreferenceManager.getInstance().putInt("fatten_max_count", 100);
			break;
		}
    	
    	// For example, with selectedIndex 2, a tap on 2 rewrites 20 but skips the refresh, while a
    	// tap on 4 stores 50 and refreshes.
    	if (selectedIndex != checkedId) {
            activity.refresh();
		}
	}

	@Override
	public final void onCanceled() {
		//do nothing.
	}

}
