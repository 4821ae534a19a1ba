/*
 * Resets the owning SettingFragment's account area after logout, putting back the login label and
 * the app icon in place of the user's name and avatar.
 */
package com.gardevo.kuaikan.fragment;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.share.ShareLoginManager;

final class SettingLogoutListener implements ShareLoginManager.CompletionCallback {
	final SettingFragment owner;
	
	SettingLogoutListener(SettingFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onFinish() {
		owner.userNameView.setText(owner.getString(R.string.login));
		owner.userProfileView.setImageResource(R.drawable.icon);
	}
}
