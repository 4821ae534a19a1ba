/*
 * Shows the stored account's name and icon. Back finishes the activity, and logout opens a
 * confirmation dialog whose result is handled by ProfileDialogCallback.
 */
package com.gardevo.kuaikan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardevo.kuaikan.fragment.catalog.DialogHelper;
import com.gardevo.kuaikan.share.LoginAccount;
import com.gardevo.kuaikan.util2.ImageLoaderUtil;

public class ProfileActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_profile);

		this.findViewById(R.id.top_btn_back).setOnClickListener(this);
		this.findViewById(R.id.top_btn_logout).setOnClickListener(this);

		TextView nameView = (TextView) this.findViewById(R.id.tv_profile_name);
		ImageView profileView = (ImageView) this.findViewById(R.id.iv_profile_icon);
		// Expects a stored account when opened: the result is used without a null check.
		LoginAccount account = LoginAccount.loadAccount();
		nameView.setText(account.username);
		ImageLoaderUtil.getImageLoader().displayImage(account.iconUrl, profileView, ImageLoaderUtil.getDisplayOptions(),
				ImageLoaderUtil.getFadeListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			this.finish();
			break;
		case R.id.top_btn_logout:
			DialogHelper.show(this, R.string.tips, R.string.dialog_content_logout, R.string.dialog_button_ok,
					new ProfileDialogCallback(this));
			break;
		}
	}
}
