/*
 * Loads the bookmarks of BookmarkFragment's book from BookmarkTable on a background thread, then
 * on the main thread hands them to the fragment's adapter and refreshes the empty view.
 */
package com.gardevo.kuaikan.fragment.catalog;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.gardevo.kuaikan.data.BookmarkTable;
import com.gardevo.kuaikan.model.Bookmark;

import java.util.List;

final class BookmarkLoadTask extends AsyncTask<String, Integer, Object> {

	final BookmarkFragment fragment;

	BookmarkLoadTask(BookmarkFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	protected final Object doInBackground(String... params) {
		List<Bookmark> result = null;
		if (!TextUtils.isEmpty(fragment.bookId))
			result = BookmarkTable.getInstance().findBookmarks(
					this.fragment.bookId);
		// This is null when the fragment has no book id, and onPostExecute then leaves the list
		// and the empty view untouched.
		return result;
	}

	@Override
	protected final void onPostExecute(Object object) {
		if (object != null) {

			List<Bookmark> result = (List<Bookmark>) object;
			if (this.fragment.adapter != null) {
				this.fragment.adapter.setBookmarks(result);
			}
			this.fragment.updateEmptyView();
		}
	}
}
