/*
 * Shows one of three fragments in the window's content view, chosen by the int extra "tag" of the
 * launching intent. It registers with KuaikanApplication on create and unregisters on destroy. It
 * passes activity results on to the social SSO handler.
 */
package com.gardevo.kuaikan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.gardevo.kuaikan.fragment.BookCityFragment;
import com.gardevo.kuaikan.fragment.SearchFragment;
import com.gardevo.kuaikan.fragment.SettingFragment;
import com.gardevo.kuaikan.share.ShareLoginManager;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 通用页面：按extra "tag"显示 1 搜索、2 书城、3 设置
 */
public class CommonActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((KuaikanApplication) this.getApplication()).addActivity(this);

		// 恢复时页面由FragmentManager还原
		if (savedInstanceState == null) {
			Fragment fragment = null;
			switch (this.getIntent().getIntExtra("tag", 0)) {
			case 1:
				fragment = new SearchFragment();
				break;
			case 2:
				fragment = new BookCityFragment();
				break;
			case 3:
				fragment = new SettingFragment();
				break;
			// Any other tag closes the activity at once with nothing added, including a missing
			// extra, which reads as 0.
			default:
				this.finish();
				return;
			}
			// android.R.id.content is the window's root, so no layout file is needed.
			this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 设置页登录的SSO结果交给对应的SSO handler
		UMSsoHandler ssoHandler = ShareLoginManager.getShareService(this).getConfig().getSsoHandler(requestCode);
		// A null handler means requestCode did not come from an SSO login, so only super sees the
		// result.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		((KuaikanApplication) this.getApplication()).removeActivity(this);
		super.onDestroy();
	}
}
