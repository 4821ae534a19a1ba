/*
 * Keeps the paper mode and a separate night switch in preferences, and maps a mode ordinal to its
 * text, background and status colour resources. setMode only changes the in-memory choice, while
 * getMode reads the preference, so getMode sees a new mode only after save.
 */
package com.gardevo.kuaikan.settings;

import com.gardevo.kuaikan.R;

/**
 * 阅读背景设置：背景模式和夜间模式，存于偏好设置。
 * 模式的序号即下面各资源表的下标；夜间模式(BG_MODE_NIGHT2)由开关控制，不作为背景模式保存。
 */
public final class BackgroundSettings {

	public enum BackgroundMode {
		BG_MODE_BROWN, //棕色纸张
		BG_MODE_WHITE, //白色纸张
		BG_MODE_HUYAN, //护眼(纯色)
		BG_MODE_NIGHT2 //夜间(纯色)
	}

	private static final String KEY_MODE = "read_background_mode";
	private static final String KEY_NIGHT = "enable_night_mode";

	/** 正文颜色 */
	private static final int[] TEXT_COLORS = { R.color.read_text_brown, R.color.read_text_white,
			R.color.read_text_huyan, R.color.read_text_night };
	/** 背景：纸张模式为图片，护眼和夜间为颜色 */
	private static final int[] BACKGROUNDS = { R.drawable.paper, R.drawable.paper_white,
			R.color.read_bg_huyan, R.color.read_bg_night };
	/** 纸张背景下页眉页脚的颜色 */
	private static final int[] PAPER_COLORS = { R.color.read_status_brown, R.color.read_status_white,
			R.color.read_text_huyan, R.color.read_text_night };

	/** setMode选定、save写入的模式 */
	private static BackgroundMode mode = BackgroundMode.BG_MODE_BROWN;

	public static void setMode(BackgroundMode newMode) {
		mode = newMode;
	}

	public static void save() {
		PreferenceManager.getInstance().putInt(KEY_MODE, mode.ordinal());
	}

	/**
	 * 已保存的背景模式，未设置时为棕色纸张
	 */
	public static BackgroundMode getMode() {
		int index = PreferenceManager.getInstance().getInt(KEY_MODE);
		// Rejects the unset -1 and every index from the night mode on, so a stored night ordinal
		// reads back as brown and a caller indexing three buttons stays in range.
		if (index < 0 || index >= BackgroundMode.BG_MODE_NIGHT2.ordinal()) {
			return BackgroundMode.BG_MODE_BROWN;
		}
		return BackgroundMode.values()[index];
	}

	/**
	 * Each of the three tables has four entries in enum order, so any ordinal, the night mode
	 * included, indexes them.
	 */
	public static int getTextColorRes(int ordinal) {
		return TEXT_COLORS[ordinal];
	}

	public static int getBackgroundRes(int ordinal) {
		return BACKGROUNDS[ordinal];
	}

	public static int getPaperColorRes(int ordinal) {
		return PAPER_COLORS[ordinal];
	}

	public static boolean isNightMode() {
		return PreferenceManager.getInstance().getBoolean(KEY_NIGHT, false);
	}

	public static void toggleNightMode() {
		PreferenceManager.getInstance().putBoolean(KEY_NIGHT, !isNightMode());
	}
}
