/*
 * Stand-in for the SNMI ads SDK's banner AdView. No ad server is asked: a() (load and show) puts
 * one plain view, the word "广告" on a solid background, into the banner.
 */
package com.snmi.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	public AdView(String positionId, Context context, String appId) {
		super(context);
	}

	public void a() {
		TextView banner = new TextView(getContext());
		banner.setText("广告");
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(0xFFCC6633);
		banner.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		banner.setPadding(padding, padding, padding, padding);
		removeAllViews();
		addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
