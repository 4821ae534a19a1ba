/*
 * Runnable that builds a banner AdView from the reader's smContentPosId and smAppId, then swaps it
 * into the reader's banner container and makes the container visible.
 */
package com.gardevo.kuaikan;

import android.view.View;
import android.widget.LinearLayout;

import com.snmi.sdk.AdView;

/**
 * 加载并显示 AdView 广告
 */
final class SnmiBannerTask implements Runnable {

	final ReadActivity activity;
	
	SnmiBannerTask(ReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// A new AdView is built on every run.
		AdView adView = new AdView(activity.smContentPosId, activity, activity.smAppId);
		adView.a();
		LinearLayout adContainer = (LinearLayout) activity.findViewById(R.id.banner_ad_container);
		// Cleared first so the container holds a single ad. This runs on the UI thread because it
		// changes views.
		adContainer.removeAllViews();
		adContainer.addView(adView);
		// The container is shown only after the ad view is in it.
		adContainer.setVisibility(View.VISIBLE);
	}

}
