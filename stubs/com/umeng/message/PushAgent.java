/*
 * Stand-in for the Umeng push SDK's PushAgent: no push service runs, so enabling and starting do
 * nothing; it keeps the message and notification-click handlers it is given, so that a message or a
 * notification click can be handed to the handler the app registered.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent instance = null;

	private UmengMessageHandler messageHandler = null;

	private UmengNotificationClickHandler clickHandler = null;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
	}

	public void onAppStart() {
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		this.messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		this.clickHandler = handler;
	}

	/** The message handler last given, or null. */
	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	/** The notification-click handler last given, or null. */
	public UmengNotificationClickHandler getNotificationClickHandler() {
		return clickHandler;
	}
}
