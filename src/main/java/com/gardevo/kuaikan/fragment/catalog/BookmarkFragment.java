/*
 * Bookmark page of the catalog dialog, showing the bookmarks saved for the one book passed as the
 * bookid argument. onCreateView builds the list and starts BookmarkLoadTask, which reads the
 * bookmarks off the main thread and fills the adapter. updateEmptyView switches the empty
 * placeholder according to the adapter's count. Selection and deletion are forwarded to the
 * hosting activity, which must implement Listeners.Listener, and choosing a bookmark also closes
 * the open catalog dialog.
 */
package com.gardevo.kuaikan.fragment.catalog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gardevo.kuaikan.Listeners;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.adapter.BookmarkAdapter;
import com.gardevo.kuaikan.data.BookmarkTable;
import com.gardevo.kuaikan.model.Bookmark;

public final class BookmarkFragment extends Fragment {

	/**
	 * When the id is null or empty, BookmarkLoadTask skips the lookup.
	 */
	String bookId = "";

	private ListView listView = null;
	BookmarkAdapter adapter = null;
	private View emptyView = null;

	private Listeners.Listener listener = null;

	public static BookmarkFragment newInstance(String bookId) {
		BookmarkFragment fragment = new BookmarkFragment();
		Bundle args = new Bundle();
		args.putString("bookid", bookId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			this.bookId = bundle.getString("bookid");
		}
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails at attach time, with a message naming the activity, rather than later
			// when a bookmark is used.
			this.listener = (Listeners.Listener) activity;
			return;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must be implement OnDialogListener");
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.fragment_bookmark, null);
		this.listView = ((ListView) layout.findViewById(R.id.listview_bookmark));
		this.emptyView = layout.findViewById(R.id.empty);
		this.adapter = new BookmarkAdapter(this, inflater);
		this.listView.setAdapter(this.adapter);
		BookmarkLoadTask task = new BookmarkLoadTask(this);
		task.execute(new String[0]);
		return layout;
	}

	final void updateEmptyView() {

		// A missing adapter counts as an empty list.
		if (this.adapter == null || this.adapter.getCount() <= 0) {
			if (this.emptyView != null)
				this.emptyView.setVisibility(View.VISIBLE);
		} else {
			if (this.emptyView != null) {
				this.emptyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Deletes the bookmark from the table, then reports it to the host through onBookmarkDeleted. A
	 * null bookmark does nothing.
	 */
	public final void deleteBookmark(Bookmark bookmark) {
		if (bookmark != null) {
			updateEmptyView();
			BookmarkTable.getInstance().deleteBookmark(bookmark);
			if (this.listener != null) {
				this.listener.onBookmarkDeleted(bookmark);
			}
		}
	}

	public final void onBookmarkSelected(Bookmark bookmark) {
		if (this.listener != null) {
			this.listener.onBookmarkSelected(bookmark);
		}
		// instance is the static reference that CatalogDialogFragment sets in its onCreate.
		if (CatalogDialogFragment.instance != null)
			CatalogDialogFragment.instance.dismiss();
	}

}
