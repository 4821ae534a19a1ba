/*
 * Receives native ad load results and hands them to NativeAdManager. A loaded list replaces the
 * manager's ads and adCount, posts message 9003 to its handler and stamps loadTime. A failure only
 * posts message 9004.
 */
package com.gardevo.ad;

import com.qq.e.gdtnativead.GDTNativeAd;
import com.qq.e.gdtnativead.GDTNativeAdDataRef;

import java.util.List;

/**
 * 广点通原生广告加载处理监听器
 */
final class NativeAdLoadListener implements GDTNativeAd.GDTNativeAdListener {
	
	final NativeAdManager manager;
	
	NativeAdLoadListener(NativeAdManager manager) {
		this.manager = manager;
	}
	
	@Override
    public final void onGDTNativeAdLoaded(List<GDTNativeAdDataRef> ads) {
		manager.adCount = ads.size();
		manager.ads = ads;
		manager.handler.obtainMessage(9003).sendToTarget();
		manager.loadTime = System.currentTimeMillis();
    }

	@Override
    public final void onGDTNativeAdFail(int error) {
		manager.handler.obtainMessage(9004).sendToTarget();
    }
}
