/*
 * Stand-in for the GDT (Tencent ads) SDK's GDTNativeAdDataRef: one native ad (title, description,
 * icon) from the stand-in's data file. Exposure and clicks are not reported anywhere.
 */
package com.qq.e.gdtnativead;

import android.view.View;

import org.json.JSONObject;

public class GDTNativeAdDataRef {

	private final String title;
	private final String desc;
	private final String iconUrl;

	GDTNativeAdDataRef(JSONObject json) {
		this.title = json.optString("title");
		this.desc = json.optString("desc");
		this.iconUrl = json.optString("icon_url");
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void onExposured(View view) {
	}

	public void onClicked() {
	}
}
