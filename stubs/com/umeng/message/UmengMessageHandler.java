/*
 * Stand-in for the Umeng push SDK's UmengMessageHandler: the handler told of a custom (silent)
 * push message. It does nothing with it unless the app overrides it.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}
}
