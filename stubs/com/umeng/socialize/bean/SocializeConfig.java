/*
 * Stand-in for the Umeng social SDK's configuration object (UMSocialService.getConfig()): keeps
 * the WeChat handlers (their link is what a WeChat share sends) and the SSO handlers by
 * request code; the platform list and the QQ keys are taken and not used.
 */
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

	private final Map<SHARE_MEDIA, UMWXHandler> wxHandlers = new HashMap<SHARE_MEDIA, UMWXHandler>();
	private final SparseArray<UMSsoHandler> ssoHandlers = new SparseArray<UMSsoHandler>();

	public void setPlatforms(SHARE_MEDIA... platforms) {
	}

	public UMWXHandler supportWXPlatform(Context context, String appId, String appSecret) {
		UMWXHandler handler = new UMWXHandler(context, appId, appSecret);
		wxHandlers.put(SHARE_MEDIA.WEIXIN, handler);
		return handler;
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String appSecret) {
		UMWXHandler handler = new UMWXHandler(context, appId, appSecret);
		wxHandlers.put(SHARE_MEDIA.WEIXIN_CIRCLE, handler);
		return handler;
	}

	public void supportQQPlatform(Activity activity, String appId, String appKey, String targetUrl) {
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	/** The SSO handler registered for this request code, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	/** The WeChat or WeChat-circle handler, or null (used by the share stand-in). */
	public UMWXHandler getWXHandler(SHARE_MEDIA platform) {
		return wxHandlers.get(platform);
	}
}
