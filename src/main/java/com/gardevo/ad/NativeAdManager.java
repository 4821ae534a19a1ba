/*
 * Keeps one shared loader that fetches pages of native ads and rotates them through one bound
 * view. NativeAdLoadListener writes each loaded page into ads, adCount and loadTime. showAd picks
 * an ad and reports its exposure. refresh shows another ad from that page until the page is used
 * up or stale, then clears the counters and fetches again.
 */
package com.gardevo.ad;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.b.a_2;
import com.qq.e.gdtnativead.GDTNativeAd;
import com.qq.e.gdtnativead.GDTNativeAdDataRef;

import java.util.List;
import java.util.Random;

public class NativeAdManager {
	
	private static final String TAG = NativeAdManager.class.getSimpleName();

	private static NativeAdManager instance = null;
	
	private GDTNativeAd adLoader = null;
	List<GDTNativeAdDataRef> ads = null;
	
	private View view = null;
	private long refreshInterval = 0;
	private int showCount = 0;
	
	int adCount = 0;
	private int pageSize = 0;
	private int lastIndex = -1;
	
	long loadTime = 0;
	
	GDTNativeAdDataRef currentAd = null;
	
	Handler handler = null;
	
	private NativeAdShowListener listener = null;
	
	public static NativeAdManager getInstance() {
		return instance;
	}
	
	/**
	 * Only the first call builds the instance, and getInstance returns null before it.
	 */
	public static void init(Activity activity, Handler handler, String appId, String posId) {
		if(instance == null) {
			instance = new NativeAdManager(activity, handler, appId, posId);
		}
	}
	
	/** 初始化 */
	private NativeAdManager(Activity activity, Handler handler, String appId, String posId) {
		showCount = 0;
		lastIndex = -1;
		view = null;
		refreshInterval = 600 * 1000;
		this.handler = handler;
		adLoader = new GDTNativeAd(activity, appId, posId, new NativeAdLoadListener(this));
	}
	
	/** 设置广告刷新时间 */
	public final void setRefreshInterval(long interval) {
		// Takes seconds and stores milliseconds; non-positive values keep the current interval.
		if(interval > 0) {
			refreshInterval = interval * 1000;
		}
	}
	
	public final void bindView(View view) {
		this.view = view;
		if(this.view != null) {
			this.view.setOnClickListener(new NativeAdClickListener(this));
		}
	}
	
	public final void setListener(NativeAdShowListener listener) {
		this.listener = listener;
	}
	
	/** 加载广告 */
	public final void loadAd() {
		pageSize = 20;
		if(adLoader != null) {
			adLoader.loadAd(pageSize);
		}
	}
	
	/** 曝光广告 */
	public final void showAd() {
		GDTNativeAdDataRef ad = null;
		if(ads != null && ads.size() > 0) {
			int size = ads.size();
			if(size > 1) {
				Random random = new Random();
				int index;
				// Redraws until the pick differs from the previous one, so with three ads and
				// lastIndex 1 only 0 or 2 comes back.
				do {
					index = random.nextInt(size);
				} while(lastIndex == index);
				lastIndex = index;
				ad = ads.get(index);
			} else {
				ad = ads.get(0);
			}
		}
		currentAd = ad;
		if(view != null && currentAd != null) {
			a_2 exposureInfo = new a_2(view);
			if(listener != null) {
				listener.onNativeAdShow(exposureInfo, currentAd);
			}
			currentAd.onExposured(view);
			view.setVisibility(View.VISIBLE);
		} else if(view != null) {
			view.setVisibility(View.GONE);
		}
	}
	
	/** 刷新广告 */
	public final void refresh() {
		showCount ++;
		long current = System.currentTimeMillis();
		// With 20 ads loaded, refresh calls 1 to 19 show another ad while less than
		// refreshInterval has passed since loading, and the 20th call reloads.
		if(showCount < adCount && (current - loadTime < refreshInterval)) {
			showAd();
		} else {
			showCount = 0;
			// Until a new load result sets adCount again, each refresh takes this reload branch.
			adCount = 0;
			lastIndex = -1;
			if(adLoader != null) {
				adLoader.loadAd(pageSize);
			}
		}
	}
}
