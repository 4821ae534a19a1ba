/*
 * Callback for the bookshelf's pull-to-refresh request. A non-null result goes to
 * BookShelfFragment.applyResponse, while a null request or result, or any failure, stops the
 * refresh indicator and resets the fragment's load state.
 */
package com.gardevo.kuaikan.fragment;

import com.gardevo.kuaikan.net.HttpRequest;

final class PullLoadListener implements HttpRequest.ResponseCallback {

	final BookShelfFragment fragment;

	PullLoadListener(BookShelfFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onSuccess(HttpRequest request) {
		if (request != null && request.result != null) {
			BookShelfFragment.applyResponse(fragment, request);
		} else {
			finishRefresh();
		}
	}

	@Override
	public final void onFailure(HttpRequest request) {
		finishRefresh();
	}

	private void finishRefresh() {
		fragment.listView.onRefreshComplete();
		BookShelfFragment.resetLoadState(fragment);
	}
}
