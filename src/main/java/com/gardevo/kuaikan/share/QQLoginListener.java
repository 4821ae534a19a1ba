/*
 * Receives the QQ login outcome: error and cancel only close the progress dialog, while completion
 * closes it and starts a worker thread that fetches the user profile from the response.
 */
package com.gardevo.kuaikan.share;

import android.app.Activity;
import android.os.Handler;

import com.gardevo.kuaikan.share.ShareLoginManager.LoginCallback;
import com.gardevo.kuaikan.util2.ProgressDialogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

final class QQLoginListener implements IUiListener {
	private final LoginCallback callback;
	private final Activity activity;
	private final Tencent mTencent;
	
	QQLoginListener(LoginCallback callback, Activity activity,Tencent mTencent){
		this.callback =callback;
		this.activity= activity;
		this.mTencent= mTencent;
	}

	@Override
	public final void onError(UiError e) {
		ProgressDialogUtil.dismiss();
	}

	@Override
	public final void onCancel() {
		ProgressDialogUtil.dismiss();
	}

	@Override
	public final void onComplete(Object response) {// send the message to get to callback.
		ProgressDialogUtil.dismiss();
		// Created here so the handler is bound to this thread's looper; the worker thread's
		// message then runs onLogin back on this thread.
		Handler loginHandler = new QQLoginHandler(this,callback);
		// get userinfo thread.
		new QQUserInfoThread(this,response,activity,mTencent,loginHandler).start();
	}
}
