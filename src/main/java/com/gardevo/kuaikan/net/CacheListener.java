/*
 * Callbacks CacheTask uses to report empty, failed or completed cache runs.
 */
package com.gardevo.kuaikan.net;

public interface CacheListener {
	void onError();

	void onComplete(int taskType);

	void onEmpty();
}
