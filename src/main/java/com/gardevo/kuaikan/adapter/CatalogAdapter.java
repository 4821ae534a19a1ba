/*
 * List adapter for the chapter catalog that colours each chapter name by its state, with the
 * chapter given at construction as the current one. getChapters exposes the backing list, and
 * getChapter casts getItem back to ChapterItem.
 */
package com.gardevo.kuaikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.model.ChapterItem;

import java.util.ArrayList;

/**
 * 章节目录列表：当前阅读的章节和已缓存的章节用不同颜色标出
 */
public final class CatalogAdapter extends BaseListAdapter<ChapterItem> {

	private final int currentSerialId;

	public CatalogAdapter(Context context, int currentSerialId) {
		super(context);
		this.currentSerialId = currentSerialId;
	}

	/**
	 * Replaces the list rather than appending to it.
	 */
	public final void setChapters(ArrayList<ChapterItem> chapters) {
		clearItems();
		addItems(chapters);
	}

	/**
	 * 返回列表本身，调用者可就地排序后通知刷新
	 */
	public final ArrayList<ChapterItem> getChapters() {
		return items;
	}

	public final ChapterItem getChapter(int position) {
		return (ChapterItem) getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_catalog_item, parent, false);
		}
		ChapterItem chapter = items.get(position);
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_chapter_name);
		nameView.setText(chapter.serialName);
		int color = R.color.catalog_chapter_normal;
		// The current chapter wins over the cached colour, and any non-zero cacheState counts as
		// cached: with 7 as the current chapter, chapter 7 gets the current colour even if it is
		// cached.
		if (chapter.serialId == currentSerialId) {
			color = R.color.catalog_chapter_current;
		} else if (chapter.cacheState != 0) {
			color = R.color.catalog_chapter_cached;
		}
		nameView.setTextColor(convertView.getResources().getColor(color));
		return convertView;
	}
}
