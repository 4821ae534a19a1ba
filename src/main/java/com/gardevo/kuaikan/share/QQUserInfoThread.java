/*
 * Worker thread that turns a QQ login response into a saved account. It copies the response's
 * token fields and the app id into request params and asks the Tencent API for the simple user
 * info. When ret is "0" it saves an account of login type 1 and signals the login handler;
 * otherwise it calls the Tencent a() method. Exceptions are printed and nothing is signalled.
 */
package com.gardevo.kuaikan.share;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.gardevo.kuaikan.R;
import com.gardevo.libs.util.LogUtil;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

final class QQUserInfoThread extends Thread {
	final QQLoginListener owner;
	private final Object response;
	private final Activity activity;
	private final Tencent mTencent;
	private final Handler loginHandler;

	QQUserInfoThread(QQLoginListener owner, Object response, Activity activity, Tencent mTencent, Handler loginHandler) {
		this.owner = owner;
		this.response = response;
		this.activity = activity;
		this.mTencent = mTencent;
		this.loginHandler = loginHandler;
	}

	@Override
	public final void run() {
		try {
			// 响应中含有token，不打印内容。
			LogUtil.d("loginWithQQ onComplete.");
			// 转化成json。
			JSONObject jObj = new JSONObject(response.toString());
			Bundle params = new Bundle();
			String appId = activity.getString(R.string.qq_app_id);
			params.putString("appid", appId);
			params.putString("access_token", jObj.optString("access_token"));
			// openid is kept aside because it becomes the saved account's usid.
			String usid = jObj.optString("openid");
			params.putString("openid", usid);
			params.putString("expires_in", jObj.optString("expires_in"));
			params.putString("pay_token", jObj.optString("pay_token"));
			params.putString("pfkey", jObj.optString("pfkey"));

			// 获取到基本用户信息。
			JSONObject userinfo = mTencent.request("user/get_simple_userinfo",params, "GET");
			LogUtil.d("loginWithQQ request userinfo result : " + userinfo.toString());
			// optString yields an empty string for a missing ret, so such a reply takes the else
			// branch.
			if (userinfo != null && userinfo.optString("ret").equals("0")) {
				LoginAccount account = new LoginAccount();
				account.loginType = 1;
				account.usid = usid;
				account.username = userinfo.optString("nickname");
				account.iconUrl = userinfo.optString("figureurl_qq_2");
				LoginAccount.saveAccount(account);
				// The message carries no data; QQLoginHandler reloads the account, so it must be
				// saved first.
				loginHandler.sendEmptyMessage(0);
			}else{
				// 做注销操作	
				mTencent.a();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
