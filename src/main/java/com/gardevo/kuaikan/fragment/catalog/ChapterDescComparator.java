/*
 * Comparator for descending chapter order by serialId: for 3 and 7 it returns 4, so chapter 7
 * comes first.
 */
package com.gardevo.kuaikan.fragment.catalog;

import com.gardevo.kuaikan.model.ChapterItem;

import java.util.Comparator;

/**
 * 章节倒序：序号大的在前（目录切换到"desc"时使用）
 */
final class ChapterDescComparator implements Comparator<ChapterItem> {

	final CatalogListFragment fragment;

	ChapterDescComparator(CatalogListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final int compare(ChapterItem lhs, ChapterItem rhs) {
		return rhs.serialId - lhs.serialId;
	}
}
