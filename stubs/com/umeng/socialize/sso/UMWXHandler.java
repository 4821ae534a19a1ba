/*
 * Stand-in for the Umeng social SDK's UMWXHandler: the WeChat (or WeChat circle) platform; keeps
 * the link that a share to it sends (the title is taken and not used).
 */
package com.umeng.socialize.sso;

import android.content.Context;

public class UMWXHandler {

	private String contentUrl;

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setWXTitle(String title) {
	}

	public void setCircleTitle(String title) {
	}

	public void setContentURL(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	/* Read by the share stand-in. */

	public String getContentURL() {
		return contentUrl;
	}
}
