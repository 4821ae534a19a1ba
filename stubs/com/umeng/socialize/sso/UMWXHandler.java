/*
 * Stand-in for the Umeng social SDK's UMWXHandler: the WeChat (or WeChat circle) platform; keeps
 * the title and link that a share to it sends.
 */
package com.umeng.socialize.sso;

import android.content.Context;

public class UMWXHandler {

	private String title;
	private String contentUrl;

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setWXTitle(String title) {
		this.title = title;
	}

	public void setCircleTitle(String title) {
		this.title = title;
	}

	public void setContentURL(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	/* Read by the share stand-in. */

	public String getTitle() {
		return title;
	}

	public String getContentURL() {
		return contentUrl;
	}
}
