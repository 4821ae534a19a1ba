/*
 * Tests the shelf update service with book 1003 shelved at 10 chapters while the server has 12.
 * Each test fixes the local hour by changing the JVM's default time zone, starts the service the
 * way the shelf does, and waits for the UPDATE_BOOKSHELF broadcast. It then checks the stored
 * chapter count, the broadcast extras and the notifications. The night test instead checks that
 * nothing changes. `tearDown` restores the zone, since `hourNow` changes it for the whole JVM.
 */
package com.gardevo.kuaikan;

import static com.gardevo.kuaikan.download.DownloadManagerTest.broadcasts;
import static com.gardevo.kuaikan.download.DownloadManagerTest.notifications;
import static com.gardevo.kuaikan.fragment.SearchFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.gardevo.kuaikan.data.BookShelfTable;
import com.gardevo.kuaikan.data.ChapterCache;
import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.download.DownloadManager;
import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.settings.PreferenceManager;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The update service against the content server replacement, where book 1003 has 12 chapters.
 */
@RunWith(RobolectricTestRunner.class)
public class BookUpdateServiceTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		TestData.reset();
		TestData.rebuild(DownloadManager.class);
		DownloadManager.initialize(app);
		CachedBook book = new CachedBook();
		book.resourceId = "1003";
		book.resourceName = "星海拾光";
		book.serialNum = 10;
		book.lastSerialId = 2;
		// Shelving at 10 chapters leaves two new ones on the server, which is where the ticker's
		// count of 2 comes from.
		BookShelfManager.getInstance().addBook(book);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Sets the time zone in which the clock now reads the given hour (or one past it). */
	private static void hourNow(int hour) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis(System.currentTimeMillis());
		// Worked example: UTC 22 and target 12 give -10, so "GMT-10:00". UTC 20 and target 2 give
		// -18, which is below -12, so 24 is added: +6. The result always falls in -12..+14.
		int offset = hour - utc.get(Calendar.HOUR_OF_DAY);
		if (offset > 14) {
			offset -= 24;
		} else if (offset < -12) {
			offset += 24;
		}
		// %+03d always writes a sign and two digits: 6 becomes "GMT+06:00" and -10 becomes
		// "GMT-10:00".
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	/** Starts the service the way the shelf does. */
	private BookUpdateService startFromShelf() {
		BookUpdateService.start(app, 3);
		// `start` only sends an intent, which Robolectric records, so the service is then built
		// and started from that intent by hand.
		Intent started = shadowOf(app).getNextStartedService();
		BookUpdateService service = Robolectric.buildService(BookUpdateService.class, started).create()
				.startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	/** Runs the main looper until the shelf update is broadcast (background requests included). */
	private Intent awaitShelfUpdate() throws Exception {
		// `waitFor` keeps running the looper, so background requests can finish and broadcast.
		waitFor(() -> !broadcasts("com.gardevo.kuaikan.action.UPDATE_BOOKSHELF").isEmpty());
		return broadcasts("com.gardevo.kuaikan.action.UPDATE_BOOKSHELF").get(0);
	}

	private int storedChapters() {
		for (CachedBook book : BookShelfTable.getInstance().getAllBooks()) {
			if ("1003".equals(book.resourceId)) {
				// Reads `BookShelfTable` rather than the shelf manager, so the count is what was
				// stored. It is 0 when book 1003 is missing.
				return book.serialNum;
			}
		}
		return 0;
	}

	@Test
	public void aBookWithMoreChaptersOnTheServerIsStoredBroadcastAndNotified() throws Exception {
		hourNow(12);
		startFromShelf();
		Intent update = awaitShelfUpdate();

		assertEquals(12, storedChapters());
		assertEquals("1003", update.getStringExtra("resourceid"));
		assertEquals(12, update.getIntExtra("serialnum", 0));
		Notification notification = notifications().get(0);
		assertEquals("星海拾光", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("最新章节：第十二章 新的航线", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("星海拾光 更新了2章", notification.tickerText.toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void withUpdateNotificationsOffTheShelfIsUpdatedWithoutANotification() throws Exception {
		hourNow(12);
		PreferenceManager.getInstance().putBoolean("enable_update_notify", false);
		startFromShelf();

		awaitShelfUpdate();
		assertEquals(12, storedChapters());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void aFatteningBookThatReachedItsCountNotifiesTheFattenArea() throws Exception {
		hourNow(12);
		// Fattening is started before the service runs, so this update counts toward the fatten
		// area.
		BookShelfManager.getInstance().startFattening("1003");
		startFromShelf();
		awaitShelfUpdate();

		// Book 1003 is the only shelved book, so the first row is the one checked.
		CachedBook stored = BookShelfTable.getInstance().getAllBooks().get(0);
		assertEquals(10, stored.fattenChapterCount);
		assertFalse(broadcasts("com.sun.zbook.action.UPDATE_FATTEN_AREA").isEmpty());
		Notification notification = notifications().get(0);
		assertEquals("已经养肥了10章，赶快去宰杀吧！", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(FattenActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void anAutoCacheBookGetsItsNewChaptersDownloadedSilently() throws Exception {
		hourNow(12);
		BookShelfManager.getInstance().setProgress("1003", 10, 4);
		startFromShelf();
		awaitShelfUpdate();
		// Waits until the progress reads 12 and then checks that chapters 11 and 12 are cached.
		// The download posts no notification of its own, so only the update notification is
		// counted.
		waitFor(() -> BookShelfManager.getInstance().getProgress("1003") == 12);


		assertTrue(ChapterCache.getInstance().getChapterFile("1003", 11).length() > 0);
		assertTrue(ChapterCache.getInstance().getChapterFile("1003", 12).length() > 0);
		assertEquals(1, notifications().size());
	}

	@Test
	public void atNightNothingIsAskedOrPosted() throws Exception {
		hourNow(2);
		BookUpdateService service = startFromShelf();

		// At hour 2 the service never sets `pendingUpdates`, and the stored count stays at 10.
		assertNull(service.pendingUpdates);
		assertEquals(10, storedChapters());
		assertTrue(notifications().isEmpty());
	}
}
