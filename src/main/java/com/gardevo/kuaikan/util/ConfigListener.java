/*
 * Receives online parameters from the analytics SDK and copies each flag and the ad interval into
 * the owning OnlineConfig's fields. It also persists them to the same preferences file that init
 * reads at the next start. After writing everything, it posts a message to the owner's handler,
 * which triggers the blacklist update on that handler's thread.
 */
package com.gardevo.kuaikan.util;

import android.content.Context;

import com.gardevo.libs.util.LogUtil;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

final class ConfigListener implements
UmengOnlineConfigureListener {

	final OnlineConfig owner;

	ConfigListener(OnlineConfig owner) {
		this.owner = owner;
	}

	@Override
	public final void onDataReceived(JSONObject json) {
	    if (json != null) {
	        writeUmengParam(json);
	    }
	}

	private void writeUmengParam(JSONObject json) {
		LogUtil.d(OnlineConfig.TAG, "writeUmengParam() >>> context="
				+ owner.context + ", json=" + json);

	    // Uses the same file name as OnlineConfig's configName. Lazy creation is needed because
	    // init registers this listener before it assigns prefs.
	    if (owner.context != null && json != null) {
	    	if (owner.prefs == null) {
	    		owner.prefs = owner.context.getSharedPreferences(
	    				"umeng_online_config", Context.MODE_PRIVATE);
	    	}

	        // A flag is true only for exactly 1, and a missing key gives optInt 0, so an absent or
	        // other value such as 2 turns the flag off. Each commit is a separate synchronous
	        // write.
	        owner.bookshelfAdsEnabled = json
	        		.optInt("enable_bookshelf_ads") == 1;
	        owner.prefs.edit().putBoolean("enable_bookshelf_ads"
	        		, owner.bookshelfAdsEnabled).commit();

	        owner.bookcityAdsEnabled = json
	        		.optInt("enable_bookcity_ads") == 1;
	        owner.prefs.edit().putBoolean("enable_bookcity_ads"
	        		, owner.bookcityAdsEnabled).commit();

	        owner.blacklistEnabled = json
	        		.optInt("enable_blacklist") == 1;
	        owner.prefs.edit().putBoolean("enable_blacklist"
	        		, owner.blacklistEnabled).commit();

	        owner.forceUpdate = json
	        		.optInt("enable_force_update") == 1;
	        owner.prefs.edit().putBoolean("enable_force_update"
	        		, owner.forceUpdate).commit();

	        owner.pushEnabled = json
	        		.optInt("enable_push") == 1;
	        owner.prefs.edit().putBoolean("enable_push"
	        		, owner.pushEnabled).commit();

	        owner.gameShortcutEnabled = json
	        		.optInt("enable_game_shortcut") == 1;
	        owner.prefs.edit().putBoolean("enable_game_shortcut"
	        		, owner.gameShortcutEnabled).commit();

	        // Unlike the flags, the interval keeps its current value when the key is missing or
	        // not numeric.
	        owner.adPlayIntervalSeconds = json
	        		.optInt("bs_ad_play_interval_time", owner.adPlayIntervalSeconds);
	        owner.prefs.edit().putInt("bs_ad_play_interval_time"
	        		, owner.adPlayIntervalSeconds).commit();

	        LogUtil.d(OnlineConfig.TAG, "get blacklist >>> ");

	        // 更新黑名单
	        owner.handler.obtainMessage().sendToTarget();
	    }
	}

}
