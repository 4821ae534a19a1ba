/*
 * Handler that, on any message, reloads the saved login account and passes it to the login
 * callback; message contents are ignored, so arrival alone reports a finished QQ login.
 */
package com.gardevo.kuaikan.share;

import android.os.Handler;
import android.os.Message;

import com.gardevo.kuaikan.share.ShareLoginManager.LoginCallback;

final class QQLoginHandler extends Handler {
	final QQLoginListener owner;
	private final LoginCallback callback;

	QQLoginHandler(QQLoginListener owner, LoginCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void handleMessage(Message msg) {
		LoginAccount account = LoginAccount.loadAccount();
		callback.onLogin(account);
	}
}
