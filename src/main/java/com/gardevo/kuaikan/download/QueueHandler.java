package com.gardevo.kuaikan.download;

import android.os.Handler;
import android.os.Message;

/**
 * Every message, whatever its content, advances the download queue on this handler's thread.
 */
final class QueueHandler extends Handler {
	final com.gardevo.kuaikan.download.DownloadManager owner;

	QueueHandler(com.gardevo.kuaikan.download.DownloadManager downloadmanager) {
		super();
		owner = downloadmanager;
	}

	public final void handleMessage(Message message) {
		owner.processNext();
	}
}
