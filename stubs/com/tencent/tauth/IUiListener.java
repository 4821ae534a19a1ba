/*
 * Stand-in for the Tencent open SDK's IUiListener (QQ sign-in): told how a sign-in ended.
 */
package com.tencent.tauth;

public interface IUiListener {
	public void onComplete(Object response);

	public void onError(UiError e);

	public void onCancel();
}
