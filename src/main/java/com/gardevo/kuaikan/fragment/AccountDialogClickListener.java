/*
 * Maps the index of the item tapped in the account dialog to a ShareLoginManager call: the first
 * two items start a login and the third logs out. Each call passes the owning SettingFragment's
 * activity and its shared login or logout callback, so the result updates that fragment's views.
 */
package com.gardevo.kuaikan.fragment;

import android.content.DialogInterface;

import com.gardevo.kuaikan.share.ShareLoginManager;

final class AccountDialogClickListener implements DialogInterface.OnClickListener {
	final SettingFragment owner;
	
	AccountDialogClickListener(SettingFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0 :
			ShareLoginManager.loginWithQQ(owner.getActivity(), owner.loginListener);
			break;
		case 1 :
			ShareLoginManager.loginWithWeibo(owner.getActivity(), owner.loginListener);
			break;
		case 2 :
			
			ShareLoginManager.logout(owner.logoutListener);
			break;
		default :
			break;
		}
	}
	
}
