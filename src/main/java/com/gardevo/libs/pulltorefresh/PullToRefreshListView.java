/*
 * Supplies a ListView as the refreshable view and tells the base class when the list sits at its
 * very top.
 */
package com.gardevo.libs.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView under a pull-to-refresh header; the ListView takes the layout's list attributes.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// The layout's id stays with this view.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView listView = getRefreshableView();
		// An empty list counts as being at its top, so a pull may start.
		if (listView.getChildCount() == 0) {
			return true;
		}
		// True only when the first row is showing and its top edge is not above the padding, so
		// any scroll offset prevents a pull.
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}
}
