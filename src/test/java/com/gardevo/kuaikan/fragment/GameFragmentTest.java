/*
 * Checks the game page of the home screen. Each row shows an app's name, description, player count
 * and size, and its button moves from download through a percentage and continue to install. setUp
 * starts MainActivity and waits until five apps are listed. row() asks the adapter for a new view
 * each time, so every read and every waitFor poll sees the current state. StallingServer serves an
 * app file that stops partway, which lets the tests pause, resume or fail a running download. The
 * last test resets PromoManager's static config so a promo app is fetched and sorted in with the
 * others.
 */
package com.gardevo.kuaikan.fragment;

import static com.gardevo.kuaikan.fragment.SearchFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardevo.kuaikan.ContentServerRule;
import com.gardevo.kuaikan.MainActivity;
import com.gardevo.kuaikan.PromoManager;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.util.download.AppDownloadManager;
import com.gardevo.kuaikan.util.download.StallingServer;
import com.gardevo.kuaikan.util2.CacheDirUtil;
import com.gardevo.stubs.server.ContentServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * The game page of the home screen: the apps of the ad-flow stand-in (stubs/data/adflow_apps.json)
 * and their download button.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFragmentTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	private MainActivity activity;
	private ListView games;

	@Before
	public void setUp() throws Exception {
		TestData.reset();
		TestData.rebuild(AppDownloadManager.class);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		games = (ListView) activity.findViewById(R.id.lv_games);
		// The list is filled asynchronously, so setUp waits up to 5 s for all five apps before any
		// test runs.
		waitFor(() -> games.getAdapter().getCount() == 5);
	}

	/** A fresh row of the game list, as the list draws it now. */
	private View row(int position) {
		return games.getAdapter().getView(position, null, games);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private Callable<Boolean> buttonReads(int position, String text) {
		// The row is rebuilt on every call, so a polling wait sees changes to the button text.
		return () -> text.equals(text(row(position), R.id.btn_app_status));
	}

	/** Taps the row's button and confirms the dialog it opens, whose message is returned. */
	private String tapAndConfirm(int position) {
		// Calling a new row's button only works if the adapter sets the click listener on each
		// view it builds.
		row(position).findViewById(R.id.btn_app_status).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
		dialog.findViewById(R.id.ok_btn).performClick();
		return message;
	}

	@Test
	public void listsTheFlowAppsBySortValueWithTheirDetails() {
		// The expected order of the flow apps, sorted by their sort value.
		String[] names = { "坦克小队", "象棋残局", "水果泡泡", "开心小农场", "随手记事本" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(row(i), R.id.tv_game_name));
		}
		View first = row(0);
		assertEquals("四人组队的像素坦克对战", text(first, R.id.tv_game_desc));
		assertEquals("8万人在玩", text(first, R.id.tv_app_player_count));
		assertEquals("20.1M", text(first, R.id.tv_app_size));
		assertEquals(activity.getString(R.string.app_download), text(first, R.id.btn_app_status));
		assertEquals(View.GONE, activity.findViewById(R.id.empty_tips).getVisibility());
	}

	@Test
	public void downloadAsksOffWifiThenFetchesTheAppFileAndEndsInInstall() throws Exception {
		// Off Wi-Fi the first tap asks before downloading, and confirming starts the download.
		assertEquals(activity.getString(R.string.dialog_download_no_wifi_hint), tapAndConfirm(0));

		waitFor(buttonReads(0, activity.getString(R.string.app_install)));
		// The file is saved in the download directory as the package name plus ".apk".
		assertTrue(new File(CacheDirUtil.getDownloadDirPath() + "com.example.game.tankwar.apk").length() > 0);
	}

	@Test
	public void pauseAndResumeActOnTheRunningDownload() throws Exception {
		StallingServer apk = new StallingServer();
		try {
			tapAndConfirm(1);
			// The stalling server stops sending halfway, so the button reads "50%" and the
			// progress bar sits at 50.
			waitFor(buttonReads(1, "50%"));
			assertEquals(50, ((ProgressBar) row(1).findViewById(R.id.progressBar)).getProgress());

			// Tapping the button while the download runs pauses it, and the label changes to
			// continue.
			row(1).findViewById(R.id.btn_app_status).performClick();
			waitFor(buttonReads(1, activity.getString(R.string.download_continue)));

			assertEquals(activity.getString(R.string.dialog_download_no_wifi_hint), tapAndConfirm(1));
			waitFor(buttonReads(1, activity.getString(R.string.app_install)));
			// The last request asks for bytes from 1000 onwards, so the resumed download keeps
			// what it already had instead of starting again.
			assertEquals("bytes=1000-", apk.ranges.get(apk.ranges.size() - 1));
			assertEquals(StallingServer.SIZE,
					new File(CacheDirUtil.getDownloadDirPath() + "com.example.game.chess.apk").length());
		} finally {
			apk.stop();
		}
	}

	@Test
	public void aFailedDownloadsRowOffersTheDownloadAgain() throws Exception {
		StallingServer apk = new StallingServer();
		try {
			tapAndConfirm(1);
			waitFor(buttonReads(1, "50%"));
			View shown = row(1);
			shown.findViewById(R.id.btn_app_status).performClick();
			waitFor(buttonReads(1, activity.getString(R.string.download_continue)));

			// With refuse set, the server rejects the resumed request, so the task ends in
			// STATUS_FAILED.
			apk.refuse = true;
			tapAndConfirm(1);
			AppDownloadManager downloads = AppDownloadManager.getInstance(activity);
			// Running tasks are keyed by package name, and their id is what the system download
			// manager reports status for.
			long id = downloads.getDownloadingTasks().get("com.example.game.chess").id;
			waitFor(() -> downloads.getStatus(id) == DownloadManager.STATUS_FAILED);
			// the row that showed the progress, drawn again
			View again = games.getAdapter().getView(1, shown, games);
			assertEquals(activity.getString(R.string.app_download), text(again, R.id.btn_app_status));
		} finally {
			apk.stop();
		}
	}

	@Test
	public void aPromoShownBeforeTheFlowsAppsIsSortedInWithThem() throws Exception {
		// config is a private static field, so reflection clears it. With config null, the next
		// start fetches the promo file set just before.
		Field config = PromoManager.class.getDeclaredField("config");
		config.setAccessible(true);
		ContentServer.setPromoFile(new File("stubs/data/promo_sample.json"));
		config.set(null, null);
		try {
			// the first start fetches the promo config; the next one shows its app at once
			Robolectric.buildActivity(MainActivity.class).setup();
			// The first activity's fetch is complete once config holds a non-empty JSON object;
			// only then does a second start show the promo at once.
			waitFor(() -> ((JSONObject) config.get(null)).length() > 0);
			ListView list = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get()
					.findViewById(R.id.lv_games);
			// With the promo, the list has 6 entries. The extra idle lets any pending redraw
			// finish before the rows are read.
			waitFor(() -> list.getAdapter().getCount() == 6);
			shadowOf(Looper.getMainLooper()).idle();
			String[] names = { "书友助手", "坦克小队", "象棋残局", "水果泡泡", "开心小农场", "随手记事本" };
			for (int i = 0; i < names.length; i++) {
				assertEquals(names[i], text(list.getAdapter().getView(i, null, list), R.id.tv_game_name));
			}
		} finally {
			// The finally block clears config again so later tests start without the promo.
			config.set(null, null);
		}
	}
}
