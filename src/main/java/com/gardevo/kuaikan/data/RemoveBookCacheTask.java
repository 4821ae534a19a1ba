package com.gardevo.kuaikan.data;

import com.gardevo.kuaikan.util2.CacheDirUtil;

import java.io.File;

final class RemoveBookCacheTask implements Runnable {

	private final String bookId;

	RemoveBookCacheTask(String bookId) {
		this.bookId = bookId;
	}

	@Override
	public final void run() {
		// Besides the chapter directory, the catalog file and the shelf file named by bookId live
		// elsewhere and are removed here as well.
		ChapterCache.getInstance().removeBookCache(bookId);
		File bookCatalog=ChapterCache.getInstance().getCatalogFile(bookId);
		if (bookCatalog.exists()) {
			bookCatalog.delete();
		}
		
		File shelfFile=new File(CacheDirUtil.getShelfCacheDir(),bookId);
		if (shelfFile.exists()) {
			shelfFile.delete();
		}
	}

}
