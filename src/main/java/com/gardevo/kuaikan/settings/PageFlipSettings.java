/*
 * Stores the reader's page-flip mode as an index in shared preferences. setMode only stages a
 * value in a static field and save writes it, while getMode and the label lookup always read the
 * stored key, so a staged choice is not seen until save runs.
 */
package com.gardevo.kuaikan.settings;

import android.content.Context;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.util2.AppContextHolder;

/**
 * 翻页模式，序号对应R.array.read_flipper_mode_labels，也是PageView的翻页模式值。
 */
public final class PageFlipSettings {
	private static final String KEY_MODE = "read_flipper_mode";

	/** setMode选定、save写入的模式 */
	private static int mode = 0;

	public static void init(Context context) {
		PreferenceManager.init(context);
	}

	/**
	 * 已保存的模式序号，未设置时为0
	 */
	public static int getMode() {
		int index = PreferenceManager.getInstance().getInt(KEY_MODE);
		// An unset key reads as -1, so it and any index past the label array fall back to 0.
		return index >= 0 && index < getLabels().length ? index : 0;
	}

	/**
	 * 交给PageView.setFlipMode的值
	 */
	public static int getFlipMode() {
		return getMode();
	}

	public static CharSequence getModeLabel() {
		return getLabels()[getMode()];
	}

	public static void setMode(int newMode) {
		mode = newMode;
	}

	public static void save() {
		PreferenceManager.getInstance().putInt(KEY_MODE, mode);
	}

	private static String[] getLabels() {
		return AppContextHolder.getAppContext().getResources().getStringArray(R.array.read_flipper_mode_labels);
	}
}
