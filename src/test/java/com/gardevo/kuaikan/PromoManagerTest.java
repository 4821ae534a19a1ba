/*
 * Runs PromoManager's promo from promo_sample.json, served by the content server. The first start
 * of MainActivity shows a dialog, a notification, a shortcut broadcast and a shelf overlay; later
 * starts repeat only the overlay until it is closed, and once closed it stays away until the
 * closeBookshelfView time in the qd preferences is more than a week old. setUp and tearDown null
 * the static PromoManager.config, which startMain waits on, so one test's config never carries
 * into the next.
 */
package com.gardevo.kuaikan;

import static com.gardevo.kuaikan.download.DownloadManagerTest.broadcasts;
import static com.gardevo.kuaikan.download.DownloadManagerTest.notifications;
import static com.gardevo.kuaikan.fragment.SearchFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.download.DownloadManager;
import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.libs.http.HttpManager;
import com.gardevo.stubs.server.ContentServer;

import java.io.File;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The promo of stubs/data/promo_sample.json, fetched over https from the content server
 * replacement: dialog, notification, shortcut and shelf overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoManagerTest {
	/**
	 * Package name the shortcut checks for when deciding between launching the app and opening its
	 * download page.
	 */
	static final String PARTNER = "com.example.bookhelper";
	/**
	 * Broadcast action counted to see whether a home-screen shortcut was requested.
	 */
	static final String SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	@Rule
	public ContentServerRule server = new ContentServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestData.reset();
		TestData.rebuild(DownloadManager.class);
		// a client made before the server's trust store was set would refuse its certificate
		TestData.rebuild(HttpManager.class);
		PromoManager.config = null;
		PreferenceManager.getInstance().putBoolean("key.is.first.open.app", false);
		ContentServer.setPromoFile(new File("stubs/data/promo_sample.json"));
	}

	@After
	public void tearDown() {
		PromoManager.config = null;
	}

	/** Starts the home screen; the shelf shows the promo once its config is in. */
	private static MainActivity startMain() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Polls until the background fetch stores a non-empty config, then idles so the work the
		// fetch posted, such as showing the dialog, runs.
		waitFor(() -> PromoManager.config.length() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Returns the overlay's close button after waiting for its parent to become visible, or null
	 * when this start put no overlay in the layout; callers assert null to check the overlay
	 * stayed away.
	 */
	private static View overlay(MainActivity activity) throws Exception {
		View close = activity.findViewById(R.id.close);
		if (close != null) {
			waitFor(() -> ((View) close.getParent()).getVisibility() == View.VISIBLE);
		}
		return close;
	}

	@Test
	public void dialogNotificationAndShortcutAppearOnceAndAClosedOverlayStaysAwayForAWeek() throws Exception {
		MainActivity first = startMain();
		assertNotNull(overlay(first));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("下载书友助手，看更多精彩小说", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		Notification notification = notifications().get(0);
		assertEquals("书友助手", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(1, broadcasts(SHORTCUT).size());

		View close = overlay(startMain());
		assertNotNull(close);
		// A second start shows the overlay again, but the dialog, notification and shortcut counts
		// stay at one.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(1, notifications().size());
		assertEquals(1, broadcasts(SHORTCUT).size());

		close.performClick();
		assertEquals(View.GONE, ((View) close.getParent()).getVisibility());
		assertNull(overlay(startMain()));

		app.getSharedPreferences("qd", Context.MODE_PRIVATE).edit()
				.putLong("closeBookshelfView", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
		assertNotNull(overlay(startMain()));
	}

	@Test
	public void afterAFailedFetchTheNextStartShowsTheDialogAndNotification() throws Exception {
		// networkDown returns the previous proxy port, and setting http.proxyPort back to it later
		// brings the network back.
		String port = ContentServerRule.networkDown();
		// New threads named Thread- are joined for up to 10 s each, so the failed fetch has
		// finished before the second start.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Robolectric.buildActivity(MainActivity.class).setup();
		for (Thread fetch : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(fetch) && fetch.getName().startsWith("Thread-")) {
				fetch.join(10000);
			}
		}
		// The home screen opened again in the same run, with nothing fetched.
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// After a failed fetch, a later start in the same run neither refetches nor shows a
		// dialog.
		assertNull(ShadowDialog.getLatestDialog());

		// The next start of the app fetches again.
		PromoManager.config = null;
		System.setProperty("http.proxyPort", port);
		startMain();
		assertEquals("下载书友助手，看更多精彩小说",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		assertEquals("书友助手", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void theShortcutOpensThePartnerAppWhenInstalledAndItsPageOtherwise() throws Exception {
		startMain();
		// The shortcut broadcast carries the intent the launcher would start, which targets
		// QDShortcutActivity.
		Intent shortcut = broadcasts(SHORTCUT).get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(QDShortcutActivity.class.getName(), shortcut.getComponent().getClassName());

		QDShortcutActivity activity = Robolectric.buildActivity(QDShortcutActivity.class, shortcut).create().get();
		// With the partner not installed, the activity opens the partner's apk link with
		// ACTION_VIEW and finishes.
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Uri.parse("http://m.app.example/apk/com.example.bookhelper.apk"), page.getData());
		assertTrue(activity.isFinishing());

		// Registers the partner package with an ACTION_MAIN activity so a launch intent can
		// resolve, after which the same shortcut starts that activity directly.
		PackageInfo info = new PackageInfo();
		info.packageName = PARTNER;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(PARTNER, PARTNER + ".MainActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN));
		activity = Robolectric.buildActivity(QDShortcutActivity.class, shortcut).create().get();
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void theShortcutWithNoLinkSavedYetClosesQuietly() {
		// as on a device, a link no app can show is refused
		shadowOf(app).checkActivities(true);
		// Built with no extras, so no link is available, and the activity finishes without showing
		// anything.
		QDShortcutActivity activity = Robolectric.buildActivity(QDShortcutActivity.class).create().get();
		assertTrue(activity.isFinishing());
	}
}
