/*
 * Forwards clicks on the view bound by NativeAdManager to the ad currently shown, and does nothing
 * while no ad is shown.
 */
package com.gardevo.ad;

import android.view.View;

/**
 * 原声广告点击监听处理
 */
final class NativeAdClickListener implements View.OnClickListener {
	
	final NativeAdManager manager;
	
	NativeAdClickListener(NativeAdManager manager) {
		this.manager = manager;
	}

	@Override
    public final void onClick(View view) {
	    if(manager.currentAd != null) {
	    	manager.currentAd.onClicked();
	    }
    }
}
