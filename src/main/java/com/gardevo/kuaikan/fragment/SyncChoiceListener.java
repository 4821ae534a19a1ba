/*
 * Runs the chosen entry of the shelf sync menu. Export and import go through the
 * BookShelfSyncManager instance for the fragment's activity; the two server actions use the
 * context given to showSyncDialog. Positions must follow R.array.book_shelf_sync_labels.
 */
package com.gardevo.kuaikan.fragment;

import android.content.Context;

import com.gardevo.kuaikan.fragment.catalog.ListDialogHelper;

final class SyncChoiceListener implements ListDialogHelper.ListDialogListener {
    final BookShelfFragment fragment;
    private final Context context;

	SyncChoiceListener(BookShelfFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
	}
	
	@Override
	public final void onItemSelected(int position) {
		switch (position) {
		case 0:
	    	BookShelfSyncManager.getInstance(fragment.activity).exportBookShelf();
			break;
		case 1:
	    	BookShelfSyncManager.getInstance(fragment.activity).importBookShelf();
			break; 
		case 2:
			// 同步到后台
			BookShelfSyncManager.exportOrPrompt(context);
			break;
		case 3:
			// 从服务器获取数据
	    	BookShelfSyncManager.importFromServerWithFeedback(context);
			break;
		default:
			break;
		}
	}
}
