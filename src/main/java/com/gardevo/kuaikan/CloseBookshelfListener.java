/*
 * Close handler for the bookshelf view. It hides the view and stores the close time under
 * closeBookshelfView, which showBookshelfView reads to keep the view away for a week.
 */
package com.gardevo.kuaikan;

import android.content.SharedPreferences;
import android.view.View;

final class CloseBookshelfListener implements View.OnClickListener {
    private final SharedPreferences prefs;
    final PromoManager manager;

    CloseBookshelfListener(PromoManager manager, SharedPreferences prefs) {
        this.manager = manager;
        this.prefs = prefs;
    }

    @Override
    public final void onClick(View v) {
        manager.bookshelfView.setVisibility(View.GONE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("closeBookshelfView", System.currentTimeMillis());
		// commit writes to storage synchronously on the calling thread.
		editor.commit();
	}
}
