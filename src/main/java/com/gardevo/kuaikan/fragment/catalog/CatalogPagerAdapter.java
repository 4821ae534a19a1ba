package com.gardevo.kuaikan.fragment.catalog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

final class CatalogPagerAdapter extends FragmentPagerAdapter {

	final CatalogDialogFragment dialog;

	CatalogPagerAdapter(CatalogDialogFragment dialog, FragmentManager fm) {
		super(fm);
		this.dialog = dialog;
	}

	@Override
	public final Fragment getItem(int index) {
		Fragment fragment = null;
		switch (index) {
		// Page 0 also stores the new catalog fragment on the dialog, so the order button can reach
		// it.
		case 0:
			this.dialog.catalogFragment = CatalogListFragment.newInstance(
					this.dialog.resourceId, this.dialog.serialId);
			fragment = this.dialog.catalogFragment;
			break;
		case 1:
			fragment = BookmarkFragment.newInstance(this.dialog.resourceId);
			break;
		}
		return fragment;
	}

	/**
	 * The pages are in the activity's manager: they go with the dialog instead of staying
	 * detached there with the arguments of this opening.
	 */
	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		this.dialog.getFragmentManager().beginTransaction().remove((Fragment) object).commit();
	}

	@Override
	public final int getCount() {
		// Fixed at two pages: catalog and bookmarks.
		return 2;
	}
}
