/*
 * Comparator for ascending chapter order by serialId: for 3 and 7 it returns -4, so chapter 3
 * comes first.
 */
package com.gardevo.kuaikan.fragment.catalog;

import com.gardevo.kuaikan.model.ChapterItem;

import java.util.Comparator;

/**
 * 章节正序：序号小的在前（目录切换到"asc"时使用）
 */
final class ChapterAscComparator implements Comparator<ChapterItem> {

	final CatalogListFragment fragment;

	ChapterAscComparator(CatalogListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final int compare(ChapterItem lhs, ChapterItem rhs) {
		return lhs.serialId - rhs.serialId;
	}
}
