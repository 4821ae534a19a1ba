/*
 * Finishes the Weibo login: closes the progress dialog and, when the fetched user has a login
 * account, logs its fields, saves an account of login type 2 with its name, usid and icon url, and
 * passes it to the callback; otherwise the flow ends with no callback.
 */
package com.gardevo.kuaikan.share;

import com.gardevo.kuaikan.share.ShareLoginManager.LoginCallback;
import com.gardevo.kuaikan.util2.ProgressDialogUtil;
import com.gardevo.libs.util.LogUtil;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.listener.SocializeListeners;

final class WeiboUserInfoListener implements SocializeListeners.FetchUserListener {
	final WeiboLoginListener owner;
	private final LoginCallback listener;
	
	WeiboUserInfoListener(WeiboLoginListener owner,LoginCallback listener){
		this.owner= owner;
		this.listener= listener;
	}

	@Override
	public final void onComplete(int stCode, SocializeUser user) {
		// Dismissed before the null check so the dialog closes even when no account arrives.
		ProgressDialogUtil.dismiss();
		LogUtil.d("loginWithWeibo -> getUserInfo -> onComplete");
		if (user != null && user.mLoginAccount != null) {
        	LogUtil.d("loginWithWeibo -> onComplete nickName : " + user.mLoginAccount.getUserName());
        	LogUtil.d("loginWithWeibo -> onComplete usid : " + user.mLoginAccount.getUsid());
        	LogUtil.d("loginWithWeibo -> onComplete profile url : " + user.mLoginAccount.getProfileUrl());
        	LogUtil.d("loginWithWeibo -> onComplete icon url : " + user.mLoginAccount.getAccountIconUrl());
        	// 保存登录账号的基本数据
        	LoginAccount account = new LoginAccount();
        	// The QQ path stores 1 here; this Weibo path stores 2.
        	account.loginType = 2;
        	account.username= user.mLoginAccount.getUserName();
        	account.usid= user.mLoginAccount.getUsid();
        	account.iconUrl= user.mLoginAccount.getAccountIconUrl();
        	LoginAccount.saveAccount(account);
        	// The account is saved even when no callback was given.
        	if (listener != null) {
        		listener.onLogin(account);
        	}
        }
	}

	@Override
	public final void onStart() {
		LogUtil.d("loginWithWeibo -> getUserInfo -> onStart");
	}	 

}
