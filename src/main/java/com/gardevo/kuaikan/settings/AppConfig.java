/*
 * Reads setting switches from preferences on every call and never keeps them.
 */
package com.gardevo.kuaikan.settings;

/**
 * 设置项开关，读取设置页写入的偏好设置
 */
public final class AppConfig {

	/**
	 * 音量键翻页：ReadSettingActivity写入1或0，从未设置(-1)时默认开启
	 */
	public static boolean isVolumeKeyPaging() {
		// Anything but 0 counts as on, so a stored 1 and the unset -1 both enable it.
		return PreferenceManager.getInstance().getInt("enable_volumn_flip") != 0;
	}

	/**
	 * 检查新章节并通知：SettingFragment写入，默认开启
	 */
	public static boolean isUpdateNotifyEnabled() {
		return PreferenceManager.getInstance().getBoolean("enable_update_notify", true);
	}
}
