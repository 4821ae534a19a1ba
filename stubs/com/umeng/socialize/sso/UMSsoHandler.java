/*
 * Stand-in for the Umeng social SDK's UMSsoHandler: a platform's single sign-on handler, kept by
 * the request code of its sign-on screen. No sign-on screen is started, so authorizeCallBack does
 * nothing.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	private final int requestCode;

	UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
