package com.gardevo.kuaikan.data;

import com.gardevo.kuaikan.util2.CacheDirUtil;

import java.io.File;

final class RemoveBookCacheTask implements Runnable {

	private final String bookId;

	RemoveBookCacheTask(String str) {
		this.bookId = str;
	}

	@Override
	public final void run() {
		// Besides the chapter directory, the catalog file and the shelf cover named by bookId live
		// elsewhere and are removed here as well.
		ChapterCache.getInstance().removeBookCache(bookId);
		File bookCatalog=ChapterCache.getInstance().getCatalogFile(bookId);
		if (bookCatalog.exists()) {
			bookCatalog.delete();
		}
		
		File bookcover=new File(CacheDirUtil.getShelfCacheDir(),bookId);
		if (bookcover.exists()) {
			bookcover.delete();
		}
	}

}
