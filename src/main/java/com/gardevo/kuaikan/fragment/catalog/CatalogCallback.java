/*
 * Bridges CatalogFetcher results to CatalogListFragment's handler, so the fragment handles them on
 * the handler's thread.
 */
package com.gardevo.kuaikan.fragment.catalog;

import com.gardevo.kuaikan.download.CatalogFetcher;
import com.gardevo.kuaikan.model.ChapterItem;

import java.util.ArrayList;

/**
 * 目录获取结果回调：在下载线程中被调用，把结果发给目录页的Handler（what 0 为章节列表，其他为错误）
 */
final class CatalogCallback implements CatalogFetcher.CatalogCallback {

	final CatalogListFragment fragment;

	CatalogCallback(CatalogListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onCatalogLoaded(ArrayList<ChapterItem> chapters) {
		fragment.handler.obtainMessage(0, chapters).sendToTarget();
	}

	@Override
	public final void onCatalogError(ArrayList<ChapterItem> chapters) {
		// The chapter list passed on error is dropped; the handler gets only what 1 and an empty
		// string.
		fragment.handler.obtainMessage(1, "").sendToTarget();
	}
}
