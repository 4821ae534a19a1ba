/*
 * Stand-in for the GDT (Tencent ads) SDK's banner AdView. No ad server is asked: fetchAd puts one
 * plain view, the word "广告" on a solid background, into the banner and tells the listener that an
 * ad came and was shown.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	private AdListener listener = null;

	public AdView(Activity activity, AdSize size, String appId, String positionId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * The listener hears onAdReceiv and onAdExposure before fetchAd returns, where the SDK calls
	 * them only after its ad request comes back.
	 */
	public void fetchAd(AdRequest request) {
		TextView banner = new TextView(getContext());
		banner.setText("广告");
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(0xFF3366CC);
		banner.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		banner.setPadding(padding, padding, padding, padding);
		removeAllViews();
		addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (listener != null) {
			listener.onAdReceiv();
			listener.onAdExposure();
		}
	}
}
