/*
 * Tests the download manager against a local ContentServer that serves 12 chapters for book 1003.
 * Each test resets the stores, drops the manager's singleton and initializes the manager with the
 * current application. It then starts a download and polls with waitFor until the last status
 * broadcast carries 3 or 9. Tests that expect a notification also wait for one to be posted.
 * Results are read back from the chapter files, the shelf progress, the broadcast extras and the
 * posted notifications. Some tests point http.proxyPort at a socket of their own to hold or break
 * the network.
 */
package com.gardevo.kuaikan.download;

import static com.gardevo.kuaikan.fragment.SearchFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.gardevo.kuaikan.ContentServerRule;
import com.gardevo.kuaikan.data.ChapterCache;
import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.model.ChapterItem;
import com.gardevo.kuaikan.util.download.StallingServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Downloads against the content server replacement: book 1003 has 12 chapters there.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	static final String BOOK = "1003";
	/**
	 * Action of the status broadcasts; lastStatus and finished read the status extra from the
	 * latest of these.
	 */
	static final String STATUS = "com.gardevo.kuaikan.action.UPDATE_DOWNLOAD_STATUS";

	@Rule
	public ContentServerRule server = new ContentServerRule();

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestData.reset();
		// DownloadManager is not in TestData.reset's list, so its singleton is cleared here.
		// initialize is then called with this test's application before any test calls
		// getInstance.
		Field f = DownloadManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		app = RuntimeEnvironment.getApplication();
		DownloadManager.initialize(app);
	}

	/** A new task for BOOK, as the manager makes one, from the given chapter. */
	private static DownloadTask task(int serialId) {
		DownloadTask task = new DownloadTask();
		task.resourceId = BOOK;
		task.title = "星海拾光";
		task.total = 12;
		task.maxCount = 100;
		task.serialId = serialId;
		task.status = 4;
		return task;
	}

	/** A shelf book of 12 chapters whose first cached chapters hold the text "old". */
	private static void shelfBook(int cached) throws Exception {
		CachedBook book = new CachedBook();
		book.resourceId = BOOK;
		book.resourceName = "星海拾光";
		book.serialNum = 12;
		BookShelfManager.getInstance().addBook(book);
		for (int id = 1; id <= cached; id++) {
			FileOutputStream out = new FileOutputStream(chapter(id));
			out.write("old".getBytes());
			out.close();
		}
		BookShelfManager.getInstance().setProgress(BOOK, cached, 0);
	}

	private static File chapter(int id) {
		return ChapterCache.getInstance().getChapterFile(BOOK, id);
	}

	private static String text(int id) throws Exception {
		return new String(Files.readAllBytes(chapter(id).toPath()), "utf-8");
	}

	/** The notifications posted so far. */
	public static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	/** The broadcasts of the action sent so far. */
	public static List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	private Intent lastStatus() {
		List<Intent> found = broadcasts(STATUS);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	private boolean finished() {
		Intent last = lastStatus();
		// With no broadcast yet the status reads as 0, which counts as not finished.
		int status = last == null ? 0 : last.getIntExtra("key.download.status", 0);
		return status == 3 || status == 9;
	}

	/** The finish or error notification comes right after the last status broadcast. */
	private boolean notified() {
		// The notification check comes after finished(), so that a run whose final broadcast has
		// not arrived is not taken as notified.
		return finished() && !notifications().isEmpty();
	}

	@Test
	public void downloadingAShelfBookCachesEveryChapterReportsProgressAndNotifies() throws Exception {
		shelfBook(0);
		DownloadManager.getInstance().downloadBook(BOOK);
		// waitFor is SearchFragmentTest's polling helper; the download runs off the test thread.
		waitFor(this::notified);

		for (int id = 1; id <= 12; id++) {
			assertTrue(text(id).contains("\"serialid\":" + id));
		}
		assertEquals(12, BookShelfManager.getInstance().getProgress(BOOK));
		Intent last = lastStatus();
		assertEquals(3, last.getIntExtra("key.download.status", 0));
		assertEquals(100, last.getIntExtra("key.download.progress", 0));
		assertEquals(BOOK, last.getStringExtra("resourceid"));
		List<Integer> statuses = new ArrayList<Integer>();
		for (Intent intent : broadcasts(STATUS)) {
			statuses.add(intent.getIntExtra("key.download.status", 0));
		}
		// Both 1 and 2 must appear among the broadcasts, not just the final 3; the full list is
		// printed if this fails.
		assertTrue(statuses.toString(), statuses.contains(1) && statuses.contains(2));

		Notification notification = notifications().get(0);
		assertEquals("星海拾光", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("离线下载完成", notification.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void updateFetchesOnlyTheNewChaptersAndDownloadAllFetchesAllAgain() throws Exception {
		shelfBook(8);
		DownloadManager.getInstance().downloadAll(false);
		waitFor(this::finished);

		// Chapter 8 still holding "old" shows the update skipped chapters already cached.
		assertEquals("old", text(8));
		assertTrue(text(9).contains("\"serialid\":9"));
		assertTrue(text(12).contains("\"serialid\":12"));
		assertEquals(12, BookShelfManager.getInstance().getProgress(BOOK));

		// Clears the first run's broadcasts, so finished() cannot see the first run's final 3 as
		// the end of the second run.
		shadowOf(app).clearBroadcastIntents();
		// With true, chapters 1 and 8 are written again, replacing "old".
		DownloadManager.getInstance().downloadAll(true);
		waitFor(this::finished);

		assertTrue(text(1).contains("\"serialid\":1"));
		assertTrue(text(8).contains("\"serialid\":8"));
	}

	/** A second download-all while the book is still on its first request leaves it to that download. */
	@Test
	public void downloadAllWhileTheBookDownloadsDoesNotStartItAgain() throws Exception {
		shelfBook(0);
		// A socket of the test's own becomes the proxy and never answers. The first request
		// therefore hangs, which keeps the book on its first request. try-with-resources closes
		// the socket on every path.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			// A 5 s accept timeout makes a missing first request fail the test instead of blocking
			// it.
			silent.setSoTimeout(5000);
			DownloadManager.getInstance().downloadAll(false);
			Socket first = silent.accept();
			DownloadManager.getInstance().downloadAll(false);
			// A 500 ms window for a second connection; reaching the timeout means no duplicate
			// request was made.
			silent.setSoTimeout(500);
			try {
				silent.accept().close();
				fail("the book was started again");
			} catch (SocketTimeoutException expected) {
			}
			// Closing the first connection ends the request the download thread is blocked on.
			first.close();
		}
	}

	/** The catalog file keeps a chapter without a name as null; the download reads up to it and goes on. */
	@Test
	public void aCatalogFileWithAChapterWithoutANameStillLetsTheUpdateFinish() throws Exception {
		shelfBook(8);
		ArrayList<ChapterItem> catalog = new ArrayList<ChapterItem>();
		// A one-row catalog whose chapter has a null name is written before the update, so the
		// download has to read it back.
		catalog.add(new ChapterItem(1, null, 1));
		ChapterItem.writeChaptersToFile(ChapterCache.getInstance().getCatalogFile(BOOK), catalog);

		DownloadManager.getInstance().downloadAll(false);
		waitFor(this::finished);

		assertEquals(3, lastStatus().getIntExtra("key.download.status", 0));
		assertTrue(text(12).contains("\"serialid\":12"));
	}

	/** The server answers the catalog of a book it doesn't know with a non-zero ret before its rows. */
	@Test
	public void updatingABookTheServerDoesNotKnowPostsTheError() throws Exception {
		CachedBook book = new CachedBook();
		book.resourceId = "1099";
		book.resourceName = "无此书";
		book.serialNum = 12;
		BookShelfManager.getInstance().addBook(book);
		// Book 1099 is shelved with progress 8 of 12, so the update asks the server for the
		// catalog of an id it doesn't serve.
		BookShelfManager.getInstance().setProgress("1099", 8, 0);

		DownloadManager.getInstance().downloadAll(false);
		waitFor(this::notified);

		assertEquals(9, lastStatus().getIntExtra("key.download.status", 0));
	}

	/** A chapter whose file can't be written ends the download in its error, counted to the one before. */
	@Test
	public void aChapterThatCannotBeWrittenEndsTheDownloadInItsError() throws Exception {
		shelfBook(0);
		// a folder that holds a file stands where chapter 5 is written
		chapter(5).mkdirs();
		// Putting a file inside keeps the directory non-empty, so File.delete on it would fail,
		// and opening it for writing fails because it is a directory.
		new File(chapter(5), "x").createNewFile();

		DownloadManager.getInstance().downloadBook(BOOK);
		waitFor(this::notified);

		assertEquals(9, lastStatus().getIntExtra("key.download.status", 0));
		// Progress 4 means chapters 1 to 4 were written before chapter 5 failed.
		assertEquals(4, BookShelfManager.getInstance().getProgress(BOOK));
	}

	/**
	 * The stalling server answers 404 to all but .apk files: more refusals than the client has
	 * connections per host still each end in their error.
	 */
	@Test
	public void everyDownloadTheServerRefusesEndsInItsError() throws Exception {
		DownloadTask task = task(1);
		StallingServer refusing = new StallingServer();
		try {
			// The same task is added 11 times, and each round waits until exactly i status-9
			// broadcasts exist, so every refusal must produce its own error broadcast.
			for (int i = 1; i <= 11; i++) {
				final int errors = i;
				DownloadManager.getInstance().addTask(task);
				waitFor(() -> broadcasts(STATUS).stream()
						.filter(intent -> intent.getIntExtra("key.download.status", 0) == 9).count() == errors);
			}
		} finally {
			// The server is stopped even when a wait fails.
			refusing.stop();
		}
	}

	@Test
	public void aDownloadThatFailsOnTheNetworkPostsTheErrorNotification() throws Exception {
		shelfBook(0);
		// The port is bound and then released, so nothing listens there and a proxy connection to
		// it is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));

		DownloadManager.getInstance().downloadBook(BOOK);
		waitFor(this::notified);

		assertEquals(9, lastStatus().getIntExtra("key.download.status", 0));
		assertEquals("离线下载失败，请稍后重试",
				notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void aSilentDownloadSendsOnlyItsFinishAndPostsNoNotification() throws Exception {
		shelfBook(8);
		// The task starts at chapter 9 of a book with 8 cached chapters and has notifications off.
		// Exactly one broadcast is expected, carrying 3, with no progress updates along the way
		// and no notification.
		DownloadTask task = task(9);
		task.notifyEnabled = false;
		DownloadManager.getInstance().addTask(task);
		waitFor(this::finished);

		assertEquals(1, broadcasts(STATUS).size());
		assertEquals(3, lastStatus().getIntExtra("key.download.status", 0));
		assertTrue(text(12).contains("\"serialid\":12"));
		assertTrue(notifications().isEmpty());
	}
}
