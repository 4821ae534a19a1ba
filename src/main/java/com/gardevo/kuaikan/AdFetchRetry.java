package com.gardevo.kuaikan;

import android.view.View;
import android.widget.LinearLayout;

import com.snmi.sdk.AdView;

/**
 * 加载并显示 AdView 广告
 */
final class AdFetchRetry implements Runnable {

	final ReadActivity activity;
	
	AdFetchRetry(ReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// A new AdView is built on every run.
		AdView adView = new AdView(activity.smContentPosId, activity, activity.smAppId);
		adView.a();
		LinearLayout spLy = (LinearLayout) activity.findViewById(R.id.banner_ad_container);
		// Cleared first so the container holds a single ad. This runs on the UI thread because it
		// changes views.
		spLy.removeAllViews();
		spLy.addView(adView);
		spLy.setVisibility(View.VISIBLE);
	}

}
