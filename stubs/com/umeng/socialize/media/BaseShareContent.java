/*
 * Stand-in for the Umeng social SDK's per-platform share content (the common part of
 * QQShareContent and QZoneShareContent): the link and text for one platform; title and image are
 * taken and not used.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

	private final SHARE_MEDIA platform;
	private String targetUrl;
	private String shareContent;

	BaseShareContent(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareImage(UMImage shareImage) {
	}

	/* Read by the share stand-in. */

	public SHARE_MEDIA getTargetPlatform() {
		return platform;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public String getShareContent() {
		return shareContent;
	}
}
