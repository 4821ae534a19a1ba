/*
 * Shows the locally stored search words and searches a tapped word again through the target
 * SearchFragment. A broadcast receiver, registered with the activity from onCreate until
 * onDestroy, reloads the list when the refresh action arrives.
 */
package com.gardevo.kuaikan.fragment.sub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.gardevo.kuaikan.data.HistoryManager;
import com.gardevo.kuaikan.fragment.SearchFragment;

/**
 * 搜索历史：最近的在前，点击再次搜索；收到REFRESH_SEARCH_HISTORY时重新读取。
 */
public class SearchHistoryFragment extends BaseBookListFragment {

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadData();
		}
	};

	public static SearchHistoryFragment newInstance() {
		return new SearchHistoryFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter("com.gardevo.kuaikan.action.REFRESH_SEARCH_HISTORY");
		// Registering here and unregistering in onDestroy both go through getActivity, so the two
		// stay paired for the fragment's lifetime.
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * The words are local, so they are shown at once.
	 */
	@Override
	protected void loadData() {
		// A broadcast that arrives before the list view exists is ignored.
		if (listView != null) {
			showResult(HistoryManager.getInstance().getSearchWords());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((SearchFragment) getTargetFragment()).search(words.getItem(position));
	}
}
