/*
 * Checks that the reader's banner container is filled as the ad command says. On wifi, opening the
 * reader fetches the command from the local ContentServer, and adType 2 ends with a GDT banner.
 * With no wifi, `command` hands an `AdRequestCallback` an answer directly, and the test watches
 * the banner switch between SNMI and GDT. Both `openReader` and `command` drive the main looper
 * themselves, so that background ad work has posted its views before any assertion runs.
 */
package com.gardevo.kuaikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.LinearLayout;

import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.net.HttpRequest;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The reader's banner: the ad command comes from the content server replacement (stubs/data/
 * ad_command.json, adType 2), the banners from the GDT and SNMI stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRequestCallbackTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	@Before
	public void setUp() throws Exception {
		TestData.reset();
		ReadActivityTest.shelfBook(1, 0);
	}

	private static ReadActivity openReader(boolean wifi) throws Exception {
		if (wifi) {
			BookDetailActivityTest.setNetwork(ConnectivityManager.TYPE_WIFI);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
				.putExtra("resourceid", ReadActivityTest.BOOK);
		ReadActivity activity = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
		// Polls up to 100 times, 20 ms apart (about two seconds), idling the main looper each
		// round. The loop stops as soon as the container holds a child. If it never does, the
		// method still returns, and the caller's assertions fail instead.
		for (int i = 0; i < 100 && banner(activity).getChildCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	private static LinearLayout banner(ReadActivity activity) {
		return (LinearLayout) activity.findViewById(R.id.banner_ad_container);
	}

	/** Hands the reader an ad command answer with the given command. */
	private static void command(ReadActivity activity, int adType) {
		HttpRequest request = HttpRequest.newGetRequest("http://m.app.example/ad/get_kk_ad_command.php");
		// The answer carries only adType and sm_app_id; for example, adType 1 gives
		// {"adType":1,"sm_app_id":"sm"}.
		request.result = "{\"adType\":" + adType + ",\"sm_app_id\":\"sm\"}";
		new AdRequestCallback(activity).onSuccess(request);
		// Two seconds of looper time let delayed banner work run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void onWifiTheReaderAsksForTheAdCommandAndShowsTheGdtBanner() throws Exception {
		ReadActivity activity = openReader(true);

		// the command of stubs/data/ad_command.json
		assertEquals(2, activity.adType);
		assertEquals(1, banner(activity).getChildCount());
		assertTrue(banner(activity).getChildAt(0) instanceof com.qq.e.ads.AdView);
	}

	@Test
	public void command0PutsTheGdtBannerAndCommand1TheSnmiBannerInTheContainer() throws Exception {
		ReadActivity activity = openReader(false);
		// Without wifi no command is fetched, so the container starts out empty.
		assertEquals(0, banner(activity).getChildCount());

		command(activity, 1);
		assertEquals(1, banner(activity).getChildCount());
		assertTrue(banner(activity).getChildAt(0) instanceof com.snmi.sdk.AdView);

		// The new command replaces the SNMI banner rather than adding a second view, so the child
		// count stays at one.
		command(activity, 0);
		assertEquals(1, banner(activity).getChildCount());
		assertTrue(banner(activity).getChildAt(0) instanceof com.qq.e.ads.AdView);
	}
}
