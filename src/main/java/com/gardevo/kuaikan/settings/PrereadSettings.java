/*
 * Maps a stored preread index to a chapter count. An unset or out-of-range index reads as index 1,
 * which is five chapters. savePrereadIndex stores whatever it is given and relies on this
 * read-side check.
 */
package com.gardevo.kuaikan.settings;

/**
 * 预读(预先缓存)章节数，序号对应R.array.prefetch_setting_labels。
 */
public final class PrereadSettings {
	private static final String KEY_INDEX = "read_preread_index";

	private static final int[] COUNTS = { 3, 5, 10, 20 };
	private static final int DEFAULT_INDEX = 1;

	public static int getPrereadIndex() {
		int index = PreferenceManager.getInstance().getInt(KEY_INDEX, DEFAULT_INDEX);
		return index >= 0 && index < COUNTS.length ? index : DEFAULT_INDEX;
	}

	public static int getPrereadCount() {
		return COUNTS[getPrereadIndex()];
	}

	/**
	 * 保存选中的预读项序号
	 */
	public static void savePrereadIndex(int index) {
		PreferenceManager.getInstance().putInt(KEY_INDEX, index);
	}
}
