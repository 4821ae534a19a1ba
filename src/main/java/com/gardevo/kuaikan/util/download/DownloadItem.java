/*
 * Reads its row through AppDownloadManager.load in the constructor, one query per item, and keeps
 * it as a snapshot that later row changes do not update. Without a created manager or a row, it
 * keeps the defaults: empty path and title, null icon, and timestamp and status 0. An empty path
 * is how restart and remove detect a missing row.
 */
package com.gardevo.kuaikan.util.download;

/**
 * One download of the lists, read from AppDownloadManager's store by its id when made, so its path
 * stays known after the download is removed. The selected flag is the list's select mode.
 */
public class DownloadItem {

	private final long id;
	private boolean selected;
	private int status;
	String path = "";
	String title = "";
	String iconUrl;
	long lastModified;

	public DownloadItem(long id) {
		this.id = id;
		AppDownloadManager manager = AppDownloadManager.instance;
		if (manager != null) {
			manager.load(this);
		}
	}

	public long getId() {
		return id;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * The finished file's path.
	 */
	public String getPath() {
		return path;
	}

	public String getTitle() {
		return title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public long getLastModified() {
		return lastModified;
	}
}
