/*
 * Receives the cache-cleared notice from ChapterCache and forwards it as an empty message to the
 * owning SettingFragment's ClearCacheHandler, which updates the screen.
 */
package com.gardevo.kuaikan.fragment;

import com.gardevo.kuaikan.data.ChapterCache;

final class ClearCacheCallback implements ChapterCache.ClearCallback {
	final SettingFragment owner;
	
	ClearCacheCallback(SettingFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onCleared() {
		if (owner.clearCacheHandler != null) {
			owner.clearCacheHandler.sendEmptyMessage(0);
		}
	}
}
