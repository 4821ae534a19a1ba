/*
 * Serializable so it can ride in a broadcast Intent extra. Progress is 0 while the size is
 * unknown, and a removed download is reported with a null package.
 */
package com.gardevo.kuaikan.util.download;

import java.io.Serializable;

/**
 * One app download as reported by AppDownloadManager's broadcast (extra key.download.status of
 * android.intent.action.DOWNLOAD_UPDATE_STATUS): the download id, the app's package and the
 * progress in percent (0-100).
 */
public class DownloadTask implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public String packageName;
	public long progress;
}
