/*
 * Stores a font size level, clamped to 1 to 10, and a font type in preferences; each call derives
 * the pixel size from the level using the app's display metrics.
 */
package com.gardevo.kuaikan.settings;

import android.util.TypedValue;

import com.gardevo.kuaikan.util2.AppContextHolder;

/**
 * 阅读字体设置：字号级别和字体类型(0:默认字体; 1:系统字体)，改变即保存。
 */
public final class FontSettings {
	private static final String KEY_SIZE_LEVEL = "read_font_size_level";
	private static final String KEY_TYPE = "read_font_type";

	private static final int MIN_LEVEL = 1;
	private static final int MAX_LEVEL = 10;
	private static final int DEFAULT_LEVEL = 4;

	public static int getSizeLevel() {
		int level = PreferenceManager.getInstance().getInt(KEY_SIZE_LEVEL, DEFAULT_LEVEL);
		return Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
	}

	/**
	 * 正文字号(像素)：级别1为14sp，每级加2sp
	 */
	public static float getSize() {
		// Level 4, the default, gives 12 + 8 = 20sp; level 10 gives 32sp.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 + 2 * getSizeLevel(),
				AppContextHolder.getAppContext().getResources().getDisplayMetrics());
	}

	/**
	 * @param direction 0:减小一级; 1:增大一级
	 */
	public static void adjustSize(int direction) {
		// Any direction but 1 decreases. The clamp below makes a step past 1 or 10 store the same
		// level again.
		int level = getSizeLevel() + (direction == 1 ? 1 : -1);
		PreferenceManager.getInstance().putInt(KEY_SIZE_LEVEL, Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level)));
	}

	public static int getType() {
		return PreferenceManager.getInstance().getInt(KEY_TYPE, 0);
	}

	public static void setType(int type) {
		PreferenceManager.getInstance().putInt(KEY_TYPE, type);
	}
}
