/*
 * Tests the ad in the shelf header. With wifi as the active network, the shelf shows one visible
 * native ad whose title is one of three known names and whose description is non-empty. Without
 * wifi, the container stays empty. adsContainer starts MainActivity through
 * BookShelfFragmentTest's helpers and polls up to about 2 s for a child in the container. It then
 * advances the looper 4 s so the delayed ad request is answered. setUp drops the DownloadManager
 * and NativeAdManager singletons, and tearDown drops NativeAdManager again so no ad state reaches
 * the next test.
 */
package com.gardevo.kuaikan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardevo.ad.NativeAdManager;
import com.gardevo.kuaikan.ContentServerRule;
import com.gardevo.kuaikan.MainActivity;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.download.DownloadManager;
import com.gardevo.kuaikan.settings.PreferenceManager;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The shelf header ad: the ad command from the content server replacement, then a native ad of
 * the GDT stand-in (stubs/data/gdt_native_ads.json).
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoadListenerTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	@Before
	public void setUp() throws Exception {
		TestData.reset();
		TestData.rebuild(DownloadManager.class);
		TestData.rebuild(NativeAdManager.class);
		// Stored as false before the activity is built, so the shelf starts with this flag already
		// set.
		PreferenceManager.getInstance().putBoolean("key.is.first.open.app", false);
	}

	@After
	public void tearDown() throws Exception {
		TestData.rebuild(NativeAdManager.class);
	}

	private static LinearLayout adsContainer(boolean wifi) throws Exception {
		if (wifi) {
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only the wifi case sets a network; the other case keeps whatever network the shadow
			// reports by default.
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		}
		MainActivity activity = BookShelfFragmentTest.startMain();
		BookShelfFragment shelf = BookShelfFragmentTest.shelf(activity);
		// Up to 100 rounds of 20 ms sleep followed by an idle, stopping as soon as a child
		// appears; in the off-wifi case no child ever comes, so the full 2 s passes.
		for (int i = 0; i < 100 && shelf.adsContainer.getChildCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// the shelf asks the stand-in for ads 3 s after the ad view is added
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return shelf.adsContainer;
	}

	@Test
	public void onWifiTheShelfHeaderShowsANativeAdOfTheStandIn() throws Exception {
		LinearLayout container = adsContainer(true);

		assertEquals(1, container.getChildCount());
		View ad = container.getChildAt(0);
		assertEquals(View.VISIBLE, ad.getVisibility());
		String title = ((TextView) ad.findViewById(R.id.tv_game_name)).getText().toString();
		// The message argument shows the actual title if it is none of the three.
		assertTrue(title, Arrays.asList("星河跑酷", "每日单词", "小猫消消乐").contains(title));
		assertTrue(((TextView) ad.findViewById(R.id.tv_game_desc)).getText().length() > 0);
	}

	@Test
	public void offWifiTheShelfAsksForNoAd() throws Exception {
		assertEquals(0, adsContainer(false).getChildCount());
	}
}
