/*
 * Posted by changeStatus with a delay, it makes the given view enabled and clickable again after a
 * click.
 */
package com.gardevo.kuaikan.adapter;

import android.view.View;

final class ReenableViewRunnable implements Runnable {
    
	private final View view;
	final DownloadingListAdapter adapter;

	ReenableViewRunnable(DownloadingListAdapter downloadingListAdapter, View view) {
		
		this.adapter = downloadingListAdapter;
    	this.view = view;
	}

	@Override
	public void run() {
		
        view.setEnabled(true);
        view.setClickable(true);
	}
}
