/*
 * List adapter for bookmarks that also serves as the click handler for every row and every delete
 * button. Each view carries its current Bookmark as its tag, which onClick reads to tell the
 * fragment which bookmark was opened or deleted.
 */
package com.gardevo.kuaikan.adapter;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.fragment.catalog.BookmarkFragment;
import com.gardevo.kuaikan.model.Bookmark;

import java.util.List;

/**
 * 书签列表：点击一行打开书签位置，点击删除按钮删除书签
 */
public final class BookmarkAdapter extends BaseListAdapter<Bookmark> implements View.OnClickListener {

	private final BookmarkFragment fragment;

	public BookmarkAdapter(BookmarkFragment fragment, LayoutInflater inflater) {
		super(inflater.getContext());
		this.fragment = fragment;
	}

	public final void setBookmarks(List<Bookmark> list) {
		clearItems();
		// The list must not be null, since addAll rejects null.
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_bookmark_item, parent, false);
			// Listeners are attached once per inflated view; the tags set below on every call keep
			// a recycled view pointing at its current bookmark.
			convertView.setOnClickListener(this);
			convertView.findViewById(R.id.btn_delete_bookmark).setOnClickListener(this);
		}
		Bookmark bookmark = items.get(position);
		((TextView) convertView.findViewById(R.id.tv_bookmark_chapter)).setText(bookmark.chapterName);
		((TextView) convertView.findViewById(R.id.tv_bookmark_time)).setText(
				DateFormat.format("yyyy-MM-dd kk:mm", bookmark.addTime));
		convertView.setTag(bookmark);
		convertView.findViewById(R.id.btn_delete_bookmark).setTag(bookmark);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Bookmark bookmark = (Bookmark) v.getTag();
		if (v.getId() == R.id.btn_delete_bookmark) {
			// The row leaves the list before the fragment deletes the bookmark, so it disappears
			// at once.
			items.remove(bookmark);
			notifyDataSetChanged();
			fragment.deleteBookmark(bookmark);
		} else {
			fragment.onBookmarkSelected(bookmark);
		}
	}
}
