/*
 * Opens the account dialog when the login row in settings is tapped. Its items come from
 * R.array.login_account, and taps go to AccountDialogClickListener, whose index order must match
 * that array.
 */
package com.gardevo.kuaikan.fragment;

import android.view.View;

import com.gardevo.kuaikan.R;
import com.gardevo.libs.util.DialogUtil;

final class LoginClickListener implements View.OnClickListener {
	final SettingFragment owner;
	
	LoginClickListener(SettingFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		DialogUtil.getAlertDialog(owner.getActivity(), R.style.CustomAlertDialog)
    	.setTitle(owner.getString(R.string.select_account)).setCancelable(true)
    	.setItems(R.array.login_account, new AccountDialogClickListener(owner)).create().show();
	}
}
