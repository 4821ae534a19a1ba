/*
 * Stand-in for the GDT (Tencent ads) SDK's native ad loader GDTNativeAd. No ad server is asked:
 * loadAd hands the app's listener the ads listed in the data file data/gdt_native_ads.json under
 * the stand-ins' folder (system property kuaikan.stubs.dir, "stubs" by default), at most as many
 * as asked for, later on the main looper; an unreadable or empty file is reported as a failure.
 */
package com.qq.e.gdtnativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class GDTNativeAd {

	public interface GDTNativeAdListener {
		public void onGDTNativeAdLoaded(List<GDTNativeAdDataRef> ads);

		public void onGDTNativeAdFail(int error);
	}

	public static final int ERROR_NO_AD = -1;

	private final GDTNativeAdListener listener;

	/**
	 * The activity, appId and positionId are ignored here, while the SDK uses the ids to ask its
	 * ad server for ads.
	 */
	public GDTNativeAd(Activity activity, String appId, String positionId, GDTNativeAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(final int count) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<GDTNativeAdDataRef> ads = readAds(count);
				if (ads.isEmpty()) {
					listener.onGDTNativeAdFail(ERROR_NO_AD);
				} else {
					listener.onGDTNativeAdLoaded(ads);
				}
			}
		});
	}

	private static List<GDTNativeAdDataRef> readAds(int count) {
		List<GDTNativeAdDataRef> ads = new ArrayList<GDTNativeAdDataRef>();
		File file = new File(System.getProperty("kuaikan.stubs.dir", "stubs"), "data/gdt_native_ads.json");
		try {
			JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			for (int i = 0; i < array.length() && ads.size() < count; i++) {
				ads.add(new GDTNativeAdDataRef(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			ads.clear();
		}
		return ads;
	}
}
