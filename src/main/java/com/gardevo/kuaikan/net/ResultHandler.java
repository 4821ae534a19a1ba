package com.gardevo.kuaikan.net;

import android.os.Handler;
import android.os.Message;

/**
 * Delivers a RequestRunnable's outcome on the Looper it was created on. The callback is read from
 * owner.request at delivery time.
 */
final class ResultHandler extends Handler {
	final RequestRunnable owner;

	ResultHandler(RequestRunnable owner) {
		this.owner = owner;
	}

	/*
	 * handleMessage() defines the operations to perform when the Handler
	 * receives a new Message to process: 1 is success, 0 is failure.
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message inputMessage) {
		switch (inputMessage.what) {
		case 1:
			if (owner.request.callback != null) {
				owner.request.callback.onSuccess(owner.request);
			}
			break;
		case 0:
			if (owner.request.callback != null) {
				owner.request.callback.onFailure(owner.request);
			}
			break;
		}

		super.handleMessage(inputMessage);
	}
}
