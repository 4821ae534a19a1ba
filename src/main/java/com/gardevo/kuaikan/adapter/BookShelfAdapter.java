/*
 * List adapter for the bookshelf, one row per CachedBook, drawing the name, latest chapter, a
 * new-chapter mark, read progress and a download state. Download percentages arrive through
 * updateDownloadProgress into a map keyed by resourceId and stay until refreshDownloadStatus
 * clears them all. Clicks, long clicks and the more button go to listeners that can be set at any
 * time, since each handler reads its field only when the event happens.
 */
package com.gardevo.kuaikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.model.CachedBook;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 书架列表：每行一本书（书名、最新章节、新章节标记、阅读进度、下载进度）。
 * 点击一行回调BookClickListener，长按回调BookLongClickListener，更多按钮回调BookMoreClickListener。
 */
public final class BookShelfAdapter extends BaseListAdapter<CachedBook> {

	public interface BookClickListener {
		void onBookClick(CachedBook book);
	}

	public interface BookLongClickListener {
		void onBookLongClick(CachedBook book);
	}

	public interface BookMoreClickListener {
		void onBookMoreClick(CachedBook book);
	}

	private final Context context;
	private BookClickListener clickListener = null;
	private BookLongClickListener longClickListener = null;
	private BookMoreClickListener moreClickListener = null;
	// 正在下载的图书：resourceId -> 下载百分比
	private final HashMap<String, Integer> downloadProgress = new HashMap<String, Integer>();

	public BookShelfAdapter(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * null清空列表
	 */
	public final void setBooks(ArrayList<CachedBook> books) {
		// Replaces the list rather than appending to it.
		clearItems();
		if (books != null) {
			addItems(books);
		}
	}

	public final void setBookClickListener(BookClickListener listener) {
		this.clickListener = listener;
	}

	public final void setBookLongClickListener(BookLongClickListener listener) {
		this.longClickListener = listener;
	}

	public final void setBookMoreClickListener(BookMoreClickListener listener) {
		this.moreClickListener = listener;
	}

	public final void updateDownloadProgress(String resourceId, int chapterId, int percent) {
		// A null resourceId is ignored; a repeated id overwrites its earlier percentage, and each
		// update redraws the whole list.
		if (resourceId != null) {
			downloadProgress.put(resourceId, percent);
			notifyDataSetChanged();
		}
	}

	public final void refreshDownloadStatus() {
		downloadProgress.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_bookshelf, parent, false);
		}
		final CachedBook book = items.get(position);

		((TextView) convertView.findViewById(R.id.tv_book_name)).setText(book.resourceName);
		((TextView) convertView.findViewById(R.id.tv_latest_chapter)).setText(
				context.getString(R.string.bookshelf_latest_chapter, book.lastSerialName));
		// 最新章节尚未看过时显示“新”
		convertView.findViewById(R.id.tv_new_mark).setVisibility(
				book.lastSerialNum < book.lastSerialId ? View.VISIBLE : View.GONE);

		TextView readView = (TextView) convertView.findViewById(R.id.tv_read_progress);
		// Progress shows only once a read position with a positive serialId exists: serialId 3
		// with serialNum 20 gives the text with 3 and 20. Otherwise the not-read text shows.
		if (book.readStatus != null && book.readStatus.serialId > 0) {
			readView.setText(context.getString(R.string.bookshelf_read_progress,
					book.readStatus.serialId, book.serialNum));
		} else {
			readView.setText(R.string.bookshelf_not_read);
		}

		TextView downloadView = (TextView) convertView.findViewById(R.id.tv_download_progress);
		Integer percent = downloadProgress.get(book.resourceId);
		// A live percentage wins over the finished state. A book counts as downloaded when it has
		// chapters and its last cached chapter id reaches serialNum, as with 20 of 20, while
		// serialNum 0 always hides the label.
		if (percent != null) {
			downloadView.setText(context.getString(R.string.bookshelf_downloading, percent));
			downloadView.setVisibility(View.VISIBLE);
		} else if (book.serialNum > 0 && book.cacheLastChapterId >= book.serialNum) {
			downloadView.setText(R.string.bookshelf_downloaded);
			downloadView.setVisibility(View.VISIBLE);
		} else {
			downloadView.setVisibility(View.GONE);
		}

		// Recycled rows are bound again on every call, and each listener captures this position's
		// book, so a reused view never acts on the book it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onBookClick(book);
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (longClickListener != null) {
					longClickListener.onBookLongClick(book);
				}
				// Returning true consumes the long press even with no listener set, so no click
				// follows it.
				return true;
			}
		});
		convertView.findViewById(R.id.btn_book_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreClickListener != null) {
					moreClickListener.onBookMoreClick(book);
				}
			}
		});
		return convertView;
	}
}
