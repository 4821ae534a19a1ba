/*
 * Stand-in for the Tencent open SDK's Tencent object (QQ sign-in and the QQ open API). No QQ app or
 * server is asked: login answers with the account set by setAccount (openid and token to the
 * listener, then nickname and avatar from the user-info request), and with an error while none is
 * set. Sign-in answers reach the listener later on the main looper.
 *   b() - whether this instance holds a signed-in session;
 *   a() - signs this instance out.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static volatile String accountOpenId = null;
	private static volatile String accountToken = null;
	private static volatile String accountNickname = null;
	private static volatile String accountAvatarUrl = null;

	private volatile boolean sessionValid = false;

	private Tencent() {
	}

	/**
	 * Sets the QQ account that sign-ins answer with; a null openId leaves no account, so sign-ins
	 * fail.
	 */
	public static synchronized void setAccount(String openId, String accessToken, String nickname, String avatarUrl) {
		accountOpenId = openId;
		accountToken = accessToken;
		accountNickname = nickname;
		accountAvatarUrl = avatarUrl;
	}

	/**
	 * The appId and context are ignored, while the SDK binds the instance it returns to that app
	 * id.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean b() {
		return sessionValid;
	}

	public void a() {
		sessionValid = false;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final String openId = accountOpenId;
		final String token = accountToken;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openId == null) {
					listener.onError(new UiError());
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
					response.put("openid", openId);
					response.put("access_token", token);
					// Always 3600 here, where the SDK passes on the lifetime the QQ server granted
					// the token.
					response.put("expires_in", "3600");
				} catch (JSONException e) {
					// put with non-null keys does not fail
				}
				sessionValid = true;
				listener.onComplete(response);
			}
		});
	}

	/**
	 * Answers "user/get_simple_userinfo" for the account set, when the openid asked for is its
	 * openid; else ret -1.
	 */
	public JSONObject request(String graphPath, Bundle params, String httpMethod) throws JSONException {
		JSONObject result = new JSONObject();
		String openId = accountOpenId;
		if ("user/get_simple_userinfo".equals(graphPath) && openId != null
				&& params != null && openId.equals(params.getString("openid"))) {
			result.put("ret", 0);
			result.put("nickname", accountNickname);
			result.put("figureurl_qq_2", accountAvatarUrl);
		} else {
			result.put("ret", -1);
			result.put("msg", "no QQ account");
		}
		return result;
	}
}
