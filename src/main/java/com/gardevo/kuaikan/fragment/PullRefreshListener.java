/*
 * Handles a pull-to-refresh gesture on the bookshelf list. It stamps the pull header's
 * last-updated label with the current date and time in abbreviated form, then asks
 * BookShelfFragment.reloadBooks to load the shelf again, catching and ignoring anything that call
 * throws.
 */
package com.gardevo.kuaikan.fragment;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.gardevo.libs.pulltorefresh.PullToRefreshBase;

final class PullRefreshListener implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	final BookShelfFragment fragment;

	PullRefreshListener(BookShelfFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Update the LastUpdatedLabel
		final String label = DateUtils.formatDateTime(fragment.getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Do work to refresh the list here.
		try {
			BookShelfFragment.reloadBooks(this.fragment);
		}catch(Exception e){
			
		}
	}

}
