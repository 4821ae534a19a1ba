/*
 * Holds a book id, a chapter number and a callback for one catalog request; CatalogDownloader
 * passes its task's serialId as count, so totalCount holds the start chapter, not the book's
 * total.
 */
package com.gardevo.kuaikan.download;

import com.gardevo.kuaikan.model.ChapterItem;

import java.util.ArrayList;

public final class CatalogFetcher {
	public interface CatalogCallback{
		public void onCatalogLoaded(ArrayList<ChapterItem> chapters);
		public void onCatalogError(ArrayList<ChapterItem> chapters);
	}
	
	public String resourceId;
	public int totalCount;
	public CatalogCallback callback;
	
	public CatalogFetcher(String bookId, int count, CatalogCallback callback){
		this.resourceId = bookId;
		totalCount = count;
		this.callback = callback;
	}
	
}
