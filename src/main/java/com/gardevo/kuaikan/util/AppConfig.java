/*
 * Gives the shelf ad refresh interval in seconds, converted from the online config's millisecond
 * value by integer division, so 90500 ms yields 90.
 */
package com.gardevo.kuaikan.util;

/**
 * 广告设置，取自在线参数
 */
public class AppConfig {

	private static AppConfig instance = null;

	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	/**
	 * 书架广告刷新间隔（秒），在线参数 bs_ad_play_interval_time
	 */
	public final long getAdRefreshInterval() {
		return OnlineConfig.getInstance().getAdPlayIntervalMillis() / 1000;
	}
}
