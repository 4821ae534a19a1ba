/*
 * Process-wide singleton holding remote configuration: server hosts, a version number used in two
 * URLs, feature flags and an ad interval. init registers a ConfigListener with the analytics SDK.
 * It then restores previously persisted values from the preferences file, so flags are available
 * before fresh data arrives. Hosts and classifyVersion are private with no setters, and only the
 * flags and interval are changed, by the listener writing into the package-private fields.
 */
package com.gardevo.kuaikan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.gardevo.libs.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class OnlineConfig {

	static final String TAG = OnlineConfig.class.getName();

	private static OnlineConfig instance = null;

	Context context = null;

	/**
	 * Must match the file name ConfigListener opens when it persists values.
	 */
	private final String configName = "umeng_online_config";

	SharedPreferences prefs = null;

	private String bookshelfHost = "http://bookshelf.html5.qq.com";
	private String apiHost = "http://203.0.113.1:8080";
	private int classifyVersion = 220;
	private String blacklistHost = "http://203.0.113.1:8080";
	private String userHost = "http://203.0.113.1:8080";
	private String blacklistChannels = "";
	boolean forceUpdate = false;
	boolean blacklistEnabled = false;
	boolean bookshelfAdsEnabled = true;
	boolean bookcityAdsEnabled = false;
	boolean pushEnabled = false;
	/**
	 * In seconds; getAdPlayIntervalMillis multiplies by 1000, so the default 60 becomes 60000.
	 */
	int adPlayIntervalSeconds = 60;

	private String pushHost = "http://203.0.113.1:8080";

	boolean gameShortcutEnabled = false;

	/**
	 * Used to update blacklist.
	 */
	Handler handler = new ConfigHandler(this);

	private OnlineConfig() {
	}

	public static OnlineConfig getInstance() {
		if (instance == null) {
			instance = new OnlineConfig();
		}

		return instance;
	}

	/**
	 * Must run before isBlacklistedChannel can match, since that check needs context.
	 */
	public final void init(Context context) {
		this.context = context;

		if (this.context == null) {
			this.context = context;
		}

		if (this.context != null) {
			MobclickAgent.updateOnlineConfig(this.context);

			MobclickAgent
					.setOnlineConfigureListener(new ConfigListener(this));
		}

		if (prefs == null) {
			prefs = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
		}

		// The "enable_push" key works as a marker that ConfigListener has written at least once.
		// On a first run the field defaults stay and no blacklist fetch starts here.
		if (prefs.contains("enable_push")) {
			blacklistChannels = prefs.getString("blacklist_channel_id",
					blacklistChannels);

			bookshelfAdsEnabled = prefs.getBoolean("enable_bookshelf_ads",
					bookshelfAdsEnabled);

			bookcityAdsEnabled = prefs.getBoolean("enable_bookcity_ads",
					bookcityAdsEnabled);

			blacklistEnabled = prefs.getBoolean("enable_blacklist",
					blacklistEnabled);

			forceUpdate = prefs.getBoolean("enable_force_update"
					, forceUpdate);

			pushEnabled = prefs.getBoolean("enable_push"
					, pushEnabled);

			gameShortcutEnabled = prefs.getBoolean("enable_game_shortcut"
					, gameShortcutEnabled);

			adPlayIntervalSeconds = prefs.getInt("bs_ad_play_interval_time",
					adPlayIntervalSeconds);

			// 初始化黑名单
			BlackListManager.getInstance().updateBlackList();
		}
	}

	public final String getBookshelfHost() {
		return bookshelfHost;
	}

	public final String getClassifyUrl() {
		// With classifyVersion 220 this ends in "/ajax?m=get_classify_api&version=220";
		// getBlacklistUrl appends the same version.
		return apiHost + "/ajax?m=get_classify_api&version=" + classifyVersion;
	}

	public final String getBlacklistUrl() {
		return blacklistHost + "/get_blacklist_api.php?version="
				+ classifyVersion;
	}

	public final String getUserHost() {
		return userHost;
	}

	public final boolean isForceUpdate() {
		return forceUpdate;
	}

	public final boolean isPushEnabled() {
		return pushEnabled;
	}

	public final int getAdPlayIntervalMillis() {
		return adPlayIntervalSeconds * 1000;
	}

	public final String getPushHost() {
		return pushHost;
	}

	/**
	 * Example: with blacklistChannels "a;b" and UMENG_CHANNEL "B", the case-insensitive match
	 * returns true. The result is false when the flag is off, the list is empty or context is
	 * null.
	 */
	public final boolean isBlacklistedChannel() {
		boolean result = false;

		if (blacklistEnabled) {
			if (!TextUtils.isEmpty(this.blacklistChannels) && context != null) {
				String currentChannel = Utils.getMetaData(
						context.getApplicationContext(), "UMENG_CHANNEL");

				String[] blacklistedChannels = blacklistChannels.split(";");
				for (int i = 0; i < blacklistedChannels.length; i++) {
					if (blacklistedChannels[i]
							.equalsIgnoreCase(currentChannel)) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}
}
