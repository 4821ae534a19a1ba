package com.gardevo.kuaikan.fragment.catalog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gardevo.kuaikan.ReadActivity;
import com.gardevo.kuaikan.data.ChapterCache;
import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.gardevo.kuaikan.model.CachedBook;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The reader opened on book 1001 of the content replacement (8 chapters, 2 sources), put on the shelf first.
 */
final class ReaderSupport {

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

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Points the device proxy at a port nobody listens on; returns the port to restore. */
	static String networkDown() throws Exception {
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		return port;
	}
}
