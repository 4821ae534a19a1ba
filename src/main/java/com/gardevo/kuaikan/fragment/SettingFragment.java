/*
 * Builds the settings screen: it passes the layout and tag to BaseFragment, fills in the views in
 * initViews, and itself handles clicks and checkbox changes on the rows. Login, logout and cache
 * clearing are handed to small helper classes in this package. Those helpers reach back into the
 * package-private fields below to update the user name, the avatar and the cache toast. Checkbox
 * changes are written straight to PreferenceManager.
 */
package com.gardevo.kuaikan.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevo.kuaikan.MianzeActivity;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.fragment.catalog.DialogHelper;
import com.gardevo.kuaikan.settings.AppConfig;
import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.kuaikan.share.LoginAccount;
import com.gardevo.kuaikan.share.ShareLoginManager;
import com.gardevo.kuaikan.util2.ImageLoaderUtil;
import com.gardevo.libs.util.Utils;

/**  
 * 文件名：SettingFragment.java 
 * 内容：设置Fragment
 */

public class SettingFragment extends BaseFragment {
	private static final String TAG = SettingFragment.class.getName();
	
	/**
	 * Package-private so that SettingLoginListener and SettingLogoutListener can change these;
	 * they stay null until initViews runs.
	 */
	TextView userNameView = null;
	ImageView userProfileView = null;
	/**
	 * Created with the fragment and shared by every login and logout started from the account
	 * dialog.
	 */
	ShareLoginManager.LoginCallback loginListener = new SettingLoginListener(this);
	ShareLoginManager.CompletionCallback logoutListener = new SettingLogoutListener(this);
	/**
	 * A Handler built with no looper binds to the thread that constructs the fragment, so
	 * clear-cache completion is handled on that thread.
	 */
	Handler clearCacheHandler = new ClearCacheHandler(this);
	
	public SettingFragment() {
		super(R.layout.layout_setting, TAG);
	}
	
	@Override
	protected final void initViews(View view) {
		// 设置标题
		final TextView tvTop = (TextView) view.findViewById(R.id.tv_top_title);
		tvTop.setText(R.string.title_setting);
		
		view.findViewById(R.id.top_btn_back).setOnClickListener(this);
		
		// 是否检查新章节
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_update_notify);
		boolean updateNotify = AppConfig.isUpdateNotifyEnabled();
		checkBox.setChecked(updateNotify);
		// The saved value is set before the listener is attached, so loading it does not write the
		// preference back or show a toast.
		checkBox.setOnCheckedChangeListener(this);
		
		// 是否显示书架搜索框
		boolean showBsSearch = PreferenceManager.getInstance().getBoolean("show_bs_search", false);
		checkBox = (CheckBox) view.findViewById(R.id.cb_show_bs_search);
		checkBox.setChecked(showBsSearch);
		// Attached after setChecked for the same reason, so loading sends no bookshelf broadcast.
		checkBox.setOnCheckedChangeListener(this);
		
		view.findViewById(R.id.tv_share_app).setOnClickListener(this);
		view.findViewById(R.id.tv_mianze).setOnClickListener(this);
		view.findViewById(R.id.tv_clear_cache).setOnClickListener(this);
		view.findViewById(R.id.tv_help).setOnClickListener(this);
		
		TextView textView = null;
	    int appVersionCode = Utils.getVersionCode(getActivity()
	        .getApplicationContext());
	    textView = (TextView) view.findViewById(R.id.tv_version_code);
	    // Appending "" turns the int into text; setText with a bare int would treat it as a string
	    // resource id.
	    textView.setText(appVersionCode + "");
	    String appVersionName = Utils.getAppVersion(getActivity()
	        .getApplicationContext());
	    textView = (TextView) view.findViewById(R.id.tv_version_name);
	    textView.setText(appVersionName);
	    
	    // 分享登录功能
	    View loginView = view.findViewById(R.id.login_account);
	    loginView.setVisibility(View.GONE);
	    userNameView = (TextView) view.findViewById(R.id.user_name);
	    userProfileView = (ImageView) view.findViewById(R.id.user_profile);
	    // A saved account fills in the name and avatar; without one, the layout's defaults stay.
	    LoginAccount account = LoginAccount.loadAccount();
	    if (account != null) {
	    	userNameView.setText(account.username);
	    	ImageLoaderUtil.getImageLoader().displayImage(account.iconUrl, userProfileView,
	    			ImageLoaderUtil.getDisplayOptions(), ImageLoaderUtil.getFadeListener());
	    }
	    loginView.setClickable(true);
	    loginView.setOnClickListener(new LoginClickListener(this));
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		// 返回
		case R.id.top_btn_back :
			// getActivity can be null if the fragment is detached when the click arrives.
			if (this.getActivity() != null) {
				this.getActivity().finish();
			}
			break;
		case R.id.tv_help :
			
			Intent intent = new Intent(getActivity(),
					MianzeActivity.class);
			// MianzeActivity opens for both the help row and the mianze row, and the "from" extra
			// tells which one.
			intent.putExtra("from", "help");
			startActivity(intent);
			break;
		case R.id.tv_share_app :
			
			ShareLoginManager.shareApp(this.getActivity());
			break;
		case R.id.tv_mianze :
			
			Intent mianzeIntent = new Intent(getActivity(),
					MianzeActivity.class);
			mianzeIntent.putExtra("from", "mianze");
			startActivity(mianzeIntent);
			break;
		case R.id.tv_clear_cache :
			FragmentActivity activity = getActivity();
			// The row stays disabled until the dialog is answered, so repeated taps cannot stack
			// dialogs; ClearCacheDialogCallback re-enables it on both confirm and cancel.
			view.setClickable(false);
			
			DialogHelper.show(activity,
				R.string.dialog_clear_cache_title,
				R.string.dialog_clear_cache_hint,
				R.string.dialog_clear_cache_ok_button, new ClearCacheDialogCallback(this, view));
			break;
		default :
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
		int btnId = buttonView.getId();
		
		switch (btnId) {
		// 检查新章节
		case R.id.cb_update_notify :
			
			// A false result from putBoolean shows a failure toast, and the checkbox keeps its new
			// state either way.
			boolean checked = PreferenceManager.getInstance().putBoolean("enable_update_notify", isChecked);
			
			if (!checked) {
				Toast.makeText(getActivity(), "参数设置失败。", Toast.LENGTH_SHORT).show(); 
			}
			break;
		// 书架搜索
		case R.id.cb_show_bs_search :
			
			PreferenceManager.getInstance().putBoolean("show_bs_search", isChecked);
			// The INIT_BOOKSHELF action is broadcast after saving so any receiver can rebuild with
			// the new value; the write result is not checked here.
			this.getActivity().sendBroadcast(new Intent(
					"com.gardevo.kuaikan.action.INIT_BOOKSHELF"));
			break;

		default :
			break;
		}
	}
}
