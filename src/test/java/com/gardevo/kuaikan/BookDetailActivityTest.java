/*
 * Exercises the detail screen of book 1001 against the local ContentServer: showing the book and
 * its recommendations, two detail screens stacked, adding to and removing from the shelf, starting
 * the reader, offline download, sharing, and recovery after the network fails. The static helpers
 * `setNetwork`, `text` and `open` are shared with other tests. `openLoaded` waits until the author
 * text is non-empty, which marks the detail answer as bound to the views. Every test starts from
 * reset data, a rebuilt `DownloadManager` and an active wifi connection.
 */
package com.gardevo.kuaikan;

import static com.gardevo.kuaikan.ContentServerRule.networkDown;
import static com.gardevo.kuaikan.fragment.BookCityFragmentTest.rows;
import static com.gardevo.kuaikan.fragment.SearchFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevo.kuaikan.data.ChapterCache;
import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.download.DownloadManager;
import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.umeng.socialize.controller.UMSocialService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The detail of book 1001 of the content replacement (沈墨白, 悬疑, finished, 8 chapters), not on the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {
	@Rule
	public ContentServerRule server = new ContentServerRule();

	@Before
	public void setUp() throws Exception {
		TestData.reset();
		TestData.rebuild(DownloadManager.class);
		// Wifi is the default; the offline download test switches to mobile afterwards so that the
		// confirmation dialog appears.
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's shadow makes a connected network of the given type, such as TYPE_WIFI or
		// TYPE_MOBILE, the active one that the app reads.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static BookDetailActivity open(String id, String name) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
		intent.putExtra("resourceid", id);
		intent.putExtra("resourcename", name);
		BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		// Idling runs only the tasks already posted to the main looper; requests still in flight
		// in the background are why `openLoaded` waits further.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static BookDetailActivity openLoaded() throws Exception {
		BookDetailActivity activity = open("1001", "青石镇夜话");
		// The author view is empty until the detail arrives (the offline test asserts ""), so any
		// text there means the load finished.
		waitFor(() -> text(activity, R.id.tv_book_author).length() > 0);
		return activity;
	}

	@Test
	public void showsTheBookAndItsRecommendations() throws Exception {
		BookDetailActivity activity = openLoaded();

		assertEquals("青石镇夜话", text(activity, R.id.tv_top_title));
		assertEquals("沈墨白的作品", text(activity, R.id.tv_book_author));
		assertEquals("悬疑", text(activity, R.id.book_classify));
		assertEquals("已完结", text(activity, R.id.book_status));
		assertTrue(text(activity, R.id.book_update_time).length() > 0);
		assertEquals("共 8 章", text(activity, R.id.book_chapter_num));
		assertTrue(text(activity, R.id.book_last_chapter).length() > 0);
		assertTrue(text(activity, R.id.book_desc).contains("账房先生陈砚"));
		assertEquals(View.GONE, activity.findViewById(R.id.layout_load_error_tips).getVisibility());
		assertFalse(BookShelfManager.getInstance().containsBook("1001"));

		// The recommendations live on the pager's second page. A fragment pager tags its pages
		// "android:switcher:<pager id>:<position>", so position 1 is found by that tag.
		ListView recommend = (ListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.bookdetail_pager + ":1").getView()
				.findViewById(R.id.lv_book_list);
		waitFor(() -> rows(recommend).contains("星海拾光|"));
		// The book is never listed among its own recommendations.
		assertFalse(rows(recommend).contains("青石镇夜话|"));
	}

	@Test
	public void aRecommendedBookOpensItsOwnDetailAndTheFirstKeepsItsOwn() throws Exception {
		ActivityController<BookDetailActivity> first = Robolectric.buildActivity(BookDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
						.putExtra("resourceid", "1001").putExtra("resourcename", "青石镇夜话")).setup();
		waitFor(() -> text(first.get(), R.id.tv_book_author).length() > 0);
		ListView recommend = (ListView) first.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.bookdetail_pager + ":1").getView()
				.findViewById(R.id.lv_book_list);
		waitFor(() -> rows(recommend).startsWith("星海拾光|"));
		// The click on the first row opens book 1003, as the later shelf checks show. The first
		// screen is then paused, as it would be when another activity starts over it.
		recommend.performItemClick(null, 0, 0);
		first.pause();

		ActivityController<BookDetailActivity> second = Robolectric.buildActivity(BookDetailActivity.class,
				shadowOf(first.get()).getNextStartedActivity()).setup();
		waitFor(() -> text(second.get(), R.id.book_classify).length() > 0);
		assertEquals("科幻", text(second.get(), R.id.book_classify));
		assertEquals("共 12 章", text(second.get(), R.id.book_chapter_num));
		second.get().findViewById(R.id.btn_addshelf).performClick();
		assertTrue(BookShelfManager.getInstance().containsBook("1003"));
		// Shelving from the second screen adds only its own book.
		assertFalse(BookShelfManager.getInstance().containsBook("1001"));

		// Going back means pausing the second screen, resuming the first, and then destroying the
		// second. The first must still show its own classification and shelve its own book under
		// the right name, not the second screen's.
		second.pause();
		first.resume();
		second.stop().destroy();
		assertEquals("悬疑", text(first.get(), R.id.book_classify));
		first.get().findViewById(R.id.btn_addshelf).performClick();
		assertEquals("青石镇夜话", BookShelfManager.getInstance().getBookById("1001").resourceName);
		assertEquals("星海拾光", BookShelfManager.getInstance().getBookById("1003").resourceName);
	}

	@Test
	public void addToShelfButtonAddsThenRemoves() throws Exception {
		BookDetailActivity activity = openLoaded();

		activity.findViewById(R.id.btn_addshelf).performClick();
		assertTrue(BookShelfManager.getInstance().containsBook("1001"));
		// Adding sends the shelf refresh broadcast as the first one recorded.
		assertEquals("com.gardevo.kuaikan.action.REFRESH_BOOKSHELF",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

		activity.findViewById(R.id.btn_addshelf).performClick();
		assertFalse(BookShelfManager.getInstance().containsBook("1001"));
		// Removing sends a second broadcast.
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void readOpensTheReaderOnTheBook() throws Exception {
		BookDetailActivity activity = openLoaded();

		activity.findViewById(R.id.btn_read).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1001", started.getStringExtra("resourceid"));
	}

	@Test
	public void offlineDownloadAsksOffWifiThenQueuesTheBook() throws Exception {
		BookDetailActivity activity = openLoaded();
		// The network switches to mobile only after loading, so the detail loads over wifi while
		// the download click sees a mobile connection and asks first.
		setNetwork(ConnectivityManager.TYPE_MOBILE);

		activity.findViewById(R.id.btn_offline_book).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Nothing is shelved before the dialog is confirmed.
		assertFalse(BookShelfManager.getInstance().containsBook("1001"));

		dialog.findViewById(com.gardevo.libs.R.id.ok_btn).performClick();
		assertTrue(BookShelfManager.getInstance().containsBook("1001"));
		// Confirming shelves the book, and the test waits until the file of chapter 8, the book's
		// last, is in the chapter cache.
		waitFor(() -> ChapterCache.getInstance().getChapterFile("1001", 8).exists());
	}

	@Test
	public void shareReachesTheShareServiceWithNameAndSummary() throws Exception {
		BookDetailActivity activity = openLoaded();
		// The static field is cleared so the wait below can only be satisfied by this share.
		UMSocialService.sharedContent = null;

		activity.findViewById(R.id.top_btn_share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		android.widget.GridView grid = (android.widget.GridView) dialog.findViewById(R.id.share_gridview);
		// Builds the first grid item's view so it can be passed as the clicked view.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		waitFor(() -> UMSocialService.sharedContent != null);
		assertTrue(UMSocialService.sharedContent.contains("青石镇夜话"));
		assertTrue(UMSocialService.sharedContent.contains("账房先生陈砚"));
	}

	@Test
	public void withoutNetworkTheErrorViewShowsAndRetryLoads() throws Exception {
		// `networkDown` returns the working proxy port, which is restored before the retry.
		String port = networkDown();
		BookDetailActivity activity = open("1001", "青石镇夜话");
		View retry = activity.findViewById(R.id.btn_load_error_tips);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_load_error_tips).getVisibility());
		assertEquals("", text(activity, R.id.tv_book_author));

		System.setProperty("http.proxyPort", port);
		retry.performClick();
		// Half a second of looper time lets the retry's posted work start before the background
		// wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(() -> text(activity, R.id.tv_book_author).length() > 0);
		assertEquals(View.GONE, activity.findViewById(R.id.layout_load_error_tips).getVisibility());
	}

	@Test
	public void aDetailLoadedOnceShowsAgainWithoutNetwork() throws Exception {
		// The first load happens while the network is up. The screen is finished and the shelf
		// manager's temporary book is cleared before the network goes down for the second open.
		openLoaded().finish();
		BookShelfManager.getInstance().clearTempBook();

		networkDown();
		BookDetailActivity activity = open("1001", "青石镇夜话");
		waitFor(() -> text(activity, R.id.tv_book_author).length() > 0);
		assertEquals("沈墨白的作品", text(activity, R.id.tv_book_author));
	}
}
