package com.gardevo.kuaikan.adapter;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.fragment.catalog.BookmarkFragment;
import com.gardevo.kuaikan.model.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签列表：点击一行打开书签位置，点击删除按钮删除书签
 */
public final class BookmarkAdapter extends BaseAdapter implements View.OnClickListener {

	private final BookmarkFragment fragment;
	private final LayoutInflater inflater;
	private final List<Bookmark> bookmarks = new ArrayList<Bookmark>();

	public BookmarkAdapter(BookmarkFragment fragment, LayoutInflater inflater) {
		this.fragment = fragment;
		this.inflater = inflater;
	}

	public final void setBookmarks(List<Bookmark> list) {
		bookmarks.clear();
		if (list != null) {
			bookmarks.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return bookmarks.size();
	}

	@Override
	public Object getItem(int position) {
		return bookmarks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_bookmark_item, parent, false);
			convertView.setOnClickListener(this);
			convertView.findViewById(R.id.btn_delete_bookmark).setOnClickListener(this);
		}
		Bookmark bookmark = bookmarks.get(position);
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
			bookmarks.remove(bookmark);
			notifyDataSetChanged();
			fragment.saveBookmark(bookmark);
		} else {
			fragment.onBookmarkSelected(bookmark);
		}
	}
}
