/*
 * Opens ReadActivity on book 1001 from a clean state, so the catalog, source and recommend tests
 * all start from the same reader.
 */
package com.gardevo.kuaikan.fragment.catalog;

import static com.gardevo.kuaikan.fragment.SearchFragmentTest.waitFor;

import android.content.Intent;

import com.gardevo.kuaikan.ReadActivity;
import com.gardevo.kuaikan.data.ChapterCache;
import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.gardevo.kuaikan.model.CachedBook;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The reader opened on book 1001 of the content replacement (8 chapters, 2 sources), put on the shelf first.
 */
final class ReaderSupport {

	/**
	 * The test data is reset first, then the book is added to the shelf before the activity
	 * starts, so the reader finds it there. The method returns only once chapter 1 is cached, and
	 * it hands back the controller so callers can pause and resume the reader.
	 */
	static ActivityController<ReadActivity> openReader() throws Exception {
		TestData.reset();
		CachedBook book = new CachedBook();
		book.resourceId = "1001";
		book.resourceName = "青石镇夜话";
		book.author = "沈墨白";
		book.serialNum = 8;
		book.lastSerialId = 8;
		book.summary = "简介";
		BookShelfManager.getInstance().addBook(book);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class);
		intent.putExtra("resourceid", "1001");
		ActivityController<ReadActivity> controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
		waitFor(() -> ChapterCache.getInstance().getChapterFile("1001", 1).exists());
		return controller;
	}
}
