/*
 * Sets up preferences, the database helper and the online config, in that order, from the given
 * context. PreferenceManager.init does nothing when its instance already exists.
 */
package com.gardevo.kuaikan.util2;

import android.content.Context;

import com.gardevo.kuaikan.data.DatabaseHelper;
import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.kuaikan.util.OnlineConfig;

/**
 * 应用的初始化：启动页和后台服务在使用数据前调用，已初始化的部分不重复执行
 */
public final class AppInitializer {

	public static void init(Context context) {
		PreferenceManager.init(context);
		DatabaseHelper.init(context);
		// 在线参数
		OnlineConfig.getInstance().init(context);
	}
}
