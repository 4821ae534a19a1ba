/*
 * Follows the Weibo login started by loginWithWeibo: shows the progress dialog when it starts and,
 * on completion, fetches the user info through the shared social service, handing the caller's
 * callback to WeiboUserInfoListener.
 */
package com.gardevo.kuaikan.share;

import android.app.Activity;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.share.ShareLoginManager.LoginCallback;
import com.gardevo.kuaikan.util2.ProgressDialogUtil;
import com.gardevo.libs.util.LogUtil;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

final class WeiboLoginListener implements SocializeListeners.SocializeClientListener {
	private final Activity activity;
	private final LoginCallback listener;
	
	WeiboLoginListener(Activity activity, LoginCallback listener){
		this.activity= activity;
		this.listener= listener;
	}

	@Override
	public final void onStart() {
		// 显示加载进度条
		LogUtil.d("loginWithWeibo -> onStart");
		ProgressDialogUtil.show(activity,activity.getString(R.string.progress_hint_logining_please_wait));
	}

	@Override
	public final void onComplete(int status, SocializeEntity entity) {
		// status is not checked, so the user-info fetch runs after any completion.
		LogUtil.d("loginWithWeibo -> onComplete");

		// 获取用户数据
		ShareLoginManager.shareService.getUserInfo(activity, new WeiboUserInfoListener(this,listener));
	}

	

}
