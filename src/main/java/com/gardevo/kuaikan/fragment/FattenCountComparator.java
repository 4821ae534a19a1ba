/*
 * Raw Comparator for sorting shelf books by fatten chapter count, largest first.
 */
package com.gardevo.kuaikan.fragment;

import com.gardevo.kuaikan.model.CachedBook;

import java.util.Comparator;

/**
 * Orders books by fattenChapterCount, highest first. For counts 5 and 3, compare returns -1, so
 * the book with 5 goes first.
 */
final class FattenCountComparator implements Comparator {

    final BookShelfManager repository;

    FattenCountComparator(BookShelfManager manager) {
        repository = manager;
    }

    // 按养肥章节数降序
    @Override
    public final int compare(Object obj1, Object obj2) {
    	// Because the type is raw, any element that is not a CachedBook throws ClassCastException
    	// here.
    	CachedBook r1 = (CachedBook) obj1;
    	CachedBook r2 = (CachedBook) obj2;
 
        // Equal counts return 0, so those books keep their relative order in a stable sort.
        return r1.fattenChapterCount < r2.fattenChapterCount
            ? 1 : (r1.fattenChapterCount == r2.fattenChapterCount ? 0 : -1);
    }
}
