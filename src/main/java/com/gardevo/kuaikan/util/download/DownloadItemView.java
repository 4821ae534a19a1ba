/*
 * Declares the callback a download list row uses to report select-mode checkbox changes by
 * download id.
 */
package com.gardevo.kuaikan.util.download;

/**
 * A row of the download lists.
 */
public final class DownloadItemView {

	/**
	 * Told when the checkbox of a row is checked or unchecked in select mode.
	 */
	public interface ItemActionListener {
		void onItemCheckedChanged(long id, boolean checked);
	}
}
