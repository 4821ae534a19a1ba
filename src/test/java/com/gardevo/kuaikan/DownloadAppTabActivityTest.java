/*
 * Tests the download tabs opened from `BrowserActivity`'s download button: a running download with
 * its progress, deleting a picked download, select-all deletion of finished files, and a reused
 * row keeping its pick. Downloads go through `AppDownloadManager`. `StallingServer` either holds a
 * download at 50 until released or refuses it so it fails, and `statusIs` polls the status by id.
 * `currentTab` builds the shown tab's activity itself, because Robolectric's TabHost starts
 * nothing.
 */
package com.gardevo.kuaikan;

import static com.gardevo.kuaikan.fragment.SearchFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.util.download.AppDownloadManager;
import com.gardevo.kuaikan.util.download.DownloadItem;
import com.gardevo.kuaikan.util.download.StallingServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The download screen as the browser's download button opens it: the running downloads' tab and
 * the finished downloads' tab.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadAppTabActivityTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	private AppDownloadManager downloads;

	@Before
	public void setUp() throws Exception {
		TestData.reset();
		TestData.rebuild(AppDownloadManager.class);
		downloads = AppDownloadManager.getInstance(RuntimeEnvironment.getApplication());
	}

	private long download(String packageName) {
		// The URL ends in the package name, and the same package name keys the entry in
		// `getDownloadingTasks`.
		return downloads.enqueue(AppDownloadManager.createRequest("http://m.app.example/apk/" + packageName + ".apk",
				"坦克小队", "http://m.app.example/img/tankwar.png", packageName));
	}

	private Callable<Boolean> statusIs(long id, int status) {
		// The lambda reads the status afresh on every poll.
		return () -> downloads.getStatus(id) == status;
	}

	/** Opens the download screen with the browser's button and returns it. */
	private DownloadAppTabActivity openFromBrowser() {
		Activity browser = Robolectric.buildActivity(BrowserActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("key.app.id", 1001))
				.setup().get();
		browser.findViewById(R.id.btn_download).performClick();
		Intent intent = shadowOf(browser).getNextStartedActivity();
		assertEquals(DownloadAppTabActivity.class.getName(), intent.getComponent().getClassName());
		DownloadAppTabActivity tabs = Robolectric.buildActivity(DownloadAppTabActivity.class, intent).setup().get();
		assertEquals(1001, tabs.appType);
		return tabs;
	}

	/**
	 * The activity of the tab now shown, started from the tab's intent (Robolectric's TabHost
	 * keeps the intent and starts nothing).
	 */
	private static Activity currentTab() throws Exception {
		// Two shadow layers: the TabHost's shadow gives the current tab spec, and that spec's
		// shadow gives its content intent.
		Intent intent = shadowOf(shadowOf(DownloadAppTabActivity.tabHost).getCurrentTabSpec()).getContentAsIntent();
		// The intent's component class is loaded by name and narrowed to `Activity` so Robolectric
		// can build it.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void downloadingTabListsTheRunningDownloadWithItsProgress() throws Exception {
		StallingServer apk = new StallingServer();
		try {
			long id = download("com.example.game.tankwar");
			// Waiting for progress 50 means the tabs open while the download is still held
			// mid-transfer.
			waitFor(() -> downloads.getDownloadingTasks().get("com.example.game.tankwar").progress == 50);

			DownloadAppTabActivity tabs = openFromBrowser();
			assertEquals("downloadinglist", DownloadAppTabActivity.tabHost.getCurrentTabTag());
			Activity downloading = currentTab();
			ListView list = (ListView) downloading.findViewById(R.id.lv_download);
			assertEquals(1, list.getAdapter().getCount());
			View row = list.getAdapter().getView(0, null, list);
			assertEquals("坦克小队", text(row, R.id.download_title));
			assertEquals(50, ((ProgressBar) row.findViewById(R.id.download_progress)).getProgress());
			assertEquals(tabs.getString(R.string.download_running), text(row, R.id.status_text));

			// Once released, the download completes; the row then leaves the running list and the
			// empty tip shows.
			apk.release();
			waitFor(statusIs(id, DownloadManager.STATUS_SUCCESSFUL));
			waitFor(() -> list.getAdapter().getCount() == 0);
			assertEquals(View.VISIBLE, downloading.findViewById(R.id.empty_tips).getVisibility());
		} finally {
			apk.stop();
		}
	}

	@Test
	public void deletingAPickedDownloadListsOnlyTheOthersAtOnce() throws Exception {
		StallingServer apk = new StallingServer();
		// Refusing makes both downloads fail quickly, and failed ones still appear in the running
		// tab.
		apk.refuse = true;
		try {
			long tank = download("com.example.game.tankwar");
			long chess = download("com.example.game.chess");
			waitFor(statusIs(tank, DownloadManager.STATUS_FAILED));
			waitFor(statusIs(chess, DownloadManager.STATUS_FAILED));

			openFromBrowser();
			Activity downloading = currentTab();
			ListView list = (ListView) downloading.findViewById(R.id.lv_download);
			// Edit mode is switched on first. Row 0 is the chess download, enqueued last, so
			// deleting it must leave tank, whose row tag is its download id.
			downloading.findViewById(R.id.btn_edit).performClick();
			// the newest first
			list.getAdapter().getView(0, null, list).performClick();
			downloading.findViewById(R.id.btn_delete).performClick();

			assertEquals(1, list.getAdapter().getCount());
			assertEquals(tank, list.getAdapter().getView(0, null, list).getTag());
		} finally {
			apk.stop();
		}
	}

	@Test
	public void downloadedTabListsTheFinishedFileWhichSelectAllAndDeleteRemove() throws Exception {
		long id = download("com.example.game.tankwar");
		waitFor(statusIs(id, DownloadManager.STATUS_SUCCESSFUL));
		// The finished file's path is kept so the test can check it is removed along with its row.
		File file = new File(downloads.queryDownloaded().get(0).getPath());
		assertTrue(file.exists());

		DownloadAppTabActivity tabs = openFromBrowser();
		// Clicking the downloaded tab button switches the TabHost to "downloadedlist".
		tabs.findViewById(R.id.tab_downloaded).performClick();
		assertEquals("downloadedlist", DownloadAppTabActivity.tabHost.getCurrentTabTag());
		Activity downloaded = currentTab();
		ListView list = (ListView) downloaded.findViewById(R.id.lv_download);
		assertEquals("坦克小队", text(list.getAdapter().getView(0, null, list), R.id.done_name));

		downloaded.findViewById(R.id.btn_edit).performClick();
		downloaded.findViewById(R.id.cb_select_all).performClick();
		downloaded.findViewById(R.id.btn_delete).performClick();

		assertEquals(0, list.getAdapter().getCount());
		assertFalse(file.exists());
		assertTrue(downloads.queryDownloaded().isEmpty());
		assertEquals(View.VISIBLE, downloaded.findViewById(R.id.empty_tips).getVisibility());
	}

	@Test
	public void aPickedRowShownAgainForAnotherFileKeepsThePick() throws Exception {
		long tank = download("com.example.game.tankwar");
		long chess = download("com.example.game.chess");
		waitFor(statusIs(tank, DownloadManager.STATUS_SUCCESSFUL));
		waitFor(statusIs(chess, DownloadManager.STATUS_SUCCESSFUL));

		openFromBrowser().findViewById(R.id.tab_downloaded).performClick();
		Activity downloaded = currentTab();
		ListView list = (ListView) downloaded.findViewById(R.id.lv_download);
		// The test keeps the id at position 1 and picks row 0. Asking for position 1 with that
		// same view mimics scrolling. The delete must then remove only the file picked at position
		// 0, so the pick follows the item, not the row view.
		long unpicked = ((DownloadItem) list.getAdapter().getItem(1)).getId();
		downloaded.findViewById(R.id.btn_edit).performClick();
		View row = list.getAdapter().getView(0, null, list);
		row.performClick();
		// scrolled: the row is reused for the other file
		list.getAdapter().getView(1, row, list);
		downloaded.findViewById(R.id.btn_delete).performClick();

		assertEquals(1, list.getAdapter().getCount());
		assertEquals(unpicked, ((DownloadItem) list.getAdapter().getItem(0)).getId());
	}
}
