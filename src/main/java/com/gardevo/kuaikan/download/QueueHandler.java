/*
 * Any message, whatever it holds, starts the queue head through processNext, on the looper of the
 * thread that created the handler.
 */
package com.gardevo.kuaikan.download;

import android.os.Handler;
import android.os.Message;

final class QueueHandler extends Handler {
	final DownloadManager owner;

	QueueHandler(DownloadManager manager) {
		super();
		owner = manager;
	}

	public final void handleMessage(Message message) {
		owner.processNext();
	}
}
