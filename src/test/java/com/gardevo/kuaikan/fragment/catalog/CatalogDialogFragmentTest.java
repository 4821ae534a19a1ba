/*
 * Tests the reader's catalog dialog on book 1001, opened through ReaderSupport.openReader(). The
 * helpers open the dialog by clicking its button and looking it up by the tag "catalog", wait
 * until all 8 chapters are listed, and read the shelf's read position for the book. The tests
 * cover the chapter order and how it is stored, closing the dialog with back, jumping to a chapter
 * or bookmark and deleting a bookmark, and the error view with its retry when the network is down.
 */
package com.gardevo.kuaikan.fragment.catalog;

import static com.gardevo.kuaikan.ContentServerRule.networkDown;
import static com.gardevo.kuaikan.fragment.catalog.ReaderSupport.openReader;
import static com.gardevo.kuaikan.fragment.SearchFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevo.kuaikan.ContentServerRule;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.ReadActivity;
import com.gardevo.kuaikan.adapter.CatalogAdapter;
import com.gardevo.kuaikan.data.BookmarkTable;
import com.gardevo.kuaikan.data.ChapterCache;
import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.gardevo.kuaikan.settings.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The reader's catalog button: the chapter list and the bookmark list of the open book.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogDialogFragmentTest {
	@Rule
	public ContentServerRule server = new ContentServerRule();

	/**
	 * Idling lets the fragment transaction commit before the lookup. If the dialog was never
	 * added, the lookup returns null and the getView() call throws.
	 */
	static View openCatalog(ReadActivity reader) {
		reader.findViewById(R.id.btn_show_catalog).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return reader.getSupportFragmentManager().findFragmentByTag("catalog").getView();
	}

	/**
	 * Polls until the list holds all 8 chapters of book 1001, so callers never see a half-loaded
	 * adapter.
	 */
	static CatalogAdapter loadedCatalog(View dialog) throws Exception {
		ListView list = (ListView) dialog.findViewById(R.id.listview_book);
		waitFor(() -> list.getAdapter().getCount() == 8);
		return (CatalogAdapter) list.getAdapter();
	}

	/**
	 * The serial id of the chapter the shelf entry for book 1001 records as being read.
	 */
	static int readChapter() {
		return BookShelfManager.getInstance().getBookById("1001").readStatus.serialId;
	}

	@Test
	public void catalogListsChaptersKeepsTheOrderAndOpensTheTappedChapter() throws Exception {
		ReadActivity reader = openReader().get();

		View dialog = openCatalog(reader);
		CatalogAdapter adapter = loadedCatalog(dialog);
		// By default the newest chapter comes first, so position 0 holds chapter 8.
		assertEquals(8, adapter.getChapter(0).serialId);
		dialog.findViewById(R.id.btn_catalog_order).performClick();
		// After the order button is pressed, chapters run 1 to 8.
		assertEquals(1, adapter.getChapter(0).serialId);
		assertEquals(8, adapter.getChapter(7).serialId);
		// the back key closes the catalog, not the reader
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both the down and the up event are sent, as a real key press would send them.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(reader.getSupportFragmentManager().findFragmentByTag("catalog"));
		assertFalse(reader.isFinishing());

		dialog = openCatalog(reader);
		adapter = loadedCatalog(dialog);
		// Reopening keeps the ascending order, because the choice was stored under
		// "book_catalog_sort". The lookup's default "desc" applies only when nothing is stored.
		assertEquals(1, adapter.getChapter(0).serialId);
		// The button label names the order it would switch to, not the one shown.
		assertEquals("倒序", ((Button) dialog.findViewById(R.id.btn_catalog_order)).getText().toString());
		assertEquals("asc", PreferenceManager.getInstance().getString("book_catalog_sort", "desc"));

		((ListView) dialog.findViewById(R.id.listview_book)).performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, readChapter());
		assertNull(reader.getSupportFragmentManager().findFragmentByTag("catalog"));
	}

	@Test
	public void bookmarkAddedInTheReaderIsListedReopenedAndDeleted() throws Exception {
		ActivityController<ReadActivity> controller = openReader();
		ReadActivity reader = controller.get();
		// The bookmark is set on chapter 1, where the reader opens; the jump to chapter 3 then
		// moves away from it.
		reader.findViewById(R.id.add_bookmark).performClick();
		reader.onChapterSelected(3, "第三章");
		assertEquals(3, readChapter());

		View dialog = openCatalog(reader);
		dialog.findViewById(R.id.btn_tab_bookmark).performClick();
		ListView list = (ListView) dialog.findViewById(R.id.listview_bookmark);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// The bookmark row shows the name of chapter 1, taken from the chapter cache.
		assertEquals(ChapterCache.getInstance().loadChapter("1001", 1).serialName,
				((TextView) row.findViewById(R.id.tv_bookmark_chapter)).getText().toString());
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(reader.getSupportFragmentManager().findFragmentByTag("catalog"));
		// The read position is checked after pause(); resume() brings the reader back so the
		// catalog can be opened again.
		controller.pause();
		assertEquals(1, readChapter());
		controller.resume();

		dialog = openCatalog(reader);
		ListView bookmarks = (ListView) dialog.findViewById(R.id.listview_bookmark);
		waitFor(() -> bookmarks.getAdapter().getCount() == 1);
		bookmarks.getAdapter().getView(0, null, bookmarks).findViewById(R.id.btn_delete_bookmark).performClick();
		// Deleting updates the adapter at once with no wait, shows the empty view and removes the
		// row from the bookmark table.
		assertEquals(0, bookmarks.getAdapter().getCount());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.empty).getVisibility());
		assertTrue(BookmarkTable.findBookmarks("1001").isEmpty());
	}

	@Test
	public void withoutNetworkTheCatalogShowsItsErrorAndRetryLoads() throws Exception {
		ReadActivity reader = openReader().get();
		// The cached catalog file is deleted, so the dialog has to fetch the catalog and meets the
		// network failure.
		ChapterCache.getInstance().getCatalogFile("1001").delete();
		// networkDown() returns a port that the test later puts back as http.proxyPort, which lets
		// the retry reach the server.
		String port = networkDown();

		View dialog = openCatalog(reader);
		View retry = dialog.findViewById(R.id.btn_load_error_tips);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);

		System.setProperty("http.proxyPort", port);
		retry.performClick();
		loadedCatalog(dialog);
		assertEquals(View.GONE, dialog.findViewById(R.id.layout_load_error_tips).getVisibility());
	}
}
