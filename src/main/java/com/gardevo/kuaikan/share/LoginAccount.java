/*
 * Persists a logged-in account in PreferenceManager under the key.account.* keys. The
 * key.account.is.logined flag decides whether loadAccount rebuilds an account or returns null.
 */
package com.gardevo.kuaikan.share;

import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.libs.util.LogUtil;

public final class LoginAccount {
	public int loginType;
	public String username;
	public String usid;
	public String iconUrl;

	/**
	 * A null account is ignored; otherwise the flag is set true together with every field.
	 */
	public static void saveAccount(LoginAccount account) {
		if (account != null) {
			LogUtil.d("ShareLoginManager -> saveLoginAccount.");
			PreferenceManager.getInstance().putBoolean("key.account.is.logined", true);
			PreferenceManager.getInstance().putInt("key.account.type", account.loginType);
			PreferenceManager.getInstance().putString("key.account.username", account.username);
			PreferenceManager.getInstance().putString("key.account.usid", account.usid);
			PreferenceManager.getInstance().putString("key.account.usericonurl", account.iconUrl);
		}
	}

	/**
	 * Clearing the flag is what makes loadAccount return null, since the blanked fields are then
	 * never read.
	 */
	public static void deleteAccount() {
		LogUtil.d("ShareLoginManager -> deleteAccount.");
		PreferenceManager.getInstance().putBoolean("key.account.is.logined", false);
		PreferenceManager.getInstance().putString("key.account.type", "");
		PreferenceManager.getInstance().putString("key.account.username", "");
		PreferenceManager.getInstance().putString("key.account.usid", "");
		PreferenceManager.getInstance().putString("key.account.usericonurl", "");
	}

	/**
	 * Returns null whenever the flag is absent or false.
	 */
	public static LoginAccount loadAccount() {
		LoginAccount account = null;
		boolean isLogined = PreferenceManager.getInstance().getBoolean("key.account.is.logined", false);
		if (isLogined) {
			account = new LoginAccount();
			account.loginType = PreferenceManager.getInstance().getInt("key.account.type");
			// Missing string values come back as empty strings, not null.
			account.username = PreferenceManager.getInstance().getString("key.account.username", "");
			account.usid = PreferenceManager.getInstance().getString("key.account.usid", "");
			account.iconUrl = PreferenceManager.getInstance().getString("key.account.usericonurl", "");
		}

		return account;
	}
}
