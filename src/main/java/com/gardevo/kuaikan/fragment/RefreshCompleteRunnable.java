/*
 * Stops the pull-to-refresh indicator; message 1005 posts it, so it runs after that message
 * finishes.
 */
package com.gardevo.kuaikan.fragment;

final class RefreshCompleteRunnable implements Runnable {
    final BookShelfFragment fragment;

	RefreshCompleteRunnable(BookShelfFragment fragment) {
        this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.listView.onRefreshComplete();
	}
}
