/*
 * Stand-in for the Umeng social SDK's UMSocialService (social share and sign-in, Weibo among
 * them). Nothing is sent anywhere:
 * - postShare records the platform, text and link it was asked to share in the shared* fields and
 *   reports success to the app's listener;
 * - login and getUserInfo answer with the account set by setLoginAccount, and with a failure and
 *   no user while none is set.
 * Answers reach the listeners later on the main looper, as they would come back from the SDK.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMWXHandler;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

	public static final int STATUS_OK = 200;
	public static final int STATUS_FAILED = -1;

	/* What the last postShare was asked to share (null where the platform has no such part). */
	public static volatile SHARE_MEDIA sharedPlatform;
	public static volatile String sharedContent;
	public static volatile String sharedUrl;

	private static volatile SnsAccount loginAccount = null;

	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private final Map<SHARE_MEDIA, BaseShareContent> shareMedia = new HashMap<SHARE_MEDIA, BaseShareContent>();

	UMSocialService() {
	}

	/**
	 * Sets the account that sign-ins answer with; a null usid leaves no account, so sign-ins fail.
	 */
	public static void setLoginAccount(String usid, String userName, String iconUrl, String profileUrl) {
		loginAccount = usid == null ? null : new SnsAccount(usid, userName, iconUrl, profileUrl);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	/**
	 * The image is dropped here, whereas the Umeng SDK attaches it to what postShare sends.
	 */
	public void setShareImage(UMImage image) {
	}

	public void setShareMedia(BaseShareContent media) {
		shareMedia.put(media.getTargetPlatform(), media);
	}

	/**
	 * Records the text and link the platform would get: its own share content where one was set
	 * (QQ, Qzone), the WeChat handler's link for WeChat, else the common text.
	 */
	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		String content = shareContent;
		String url = null;
		BaseShareContent media = shareMedia.get(platform);
		UMWXHandler wxHandler = config.getWXHandler(platform);
		if (media != null) {
			if (media.getShareContent() != null) {
				content = media.getShareContent();
			}
			url = media.getTargetUrl();
		} else if (wxHandler != null) {
			url = wxHandler.getContentURL();
		}
		sharedContent = content;
		sharedUrl = url;
		sharedPlatform = platform;

		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onStart();
					listener.onComplete(platform, STATUS_OK, new SocializeEntity());
				}
			});
		}
	}

	/**
	 * The platform argument is ignored and no authorization screen opens; the result depends only
	 * on setLoginAccount. The Umeng SDK instead signs in through the given platform.
	 */
	public void login(Context context, SHARE_MEDIA platform,
			final SocializeListeners.SocializeClientListener listener) {
		final boolean hasAccount = loginAccount != null;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(hasAccount ? STATUS_OK : STATUS_FAILED, new SocializeEntity());
			}
		});
	}

	public void getUserInfo(Context context, final SocializeListeners.FetchUserListener listener) {
		final SnsAccount account = loginAccount;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				if (account != null) {
					SocializeUser user = new SocializeUser();
					user.mLoginAccount = account;
					listener.onComplete(STATUS_OK, user);
				} else {
					listener.onComplete(STATUS_FAILED, null);
				}
			}
		});
	}

	private static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
