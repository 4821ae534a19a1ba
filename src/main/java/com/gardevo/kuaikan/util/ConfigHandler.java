/*
 * Treats every message, whatever its content, as a request to update the blacklist, running it on
 * the looper of the thread that created the handler.
 */
package com.gardevo.kuaikan.util;

import android.os.Handler;
import android.os.Message;

final class ConfigHandler extends Handler {
	
	final OnlineConfig owner;

	ConfigHandler(OnlineConfig owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		BlackListManager.getInstance().updateBlackList();
	}

}
