/*
 * Runs the home screen: a two-page ViewPager kept in step with two radio tab buttons, a top bar, a
 * popup menu and a notice banner. onCreate first sets up app-wide state: the app context holder,
 * DownloadManager, and the static version and channel strings. It then builds the views, posts a
 * StartupTask to run 200 ms later and registers the notice receiver. Checking a tab moves the
 * pager, and selecting a page checks its tab. The popup menu is built once, and its account row is
 * refreshed from the stored LoginAccount each time it opens. Back must be pressed twice within two
 * seconds to end the application.
 */
package com.gardevo.kuaikan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevo.kuaikan.download.DownloadManager;
import com.gardevo.kuaikan.fragment.BookShelfFragment;
import com.gardevo.kuaikan.fragment.catalog.DialogHelper;
import com.gardevo.kuaikan.fragment.catalog.ListDialogHelper;
import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.kuaikan.share.LoginAccount;
import com.gardevo.kuaikan.share.ShareLoginManager;
import com.gardevo.kuaikan.util.OnlineConfig;
import com.gardevo.kuaikan.util2.AppContextHolder;
import com.gardevo.kuaikan.util2.ImageLoaderUtil;
import com.gardevo.libs.util.DeviceUtil;
import com.gardevo.libs.util.LogUtil;
import com.gardevo.libs.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private static final String TAG = MainActivity.class.getName();

	/**
	 * Static, so other code can read them after the first onCreate; both stay empty strings until
	 * then.
	 */
	public static String appVersion = "";
	public static String channel = "";

	/**
	 * Makes onWindowFocusChanged store the status bar height only on this instance's first focus
	 * gain.
	 */
	private boolean firstFocus = true;
	/**
	 * Time of the back press that last showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long lastBackPressTime = 0;

	/**
	 * Not assigned in this class; startFeedback does nothing while it is null, and onDestroy
	 * clears it.
	 */
	FeedbackAgent feedbackAgent = null;

	private Context context = null;

	private ViewPager viewPager = null;
	private FragmentPagerAdapter pagerAdapter = null;

	/**
	 * Index i holds the button with id tabIds[i] and matches pager page i: 0 for the bookshelf, 1
	 * for the other tab.
	 */
	private RadioButton[] tabButtons = null;
	private View moreButton = null;

	BookShelfFragment bookShelfFragment = null;
	/**
	 * Created on the first showMenu call and reused afterwards, so its listeners and account views
	 * are wired only once.
	 */
	private PopupWindow menuPopup = null;
	private View menuView = null;

	/**
	 * Null until the menu is first built; showLoginAccount checks both views before touching them.
	 */
	private TextView userNameView = null;
	private ImageView userProfileView = null;

	private final int[] tabIds = new int[] { R.id.btn_tab_bookshelf, R.id.btn_tab_games };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.layout_home);
		context = this;

		MobclickAgent.setAutoLocation(false);
		MobclickAgent.setDebugMode(false);

		// Shared singletons and statics are set here, before the views and the delayed StartupTask
		// are created.
		AppContextHolder.setAppContext(this.getApplicationContext());
		DownloadManager.initialize(this.getApplicationContext());
		appVersion = Utils.getAppVersion(this.getApplicationContext());
		channel = Utils.getMetaData(this.getApplicationContext(), "UMENG_CHANNEL");

		((KuaikanApplication) this.getApplication()).addActivity(this);
		
		pagerAdapter = new MainPagerAdapter(this, this.getSupportFragmentManager());
		// Sized to the two ids in tabIds and the two pager pages.
		tabButtons = new RadioButton[2];
		moreButton = this.findViewById(R.id.top_btn_more);
		moreButton.setOnClickListener(this);
		this.findViewById(R.id.top_btn_search).setOnClickListener(this);
		this.findViewById(R.id.top_btn_bookcity).setOnClickListener(this);
		
		viewPager = (ViewPager) this.findViewById(R.id.home_pager);
		// Keeps the fragments of pages off screen alive instead of destroying them.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(pagerAdapter);

		for (int i = 0; i < 2; i++) {
			tabButtons[i] = (RadioButton) this.findViewById(tabIds[i]);
			tabButtons[i].setOnCheckedChangeListener(this);
		}

		// The checked-change listener is already attached, so this also moves the pager to page 0
		// through onCheckedChanged.
		tabButtons[0].setChecked(true);
		
		//延时初始化
		new Handler().postDelayed(new StartupTask(this), 200);
		
		//notice view
		this.noticeView = this.findViewById(R.id.kuaikan_notice);
		this.noticeText = (TextView) this.noticeView.findViewById(R.id.tv_notice_value);
		this.noticeDeleteButton = (ImageButton) this.noticeView.findViewById(R.id.ib_notice_delete);
		
		// Listens for the app's notice action; the receiver is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gardevo.kuaikan.action.KUAIKAN_NOTICE");
		this.registerReceiver(noticeReceiver, filter);
	}

	/**
	 * Allows update checks on any network with the automatic prompt on, and forces the update when
	 * the online config demands it.
	 */
	public static void checkUpdate(Context context) {
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		if (OnlineConfig.getInstance().isForceUpdate()) {
			UmengUpdateAgent.forceUpdate(context);
		} else {
			UmengUpdateAgent.update(context);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards a result to the share service's SSO handler for this request code; results with
		// no matching handler are ignored.
		UMSsoHandler ssoHandler = ShareLoginManager.getShareService(this).getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Example: a first press at time t shows the toast and stores t; a press at t+1500
				// is within 2000 ms and terminates the app; a press at t+2500 shows the toast
				// again.
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					Toast.makeText(this, R.string.txt_exit_tips, Toast.LENGTH_SHORT).show();
					lastBackPressTime = System.currentTimeMillis();
				} else {
					((KuaikanApplication) this.getApplication()).onTerminate();
				}

				// Consuming the key stops the default back handling from finishing the activity on
				// the first press.
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				// show menu
				this.showMenu();
				return true;
			}
		} catch (Exception e) { // catch errors
		} catch (OutOfMemoryError e) { // catch oom
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Toggles the popup: it shows the popup under the more button, or dismisses it if it is
	 * already showing. Errors and OOM are swallowed, so a failure only leaves the menu hidden.
	 */
	private void showMenu() {
		try {
			menuView = LayoutInflater.from(context).inflate(R.layout.pop_menu_layout, null);
			DisplayMetrics dm = DeviceUtil.getDisplayMetrics(context);
			float density = dm.scaledDensity;
			if (menuPopup == null) {
				menuPopup = new PopupWindow(menuView, (int) (180f * density), LayoutParams.WRAP_CONTENT);
				MenuClickListener listener = new MenuClickListener(menuPopup);
				menuView.findViewById(R.id.home_menu_sync).setOnClickListener(listener);
				menuView.findViewById(R.id.home_menu_share).setOnClickListener(listener);
				menuView.findViewById(R.id.home_menu_feedback).setOnClickListener(listener);
				menuView.findViewById(R.id.home_menu_setting).setOnClickListener(listener);
				menuView.findViewById(R.id.home_menu_download).setOnClickListener(listener);
				menuView.findViewById(R.id.home_menu_update).setOnClickListener(listener);
				menuView.findViewById(R.id.home_menu_guess_you_like).setOnClickListener(listener);
				menuView.findViewById(R.id.ll_account).setOnClickListener(listener);

				this.userNameView = (TextView) menuView.findViewById(R.id.user_name);
				this.userProfileView = (ImageView) menuView.findViewById(R.id.user_profile);
				menuPopup.setFocusable(true);
				// The background, together with focusable and outside-touchable, lets a touch
				// outside or the back key dismiss the popup.
				menuPopup.setBackgroundDrawable(new BitmapDrawable());
				menuPopup.setOutsideTouchable(true);
			}

			// show login account
			LoginAccount account = LoginAccount.loadAccount();
			// Re-read each time so the account row reflects any login or logout since the menu was
			// last shown.
			showLoginAccount(account);

			if (menuPopup.isShowing()) {
				menuPopup.dismiss();
			} else {
				menuPopup.showAsDropDown(moreButton, -(int) (100f * density), 0);
			}
		} catch (Exception e) {

		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * Does nothing while feedbackAgent is null.
	 */
	public final void startFeedback() {
		if (this.feedbackAgent != null) {
			this.feedbackAgent.startFeedbackActivity();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && firstFocus) {
			firstFocus = false;
			int statusBarHeight = DeviceUtil.getStatusBarHeight(this);
			// Saved under "status_bar_height" so other screens can read it from preferences.
			PreferenceManager.getInstance().putInt("status_bar_height", statusBarHeight);
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.d("MainActivity -> onDestroy.");

		this.feedbackAgent = null;
		((KuaikanApplication) this.getApplication()).removeActivity(this);
		
		// Pairs with registerReceiver in onCreate.
		if (this.noticeReceiver != null) {
			this.unregisterReceiver(this.noticeReceiver);
		}
		
		super.onDestroy();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int page) {
		// The page index is also the tabButtons index; the checked-change callback then calls
		// setCurrentItem on the page already shown.
		tabButtons[page].setChecked(true);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts; the sibling's unchecked callback is ignored. Any id
		// other than the bookshelf tab maps to page 1.
		if (isChecked) {
			final int id = buttonView.getId();
			final int page = id == R.id.btn_tab_bookshelf ? 0 : 1;
			viewPager.setCurrentItem(page, true);
		}
	}

	@Override
	public void onClick(View v) {
		// CommonActivity tags used here: 1 for search and 2 for the book city; the menu's settings
		// item uses 3.
		switch (v.getId()) {
		case R.id.top_btn_more:
			this.showMenu();
			break;
		case R.id.top_btn_search:
			this.gotoCommonPage(1);
			break;
		case R.id.top_btn_bookcity:
			this.openBookCity();
			break;
		}
	}

	public final void openBookCity() {
		this.gotoCommonPage(2);
	}

	/**
	 * Before the menu is first built both views are null, so nothing changes. A null account shows
	 * a login prompt and the default icon.
	 */
	private void showLoginAccount(LoginAccount account) {
		LogUtil.d("onLoginListener -> showLoginAccount.");

		if (account != null) {
			LogUtil.d("onLoginListener -> showLoginAccount account not null.");

			if (this.userNameView != null) {
				this.userNameView.setText(account.username);
			}

			if (this.userProfileView != null) {
				ImageLoaderUtil.getImageLoader().displayImage(account.iconUrl, this.userProfileView,
						ImageLoaderUtil.getDisplayOptions(), ImageLoaderUtil.getFadeListener());
			}
		} else {
			if (this.userNameView != null) {
				this.userNameView.setText("请登录");
			}

			if (this.userProfileView != null) {
				this.userProfileView.setImageResource(R.drawable.default_profile_icon);
			}
		}
	}

	/**
	 * Lets other classes in this package refresh the menu's account row.
	 */
	static void updateLoginAccount(MainActivity activity, LoginAccount account) {
		activity.showLoginAccount(account);
	}

	private void gotoCommonPage(int tag) {
		Intent intent = new Intent(context, CommonActivity.class);
		intent.putExtra("tag", tag);
		startActivity(intent);
	}

	/**
	 * Shows the banner only for non-empty text; null or empty leaves it unchanged. A new dismiss
	 * listener is set on each call.
	 */
	static void showKuaikanNotice(MainActivity activity, String notice) {
		if (activity.noticeView != null && !TextUtils.isEmpty(notice)) {
			activity.noticeView.setVisibility(View.VISIBLE);
			if (activity.noticeText != null) {
				activity.noticeText.setText(notice);
			}
			if (activity.noticeDeleteButton != null) {
				activity.noticeDeleteButton.setOnClickListener(new DismissOnClickListener(activity));
			}
		}
	}

	View noticeView = null;
	TextView noticeText = null;
	ImageButton noticeDeleteButton = null;
	/**
	 * Created during field initialisation, before onCreate runs, so registerReceiver in onCreate
	 * already has it.
	 */
	private BroadcastReceiver noticeReceiver = new NoticeReceiver(this);
	ShareLoginManager.LoginCallback loginListener = new LoginListener(this);

	/**
	 * Handles every menu item; all items close the popup afterwards except the account row, which
	 * leaves it open behind its dialog.
	 */
	final class MenuClickListener implements View.OnClickListener {
		final MainActivity activity = MainActivity.this;
		private PopupWindow popup = null;

		public MenuClickListener(PopupWindow popup) {
			this.popup = popup;
		}

		@Override
		public final void onClick(View v) {
			boolean shouldDismiss = true;
			switch (v.getId()) {
			case R.id.home_menu_sync:
				if (bookShelfFragment != null) {
					// No-op while bookShelfFragment is null.
					bookShelfFragment.showSyncDialog(context);
				}
				break;

			case R.id.home_menu_share:
				ShareLoginManager.shareApp(context);
				break;
			case R.id.home_menu_feedback:
				startFeedback();
				break;
			case R.id.home_menu_setting:
				Intent intent = new Intent(context, CommonActivity.class);
				// Tag 3 opens the settings page in CommonActivity.
				intent.putExtra("tag", 3);
				startActivity(intent);
				break;
			case R.id.home_menu_download:
				// Downloading everything goes through a confirmation dialog first, while the
				// update item calls downloadAll at once.
				DialogHelper.show(context, R.string.pop_label_download,
						R.string.dialog_title_pop_label_download, R.string.dialog_button_start_download,
						new DownloadAllConfirmCallback(MainActivity.this));
				break;
			case R.id.home_menu_update:
				DownloadManager.getInstance().downloadAll(false);
				break;
			case R.id.home_menu_guess_you_like:
				Intent favsIntent = new Intent(context, BookListActivity.class);
				favsIntent.putExtra("key.frag.index", 33);
				favsIntent.putExtra("words", getString(R.string.tab_guess_you_like));
				startActivity(favsIntent);
				break;
			}

			// The account row is handled outside the switch: with no stored account it offers a
			// choice of login account, otherwise it asks to confirm logout.
			if (v.getId() == R.id.ll_account) {
				LoginAccount account = LoginAccount.loadAccount();
				if (account == null) {
					ListDialogHelper.show(MainActivity.this, R.string.select_account, R.array.login_account,
							new LoginChoiceListener(MainActivity.this));
				} else {
					DialogHelper.show(MainActivity.this, R.string.tips, R.string.dialog_content_logout,
							R.string.dialog_button_ok, new LogoutConfirmCallback(this));
				}

				shouldDismiss = false;
			}

			// The popup is dismissed only if it is still showing and the item did not ask to keep
			// it open.
			if (popup != null && popup.isShowing() && shouldDismiss) {
				popup.dismiss();
			}
		}

	}
}
