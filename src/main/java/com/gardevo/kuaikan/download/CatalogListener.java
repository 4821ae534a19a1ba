/*
 * Continues a CatalogDownloader after its catalog fetch: an error is reported through the task's
 * listener with the owner's current progress, and a loaded catalog resumes the page download.
 */
package com.gardevo.kuaikan.download;

import com.gardevo.kuaikan.model.ChapterItem;

import java.util.ArrayList;

final class CatalogListener
	implements CatalogFetcher.CatalogCallback
{
	final CatalogDownloader owner;

	CatalogListener(CatalogDownloader downloader) {
		super();
		owner = downloader;
	}

	/** Set by an error, so the partial catalog reported after it starts no download. */
	private boolean failed = false;

	public final void onCatalogError(ArrayList<ChapterItem> catalogList)
	{
		failed = true;
		if(owner.task.listener != null)
			owner.task.listener.onError(owner.task, owner.downloadedCount, "目录获取错误");
	}

	public final void onCatalogLoaded(ArrayList<ChapterItem> catalogList)
	{
		if(failed) return;
		// A null or empty list keeps the owner's existing catalog; any Exception or Error thrown
		// by the download is swallowed.
		if(catalogList != null && !catalogList.isEmpty()) {
			owner.chapters = catalogList;
		}
		try {
			owner.downloadChapters(true);
		} catch (Exception e) {
		} catch (Error e) {
		}
	}
}
