/*
 * Lazily created singleton that fetches a blacklist over HTTP and keeps the parsed map in memory.
 * updateBlackList submits a GET request to the config's blacklist URL only while no list is held
 * and the current channel is blacklisted. onSuccess stores the parser's result, and getBlackList
 * returns null until then. Because the list stays null until a response succeeds, calls made
 * before then can each submit a request.
 */
package com.gardevo.kuaikan.util;

import com.gardevo.kuaikan.model.parser.BlackListParser;
import com.gardevo.kuaikan.net.HttpExecutor;
import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.libs.util.LogUtil;

import java.util.HashMap;

public class BlackListManager implements
		com.gardevo.kuaikan.net.HttpRequest.ResponseCallback {

	private static final String TAG = BlackListManager.class.getName();

	private static BlackListManager instance = null;

	private HashMap<String, String> blackList = null;

	public static BlackListManager getInstance() {
		if (instance == null) {
			instance = new BlackListManager();
		}
		return instance;
	}

	public final void updateBlackList() {
		LogUtil.d(TAG, "updateBlackList() >>> 1");

		if (blackList == null
				&& OnlineConfig.getInstance().isBlacklistedChannel()) {
			String url = OnlineConfig.getInstance().getBlacklistUrl();

			HttpRequest entry = HttpRequest.newGetRequest(
					url,
					this, BlackListParser.getInstance());

			try {
				HttpExecutor.submitRequest(entry);
			} catch (Exception e) {
				e.printStackTrace();
			}

			LogUtil.d(TAG, "updateBlackList() >>> 2");
		}
	}

	public final HashMap<String, String> getBlackList() {
		return blackList;
	}

	@Override
	public final void onSuccess(HttpRequest entry) {
		if (entry != null && entry.result != null) {
			// Any non-null result replaces the list, and from then on updateBlackList does
			// nothing.
			blackList = (HashMap<String, String>) entry.result;

			LogUtil.d(TAG, "获取黑名单完成。共" + blackList.size() + "条数据。");
		}
	}

	@Override
	public final void onFailure(HttpRequest entry) {
		LogUtil.d(TAG, entry.error.getErrorMsg());
	}
}
