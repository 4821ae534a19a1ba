/*
 * Receives a successful login from ShareLoginManager and shows the account's name and avatar in
 * the owning SettingFragment; a null account leaves the views as they were. The owner's views must
 * already exist, because they are used without null checks.
 */
package com.gardevo.kuaikan.fragment;

import com.gardevo.kuaikan.share.LoginAccount;
import com.gardevo.kuaikan.share.ShareLoginManager;
import com.gardevo.kuaikan.util2.ImageLoaderUtil;
import com.gardevo.libs.util.LogUtil;

final class SettingLoginListener implements ShareLoginManager.LoginCallback {
	final SettingFragment owner;
	
	SettingLoginListener(SettingFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onLogin(LoginAccount account) {
		LogUtil.d("onLoginListener -> onLogin.");
		if (account != null) {
			owner.userNameView.setText(account.username);
    		ImageLoaderUtil.getImageLoader().displayImage(account.iconUrl, owner.userProfileView,
    				ImageLoaderUtil.getDisplayOptions(), ImageLoaderUtil.getFadeListener());	
		}
	}
}
