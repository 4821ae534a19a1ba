/*
 * Maps the stored screen-off index to a timeout in milliseconds and to a label. An unset or
 * out-of-range index reads as the default index 2, which is five minutes. setTime only stages an
 * index and save writes it, so save without a prior setTime writes 2.
 */
package com.gardevo.kuaikan.settings;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.util2.AppContextHolder;

/**
 * 阅读时屏幕关闭时间，序号对应R.array.screen_off_time_labels。
 */
public final class WakeLockSettings {
	private static final String KEY_TIME = "read_screen_off_time";

	/** 各项的亮屏时长(毫秒)，0为阅读时常亮 */
	private static final int[] TIMEOUTS = { 60 * 1000, 3 * 60 * 1000, 5 * 60 * 1000, 10 * 60 * 1000,
			30 * 60 * 1000, 0 };
	private static final int DEFAULT_INDEX = 2;

	/** setTime选定、save写入的序号 */
	private static int time = DEFAULT_INDEX;

	public static int getTime() {
		int index = PreferenceManager.getInstance().getInt(KEY_TIME, DEFAULT_INDEX);
		return index >= 0 && index < TIMEOUTS.length ? index : DEFAULT_INDEX;
	}

	/**
	 * 亮屏时长(毫秒)，0表示保持到离开阅读页
	 */
	public static int getTimeout() {
		return TIMEOUTS[getTime()];
	}

	public static CharSequence getTimeLabel() {
		return AppContextHolder.getAppContext().getResources().getStringArray(R.array.screen_off_time_labels)[getTime()];
	}

	public static void setTime(int index) {
		time = index;
	}

	public static void save() {
		PreferenceManager.getInstance().putInt(KEY_TIME, time);
	}
}
