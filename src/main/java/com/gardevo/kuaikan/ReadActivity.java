/*
 * Hosts the book reading screen: it builds two screen-sized RGB_565 bitmaps that PageView flips
 * between and PageRenderer draws into. It opens the saved position of the book named by the
 * "resourceid" extra, and lays tool bars and font and mode panels over the page. Page turns flow
 * from PageView through PageEventListener into PageRenderer, whose ChapterPagingListener callbacks
 * dismiss the loading dialog, show the load-error tip and ask loadChapter to download more
 * chapters through CatalogDownloader. The shared ReadStatus in readProgress follows every flip,
 * chapter and bookmark jump, and is written to BookShelfManager after flips, on pause and on state
 * save. Settings are read at startup and re-applied when the settings screen returns its bit mask,
 * and a banner ad is configured from a remote command at the end of onCreate.
 */
package com.gardevo.kuaikan;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevo.kuaikan.data.BookmarkTable;
import com.gardevo.kuaikan.download.CatalogDownloader;
import com.gardevo.kuaikan.download.DownloadTask;
import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.gardevo.kuaikan.fragment.catalog.CatalogDialogFragment;
import com.gardevo.kuaikan.fragment.catalog.DialogHelper;
import com.gardevo.kuaikan.fragment.catalog.ListDialog;
import com.gardevo.kuaikan.fragment.catalog.RecommendDialog;
import com.gardevo.kuaikan.fragment.catalog.SourceDialog;
import com.gardevo.kuaikan.fragment.sub.ModeSettingFragment;
import com.gardevo.kuaikan.settings.AppConfig;
import com.gardevo.kuaikan.settings.BackgroundSettings;
import com.gardevo.kuaikan.settings.BackgroundSettings.BackgroundMode;
import com.gardevo.kuaikan.settings.FontSettings;
import com.gardevo.kuaikan.settings.PageFlipSettings;
import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.kuaikan.settings.PrereadSettings;
import com.gardevo.kuaikan.settings.WakeLockSettings;
import com.gardevo.kuaikan.model.Bookmark;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.model.ReadStatus;
import com.gardevo.kuaikan.model2.PageRenderer;
import com.gardevo.kuaikan.net.HttpExecutor;
import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.kuaikan.util2.AppContextHolder;
import com.gardevo.kuaikan.util2.DeviceIdUtil;
import com.gardevo.kuaikan.util2.ProgressDialogUtil;
import com.gardevo.kuaikan.view.PageView;
import com.gardevo.libs.util.ConnectionUtil;
import com.gardevo.libs.util.DeviceUtil;
import com.gardevo.libs.util.ImageUtil;
import com.gardevo.libs.util.LogUtil;
import com.gardevo.libs.util.ScreenUtil;
import com.gardevo.libs.util.SdkVersionUtil;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.umeng.analytics.MobclickAgent;

/**
 * Receives clicks from the tool bar buttons through onClick, catalog, bookmark and source choices
 * through Listeners.Listener, and background changes from the mode panel through
 * ModeSettingListener.
 */
public class ReadActivity extends FragmentActivity implements View.OnClickListener, Listeners.Listener,
		ModeSettingFragment.ModeSettingListener {
	static final String TAG = ReadActivity.class.getSimpleName();
	AdView adView;
	Context context = null;
	private View readFrameLayout = null; //阅读内容视图
	private View topSettingLayout = null; //顶部栏
	private View bottomSettingLayout = null; //底部栏
	
	TextView chapterUrlView = null; //章节原网页URL
	
	
	private ModeSettingFragment modeSettingFragment = null;
	
	boolean menuVisible = false; //是否已经显示工具条
	
	private boolean fullScreen = true; //是否全屏
	private boolean volumeKeyPaging = true; //是否音量键翻页
	private boolean landscape = false; //是否是横屏
	
	private BroadcastReceiver batteryReceiver = null; //电池及网络状态广播
	
	/**
	 * Screen-bright lock with reference counting off, so the single release in onStop frees it
	 * however many times onResume acquired it.
	 */
	private PowerManager.WakeLock wakeLock = null;
	
	View errorTipsLayout = null;
	
	/**
	 * Created once in onCreate and set on the renderer again by openPage and onSourceChanged
	 * before each open.
	 */
	private ChapterPagingListener pagingListener = null;
	PageRenderer pageRenderer = null; //绘制视图
	
	private CachedBook currentBook = null; //当前阅读书籍
	private String bookId = null; //当前阅读书籍ID
	
	/**
	 * Reading position (serialId, page number, offset and chapter name), kept in step with the
	 * renderer and persisted through BookShelfManager.
	 */
	ReadStatus readProgress = null;
	
	PageView pageView = null;
	
	private int panelState = 0; //当前面板状态(0:无; 1:字体设置或模式设置面板显示中)
	
	private View rootView = null; //整个页面
	
	private Bitmap backgroundBitmap = null; //背景纸张
	
	/**
	 * Used to post the delayed banner task when the ad command is 1.
	 */
	Handler handler = new ReadHandler(this);
	
	private boolean lastPageTipShown = false; //是否已提示首页/末页
	
	/**
	 * Passed together with adType to the catalog dialog when it is opened from the bottom bar.
	 */
	String smAppId, smCatalogPosId, smContentPosId;
	int adType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((KuaikanApplication) this.getApplication()).addActivity(this);
		
		try {
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			// The layout is inflated by hand inside the try so that an OutOfMemoryError closes the
			// screen with a message instead of crashing it.
			rootView = layoutInflater.inflate(R.layout.layout_readbook, null);
	        
			enableLowProfile(rootView);
			
			setContentView(rootView);
			
		} catch (Exception e) {
			finish();
			return;
		} catch (OutOfMemoryError e) { //内存耗尽
			Toast.makeText(this, R.string.read_diplayflipper_init_oome_tips, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		context = this;
		AppContextHolder.setAppContext(context); //记录上下文

		// These run before the preference reads and the screen-sized bitmaps below, which read
		// what they set up.
		PreferenceManager.init(context); //初始化偏好设置管理器
		PageFlipSettings.init(context); //初始化翻页配置信息
		DeviceUtil.initDeviceInfo(context); //初始化设备信息
		
		//(唤醒)电源锁
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "reader_lock");
		wakeLock.setReferenceCounted(false);
		
		
		//主体内容视图
		readFrameLayout = findViewById(R.id.read_framelayout);
		
		//顶部视图
		topSettingLayout = findViewById(R.id.read_top_setting_layout);
		topSettingLayout.setOnTouchListener(new TopTouchListener(this));
		
		chapterUrlView = (TextView) findViewById(R.id.tv_chapter_original_url);
		chapterUrlView.setOnClickListener(new OriginalUrlClickListener(this));
		
		//底部视图
		bottomSettingLayout = findViewById(R.id.read_bottom_setting_layout);
		bottomSettingLayout.setOnTouchListener(new BottomTouchListener(this));

		// The mode panel is a layout fragment; it starts hidden and toggleModeSetting shows it.
		modeSettingFragment = (ModeSettingFragment) getSupportFragmentManager().findFragmentById(R.id.read_style_setting_layout);
		showFragment(modeSettingFragment, false);
		
		errorTipsLayout = findViewById(R.id.layout_error_tips);
		
		findViewById(R.id.btn_load_error_tips).setOnClickListener(new RetryLoadClickListener(this)); //加载失败，重试

		//Guide
		final String KEY_ENABLE_GUIDE = "enable_read_guide";
		// The guide shows only on the first run: the flag is cleared before the image is made
		// visible, so later launches skip it.
		if (PreferenceManager.getInstance().getBoolean(KEY_ENABLE_GUIDE, true)) {
			PreferenceManager.getInstance().setBoolean(KEY_ENABLE_GUIDE, false);
			
			ImageView readGuide = (ImageView) findViewById(R.id.iv_read_guide);
			readGuide.setImageResource(R.drawable.guide_read);
			readGuide.setVisibility(View.VISIBLE);
			readGuide.setOnTouchListener(new DismissImageTouchListener(this));
		}
		
		//初始化PageView
		try {
			pageView = (PageView) findViewById(R.id.flipper_view); //内容视图
			pageView.setListener(new PageEventListener());
			pageView.setOnTouchListener(new PageTouchListener(this));
			
			// Both page buffers take the screen size; at 2 bytes per RGB_565 pixel a 720x1280
			// screen costs 1,843,200 bytes per buffer.
			Bitmap frontBitmap = Bitmap.createBitmap(DeviceUtil.SCREEN_WIDTH, DeviceUtil.SCREEN_HEIGHT, Bitmap.Config.RGB_565);
			Bitmap backBitmap = Bitmap.createBitmap(DeviceUtil.SCREEN_WIDTH, DeviceUtil.SCREEN_HEIGHT, Bitmap.Config.RGB_565);
			// If this branch calls finish, onCreate still runs on with pageRenderer left null,
			// which is why the later renderer calls are null-checked.
			if (frontBitmap == null || backBitmap == null) { 
				Toast.makeText(ReadActivity.this, R.string.toast_hint_memory_not_enough, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Canvas frontCanvas = new Canvas(frontBitmap);
				Canvas backCanvas = new Canvas(backBitmap);
				
				pageRenderer = new PageRenderer(context);
				
				pagingListener = new ChapterPagingListener();
				pageRenderer.setListener(pagingListener);
				
				// The renderer draws on canvases that wrap the same bitmaps the view displays, so
				// its drawing appears on the view's next invalidate.
				pageRenderer.setCanvases(frontCanvas, backCanvas); //画布
				pageView.setBitmaps(frontBitmap, backBitmap); //画布
				
				applyFlipMode();
			}
		} catch (Exception e) {
			finish();
			return;
		} catch (OutOfMemoryError e) { //内存耗尽
			Toast.makeText(this, R.string.read_diplayflipper_init_oome_tips, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		/*
		底部栏
		 */
		//点击事件
		findViewById(R.id.read_book_name).setOnClickListener(this);
		findViewById(R.id.add_bookmark).setOnClickListener(this);
		findViewById(R.id.btn_switch_source).setOnClickListener(this);
		findViewById(R.id.btn_preread_setting).setOnClickListener(this);
		findViewById(R.id.btn_night_setting).setOnClickListener(this);
		findViewById(R.id.btn_font_setting).setOnClickListener(this);
		findViewById(R.id.btn_show_catalog).setOnClickListener(this);
		findViewById(R.id.btn_mode_setting).setOnClickListener(this);
		findViewById(R.id.btn_horizontal_setting).setOnClickListener(this);
		findViewById(R.id.btn_read_setting).setOnClickListener(this);
		findViewById(R.id.btn_font_dec).setOnClickListener(this);
		findViewById(R.id.btn_font_inc).setOnClickListener(this);
		findViewById(R.id.rb_default_font).setOnClickListener(this);
		findViewById(R.id.rb_system_font).setOnClickListener(this);
		findViewById(R.id.iv_show_recommend).setOnClickListener(this); //推荐
		
		//横竖屏初始化
		landscape = PreferenceManager.getInstance().getBoolean("enable_landscape_mode");
		
		//是否全屏
		int fullScreenFlag = PreferenceManager.getInstance().getInt("enable_full_screen");
		// A value of -1 is taken as nothing stored and defaults to full screen.
		if (fullScreenFlag == -1) fullScreenFlag = 1;
		fullScreen = fullScreenFlag == 1;
		
		applyFlipMode(); //翻页模式
		
		//音量键翻页
		volumeKeyPaging = AppConfig.isVolumeKeyPaging();
		
		//是否全屏(应用、屏幕适配)
		applyFullScreen();

		//字体
		if (pageRenderer != null) {
			pageRenderer.setFontSize(FontSettings.getSize());
		}

		int fontType = FontSettings.getType();
		if (pageRenderer != null) {
			pageRenderer.setFontType(fontType); //字体类型
		}

		// Any non-zero font type checks the system font radio button.
		if (fontType == 0) {
			RadioButton radioButton = (RadioButton) findViewById(R.id.rb_default_font); //默认字体
			radioButton.setChecked(true);
		} else {
			RadioButton radioButton = (RadioButton) findViewById(R.id.rb_system_font); //系统字体
			radioButton.setChecked(true);
		}

		updateFontSizeLabel();

		//模式
		if (modeSettingFragment != null) modeSettingFragment.refresh();
		
		// Applies either the stored day background or the night background to the renderer and the
		// view.
		refreshNightMode();
		
		/*
		初始化
		 */
		if (savedInstanceState != null) { //恢复数据
			// A recreated activity takes the book ID it saved in onSaveInstanceState rather than
			// the one in the launch intent.
			bookId = savedInstanceState.getString("resourceid"); //当前阅读书籍的ID
		} else {
			if (getIntent() != null && getIntent().getExtras() != null) {
				bookId = getIntent().getExtras().getString("resourceid"); //当前阅读书籍的ID
			}
		}
		
		LogUtil.d(TAG, "mBookId=" + bookId);
		
		// With no book ID nothing is opened and no receiver is registered; only the ad is loaded.
		if (bookId != null) {
			currentBook = BookShelfManager.getInstance().getBookById(bookId);
			if (currentBook == null) {
				Toast.makeText(this, R.string.read_init_error_tips, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
			//资源名(书名)
			TextView titleTextView = (TextView) findViewById(R.id.read_book_name);
			titleTextView.setText(currentBook.resourceName); //当前被阅读书籍的名称
			
			if (pageRenderer != null) {
				pageRenderer.setBookInfo(currentBook.resourceName, currentBook.resourceId, currentBook.serialNum);  
			}
			
			//取出当前的阅读状态(阅读进度)
			readProgress = new ReadStatus(currentBook.readStatus);
			// Chapter IDs start at 1, so an unset or zero position opens the first chapter.
			if (readProgress.serialId <= 0) {
				readProgress.serialId = 1;
			}
			
			// autoTurn true shows the loading dialog and opens the saved page.
			loadChapter(true);
			
			// Registered only in this branch; onDestroy unregisters it only when it was created.
			batteryReceiver = new BatteryReceiver(this); //电池及网络状态广播
			IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
	        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	        registerReceiver(batteryReceiver, intentFilter);
		}
		
		loadAd();
	}
	
	final void loadAd() {
		// The ad command is requested only when ConnectionUtil reports network type 0; the reply
		// goes to AdRequestCallback.
		int netType = ConnectionUtil.getNetworkType(context);
		if (netType == 0) { //请求广告配置
			// The device ID is URI-encoded before it is put in the query.
			HttpExecutor.submitRequest(HttpRequest.newGetRequest(
					"http://m.app.example/ad/get_kk_ad_command.php?i=" + android.net.Uri.encode(DeviceIdUtil.getDid()),
					new AdRequestCallback(this)));
		}
	}
	
	/*
	 * 根据广告配置指令显示横幅广告(0、2:立即加载; 1:延迟处理)
	 */
	static void handleAdCommand(ReadActivity activity, int command, String appId, String positionId) {
		// Command 0 or 2 loads the GDT banner now, 1 the SNMI banner after one second through
		// SnmiBannerTask, and any other value shows no ad.
		if (command != 0 && command != 2) {
			if (command == 1) {
				activity.handler.postDelayed(new SnmiBannerTask(activity), 1000L);
			}
		} else {
			activity.adView = new AdView(activity, AdSize.BANNER, appId, positionId);
			activity.adView.setAdListener(new BannerAdListener(activity));
			LinearLayout adContainer = (LinearLayout) activity.findViewById(R.id.banner_ad_container);
			// Clears any earlier banner so that repeated commands leave a single ad view in the
			// container.
			adContainer.removeAllViews();
			adContainer.addView(activity.adView);
			adContainer.setVisibility(View.VISIBLE);
			activity.adView.fetchAd(new AdRequest());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		LogUtil.d(TAG, "onSaveInstanceState() >>> outState=" + outState);
		
		// Progress is saved and the page view reset before the bundle records the book ID, the
		// only value onCreate restores from it.
		saveReadStatus(); //保存阅读进度
		if (outState != null) {
			if (pageView != null) {
				pageView.reset();
			}
			
			//记录书籍ID
			if (bookId != null) outState.putString("resourceid", bookId);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void enableLowProfile(View rootView) {
		// Low profile is set only when no system UI flag is active, so visibility flags already in
		// place are not replaced.
		if (SdkVersionUtil.hasHoneycomb() && rootView.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE) {
			rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}
	
	/**
	 * Static entry for the nested helper classes to reopen the saved position.
	 */
	static void loadChapterAndOpen(ReadActivity activity) {
		activity.loadChapter(true);
	}
	
	/**
	 * Either opens the saved position or starts a download of upcoming chapters. Example with
	 * serialNum 100, preread count 5, cacheLastChapterId 10 and serialId 8: two cached chapters
	 * remain, so autoTurn true opens chapter 8, while autoTurn false downloads up to 5 chapters
	 * from chapter 11. With cacheLastChapterId 5 and serialId 8 the remainder is -3, so both cases
	 * download starting at chapter 8.
	 */
	private void loadChapter(boolean autoTurn) {
		if (autoTurn) {
			showLoadingProgress();
		}
		
		// A fully cached book, or a position at or past the last chapter, needs no download, so at
		// most the saved page is opened.
		if (currentBook.cacheLastChapterId >= currentBook.serialNum || readProgress.serialId >= currentBook.serialNum) {
			if (autoTurn) { //打开记忆的阅读进度
				openPage(readProgress.serialId, readProgress.readPageNo, readProgress.readOffset);
			}
		} else {
			int count = PrereadSettings.getPrereadCount(); //预缓冲章节数
			
			int remaingCount = currentBook.cacheLastChapterId - readProgress.serialId; //已缓冲但未阅读的章节数
			if (autoTurn && remaingCount > 0) { //按阅读进度打开
				openPage(readProgress.serialId, readProgress.readPageNo, readProgress.readOffset);
			} else if (remaingCount < count) {
				int serialId = currentBook.cacheLastChapterId + 1;
				
				//当前阅读的章节还未缓冲时，从当前章节开始下载
				if (currentBook.cacheLastChapterId < readProgress.serialId) {
					serialId = readProgress.serialId;
				}
				
				DownloadTask task = new DownloadTask(currentBook); //书籍下载任务
				// maxCount caps the download at the preread count; ChapterLoadCallback gets the
				// outcome together with the autoTurn flag.
				task.status = 0;
				task.maxCount = count;
				task.serialId = serialId; //章节顺序ID
				task.listener = new ChapterLoadCallback(this, autoTurn);

				HttpExecutor.submitRunnable(new CatalogDownloader(task));
			}
		}
	}
	
	/*
	 * 记录当前阅读进度
	 */
	private void saveReadStatus() {
		// Does nothing before a book has been opened.
		if (readProgress != null) {
			LogUtil.d(TAG, "updateReadStatus() >>> id=" + readProgress.serialId + ", name="
					+ readProgress.serialName + ",offset=" + readProgress.readOffset
					+ ",page=" + readProgress.readPageNo);

			// On success a broadcast tells the bookshelf to refresh so it shows the new position.
			if (!BookShelfManager.getInstance().updateReadStatus(bookId, readProgress)) {
				Toast.makeText(this, "updateReadStatus() 失败", Toast.LENGTH_SHORT).show();
			} else {
				//通知书架，需要刷新
				Intent intent = new Intent();
				intent.setAction("com.gardevo.kuaikan.action.REFRESH_BOOKSHELF");
				sendBroadcast(intent);
			}
		}
	}
	
	private void applyFlipMode() {
		int mode = PageFlipSettings.getFlipMode();
		if (pageView != null) pageView.setFlipMode(mode);
	}
	
	final void openPage(int chapterId, int page, int offset) {
		if (pageRenderer != null) {
			pageRenderer.setListener(pagingListener);
			pageRenderer.openPage(chapterId, page, offset); //打开页码
		}
	}
	
	private void applyFullScreen() {
		// In full screen the top bar is moved down by the status bar height, since showMenu brings
		// the status bar back above it, and the page starts at the top; otherwise only the page is
		// moved below the status bar.
		int statusBarHeight = PreferenceManager.getInstance().getInt("status_bar_height");
		
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topSettingLayout.getLayoutParams();
		if (params != null) params.topMargin = fullScreen ? statusBarHeight : 0; //系统状态栏高度
		
		params = (RelativeLayout.LayoutParams) readFrameLayout.getLayoutParams();
		if (params != null) params.topMargin = fullScreen ? 0 : statusBarHeight; //系统状态栏高度
		
		ScreenUtil.switchScreenMode(getWindow(), fullScreen);
		
		// The renderer lays the page out again after the window mode has changed.
		if (pageRenderer != null) pageRenderer.updateLayout(); //重绘内容
	}
	
	/**
	 * Renderer callbacks: state 1 means a page is ready to show, while any other state only closes
	 * the loading dialog.
	 */
	final class ChapterPagingListener implements PageRenderer.PageRenderListener { //内容加载、显示事件回调
		final ReadActivity activity = ReadActivity.this;

		/* 翻页状态变化回调
		 */
		@Override
		public final void onPagingStateChanged(int newState) {
			if (newState == 1) {
				if (pageRenderer != null)  pageRenderer.refresh();
				
				if (pageView != null) {
					pageView.setVisibility(View.VISIBLE);
					pageView.postInvalidate();
				}
				
				hideErrorTips(ReadActivity.this);
				
				dismissLoadingProgress();
				
				// Reapplies the saved landscape orientation once content is showing.
				restoreLandscape(ReadActivity.this);
			} else {
				LogUtil.d(TAG, "pagingFinish() >>> ");
				dismissLoadingProgress();
			}
		}

		/* 章节更新内容后回调
		 */
		@Override
		public final void onChapterTurn(int chapterId, int code) {
			// Code 1 keeps the loading dialog up; other codes close it, and code 2 may start
			// caching further chapters in turnChapter.
			if (code != 1) {
				dismissLoadingProgress();
			}
			
			turnChapter(ReadActivity.this, code, chapterId);
		}

		/* 章节更新内容失败后回调
		 */
		@Override
		public final void onChapterLoadError() {
			ProgressDialogUtil.dismiss();
			// The error tip stays until a later ready state hides it; its button retries through
			// RetryLoadClickListener.
			errorTipsLayout.setVisibility(View.VISIBLE); //加载失败，可重试
			ErrorHelpCallback callback = new ErrorHelpCallback(this);
			// The dialog offers cancel and a help button, both handled by ErrorHelpCallback.
			DialogHelper.show(context, currentBook.resourceName,
					context.getString(R.string.dialog_load_chapter_error_label),
					R.string.dialog_button_cancel, R.string.dialog_show_help_button, callback);
		}
	}
	
	/**
	 * View callbacks for size changes, key page turns, centre taps and finished flips.
	 */
	final class PageEventListener implements PageView.PageViewListener {

		/* 页面大小改变后回调(改变则重新排版页面数据，并且重新绘制界面)
		 */
		@Override
		public final void onPageSizeChanged(int width, int height) {
			// Buffers are rebuilt before the renderer gets the new size, so it lays out onto
			// bitmaps of that size.
			onViewSizeChanged(width, height); //重新配置Bitmap
			
			pageRenderer.setPageSize(width, height);
			pageRenderer.refresh();
		}
		
		/* 执行按键翻页，返回是否已经翻页了
		 */
		@Override
		public final boolean onKeyPageTurn(int flag) {
			// Flag 2 turns forward and 1 turns back, and any other flag counts as turned without
			// moving. At the first or last page canTurnPage refuses, and the method returns false.
			boolean changed;
			if (!canTurnPage(ReadActivity.this, flag)) {
				changed = false;
			} else {
				resetPageTip(ReadActivity.this);
				pageRenderer.beginTurn(); //通知开始翻页了
				
				if (flag == 2) {
					changed = pageRenderer.nextPage();
				} else if (flag == 1) {
					changed = pageRenderer.prevPage();
				} else {
					changed = true;
				}
				
				//当前章节内未能翻页时，翻到相邻章节
				if (!changed) {
					// The cross-chapter turn passes showProgress true, so the loading dialog stays
					// up until the renderer reports a state.
					performTurnPage(ReadActivity.this, flag, true);
				}
			}
			
			return changed;
		}

		/* 屏幕点击事件，显示或隐藏菜单
		 */
		@Override
		public final void onCenterTapped() {
			showMenu();
		}

		/* 翻页完成后事件回调
		 */
		@Override
		public final void onPageFlipped(int position) {
			// The view has already flipped; the renderer turns without a dialog and the new
			// position is then persisted.
			performTurnPage(ReadActivity.this, position, false);
			recordReadProgress(ReadActivity.this);
		}
	}

	/*
	 * 切换到指定章节
	 */
	@Override
	public final void onChapterSelected(int chapterId, String chapterName) {
		// Reselecting the current chapter, or a non-positive ID, only restores low profile.
		if (readProgress.serialId != chapterId && chapterId > 0) {
			readProgress.readOffset = 0;
			readProgress.readPageNo = 0;
			readProgress.serialId = chapterId;
			readProgress.serialName = chapterName;

			// Opens at page 0 offset 0 and saves; loadChapter(false) then keeps caching ahead of
			// the new chapter without reopening it.
			openPage(chapterId, 0, 0); //打开页码
			
			saveReadStatus();
			
			loadChapter(false);
		}
		
		enableLowProfile(rootView);
	}

	/*
	 * 打开书签位置
	 */
	@Override
	public final void onBookmarkSelected(Bookmark bookmark) {
		if (bookmark != null) {
			// Reopens only when the bookmark has a chapter other than -1 and points anywhere but
			// the renderer's current chapter, page and offset.
			if (bookmark.chapterId != -1 && pageRenderer != null
					&& (pageRenderer.getChapterId() != bookmark.chapterId
					|| pageRenderer.getReadPage() != bookmark.readPageNo
					|| pageRenderer.getReadOffset() != bookmark.readOffset)) {
				readProgress.readPageNo = bookmark.readPageNo;
				readProgress.readOffset = bookmark.readOffset;
				readProgress.serialId = bookmark.chapterId;
				readProgress.serialName = bookmark.chapterName;
				openPage(readProgress.serialId, readProgress.readPageNo, readProgress.readOffset); //打开页码
			}
			
			// The icon shows the bookmarked state because the shown position now matches a
			// bookmark.
			ImageButton bookmarkBtn = (ImageButton) findViewById(R.id.add_bookmark);
			bookmarkBtn.setImageResource(R.drawable.icon_bookmark_ok);
			
			enableLowProfile(rootView);
		}
	}
	
	@Override
	public final void onBookmarkDeleted(Bookmark bookmark) {
		// The icon is reset only when the deleted bookmark is exactly the current chapter, page
		// and offset.
		if (bookmark != null && readProgress.serialId == bookmark.chapterId
				&& readProgress.readPageNo == bookmark.readPageNo && readProgress.readOffset == bookmark.readOffset) {
			ImageButton bookmarkBtn = (ImageButton) findViewById(R.id.add_bookmark);
			bookmarkBtn.setImageResource(R.drawable.icon_bookmark_normal);
		}
	}

	/*
	 * 以新数据重新打开当前章节
	 */
	@Override
	public final void onSourceChanged(String chapterName, String webUrl) {
		// Both values must be non-null; the current chapter is then reopened from page 0 under the
		// new chapter name, and webUrl is only checked for null.
		if (chapterName != null && webUrl != null) {
			int curChapterId = readProgress.serialId;
			if (pageRenderer != null) {
				showLoadingProgress();
				pageRenderer.setListener(pagingListener);
				pageRenderer.openChapter(curChapterId, 0, 0, chapterName);
			}
		}

		enableLowProfile(rootView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open panel, then asks to add a book that is not on the shelf;
		// otherwise the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (dismissPanels()) return true;
			
			if (!BookShelfManager.getInstance().containsBook(bookId)) {
				showAddBookshelfDialog(true);
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			super.openOptionsMenu();
			return true;
		} else if (volumeKeyPaging && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP)) { //按键翻页
			// Volume keys page only when enabled; bars and panels are closed first so they do not
			// cover the turn.
			if (menuVisible) {
				hideMenu();
			}
			
			dismissPanels();
			
			// The key is consumed even when handling throws.
			try {
				if (pageView != null) pageView.handleKey(keyCode);
			} catch (Exception e) {
				return true;
			}
			
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) { //捕获音量键轻触事件
		try {
			// The matching key-up is consumed too, so neither half of a volume press reaches the
			// default handling.
			if (volumeKeyPaging) {
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					return true; //响应
				}
			}
		} catch (Exception e) {
		}
		
		return super.onKeyUp(keyCode, event);
	};

	@Override
	protected void onDestroy() {
		// Closes any loading dialog still open before the views are released.
		ProgressDialogUtil.dismiss();

		if (pageView != null) {
			pageView.release();
			pageView = null;
		}
		
		// The background bitmap is owned here; it is recycled once and nulled so later checks skip
		// it.
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle(); //回收背景纸张
			backgroundBitmap = null;
		}

		if (batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		
		((KuaikanApplication) this.getApplication()).removeActivity(this);
		
		super.onDestroy();
	};

	@Override
	protected void onPause() {
		super.onPause();
		
		saveReadStatus(); //保存阅读进度

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Pairs with the acquire in onResume.
		wakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();

		enableLowProfile(rootView);
		
		int timeout = WakeLockSettings.getTimeout();
		// A positive timeout from WakeLockSettings bounds the lock; zero or less holds it until
		// onStop.
		if (timeout > 0) {
			wakeLock.acquire(timeout);
		} else {
			wakeLock.acquire();
		}
		// A detail page opened from here may have taken the temp book while this screen was hidden.
		if (currentBook != null && !BookShelfManager.getInstance().containsBook(bookId)) {
			BookShelfManager.getInstance().setTempBook(currentBook);
		}
		
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		showMenu();
		return true;
	};

	private void applyBackgroundMode(BackgroundMode mode) {
		// NIGHT2 is never stored, so turning night mode off returns to the stored day mode.
		if (mode != BackgroundMode.BG_MODE_NIGHT2) {
			BackgroundSettings.setMode(mode);
			BackgroundSettings.save();
			
			updateNightButtonText();
		}
		
		// 正文文本颜色
		int color = getResources().getColor(BackgroundSettings.getTextColorRes(mode.ordinal()));
		if (pageRenderer != null) pageRenderer.setTextColor(color);
		
		int backgroudId = BackgroundSettings.getBackgroundRes(mode.ordinal());
		// These two modes draw a plain colour from the resource; every other mode uses a bitmap.
		if (mode == BackgroundMode.BG_MODE_HUYAN || mode == BackgroundMode.BG_MODE_NIGHT2) { //护眼模式 和 夜间模式
			int paperColor = getResources().getColor(backgroudId);
			if (pageRenderer != null) pageRenderer.setBackgroundColor(paperColor);
			if (pageView != null) pageView.postInvalidate();
		} else {
			// The old bitmap is recycled before the new one is decoded, so its memory is freed
			// first.
			if(backgroundBitmap != null && !backgroundBitmap.isRecycled()){
				// 回收背景纸张
				backgroundBitmap.recycle();
				backgroundBitmap=null;
			}
			Bitmap back=null;
			try {
			
			// Brown paper is scaled to the current screen size, with a separate wide image in
			// landscape.
			if (mode == BackgroundMode.BG_MODE_BROWN) { //棕色背景，再进行适配横竖屏
				if (landscape) {
					back = ImageUtil.imageZoom(BitmapFactory.decodeResource(getResources(), R.drawable.h_paper),
							DeviceUtil.SCREEN_WIDTH, DeviceUtil.SCREEN_HEIGHT);
				} else {
					back = ImageUtil.imageZoom(BitmapFactory.decodeResource(getResources(), R.drawable.paper),
							DeviceUtil.SCREEN_WIDTH, DeviceUtil.SCREEN_HEIGHT);
				}
			} else {
				back = BitmapFactory.decodeResource(getResources(), backgroudId);
			}
			backgroundBitmap = back;
			} catch (Exception e) {
				back=null;
				backgroundBitmap = back;
			} catch (OutOfMemoryError e) {
				back=null;
				backgroundBitmap = back;
			}
			
			// The status colour comes from the mode's paper colour resource and goes to the
			// renderer with the bitmap.
			int statusColor = getResources().getColor(BackgroundSettings.getPaperColorRes(mode.ordinal()));
			if (pageRenderer != null && back!= null) {
				pageRenderer.setBackground(back, statusColor); //设置阅读背景
				if (pageView != null) pageView.postInvalidate(); //刷新界面
			}
		}
	}
	
	private void refreshNightMode() {
		// The button label is refreshed first; then the night flag picks NIGHT2 over the stored
		// mode.
		updateNightButtonText();
		
		if (BackgroundSettings.isNightMode()) {
			applyBackgroundMode(BackgroundMode.BG_MODE_NIGHT2); //夜间模式
		} else {
			applyBackgroundMode(BackgroundSettings.getMode());
		}
	}

	private void updateNightButtonText() {
		TextView textView = (TextView) findViewById(R.id.btn_night_setting); //夜间、日间模式
		
		if (BackgroundSettings.isNightMode()) { //日间模式
			textView.setText(getString(R.string.read_bottom_day));
		} else { //夜间模式 
			textView.setText(getString(R.string.read_bottom_night));
		}
	}
	
	/*
	 * 背景设置改变回调
	 */
	@Override
	public final void onBackgroundModeChanged(BackgroundMode mode) {
		applyBackgroundMode(mode);
	}
	
	/**
	 * 横竖屏时调用的
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Device metrics are read again so the bitmaps get the new screen size.
		DeviceUtil.initDeviceInfo(context);
		
		onViewSizeChanged(DeviceUtil.SCREEN_WIDTH, DeviceUtil.SCREEN_HEIGHT); //重新配置Bitmap
	}

	private void onViewSizeChanged(int w, int h) {
		LogUtil.d(TAG, "onViewSizeChanged() >> w=" + w + ",h=" + h);

		Bitmap frontBitmap;
		Bitmap backBitmap;
		try {
			// The old buffers are released first so their memory can be freed before two new ones
			// are allocated.
			if (pageView != null) pageView.release();

			frontBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			backBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError e) { //内存耗尽
			Toast.makeText(this, R.string.read_diplayflipper_init_oome_tips, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		if (frontBitmap != null && backBitmap != null && pageView != null && pageRenderer != null) {
			pageView.setBitmaps(frontBitmap, backBitmap);
			pageRenderer.setFrontBitmap(frontBitmap);
			pageRenderer.setBackBitmap(backBitmap);
			// The renderer reloads its content into the new buffers.
			pageRenderer.reload();
			
			// Only the brown mode depends on the screen size, so only its bitmap is rebuilt here,
			// sized from DeviceUtil rather than from w and h.
			if (BackgroundSettings.getMode() == BackgroundMode.BG_MODE_BROWN) { //配置背景
				Bitmap back = null;
				if (landscape) {
					back = ImageUtil.imageZoom(BitmapFactory.decodeResource(getResources(), R.drawable.h_paper),
							DeviceUtil.SCREEN_WIDTH, DeviceUtil.SCREEN_HEIGHT);
				} else {
					back = ImageUtil.imageZoom(BitmapFactory.decodeResource(getResources(), R.drawable.paper),
							DeviceUtil.SCREEN_WIDTH, DeviceUtil.SCREEN_HEIGHT);
				}
				
				if (back != null) pageRenderer.setBackgroundBitmap(back);
			}
			
			pageView.reset();
			pageView.postInvalidate();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.read_book_name: //当前阅读书籍的名称，退出阅读页面
			finish();
			break;
		case R.id.add_bookmark: //添加或删除书签
			// Toggles the bookmark at the renderer's exact chapter, page and offset:
			// findBookmarkId returns a positive ID when one exists, and that one is deleted;
			// otherwise a new one is inserted.
			if (readProgress != null) {
				Bookmark bookmark = new Bookmark();
				bookmark.bookId = bookId;
				bookmark.chapterName = pageRenderer.getChapterName();
				bookmark.chapterId = pageRenderer.getChapterId();
				bookmark.readPageNo = pageRenderer.getReadPage();
				bookmark.readOffset = pageRenderer.getReadOffset();
				bookmark.addTime = System.currentTimeMillis();
				bookmark.printDebugInfo();
				
				int bookmarkId = BookmarkTable.getInstance().findBookmarkId(bookmark); //查找某个书签是否存在
				if (bookmarkId > 0) {
					bookmark.bookmarkId = bookmarkId;
					if (BookmarkTable.getInstance().deleteBookmark(bookmark)) {
						Toast.makeText(this, R.string.toast_delete_bookmark_success, Toast.LENGTH_SHORT).show();
						
						ImageButton bookmarkBtn = (ImageButton) findViewById(R.id.add_bookmark);
						bookmarkBtn.setImageResource(R.drawable.icon_bookmark_normal);
					}
				} else {
					long newId = BookmarkTable.getInstance().insertBookmark(bookmark);
					// Any non-negative row ID counts as a successful insert.
					if (newId >= 0) { //添加成功
						Toast.makeText(this, R.string.toast_add_bookmark_success, Toast.LENGTH_SHORT).show();
						
						ImageButton bookmarkBtn = (ImageButton) findViewById(R.id.add_bookmark);
						bookmarkBtn.setImageResource(R.drawable.icon_bookmark_ok);
					}
				}
			}
			break;
		case R.id.btn_mode_setting: //模式设置
			toggleModeSetting(true);
			break;
		case R.id.btn_read_setting: //常用设置
			Intent intent = new Intent(this, ReadSettingActivity.class);
			// Request code 400 is matched in onActivityResult, which reads the changed settings
			// from the result bits.
			startActivityForResult(intent, 400);
			break;
		case R.id.btn_font_setting: //字体大小设置
			toggleFontSetting(true);
			break;
		case R.id.btn_horizontal_setting: //横竖屏切换
			TextView textView = (TextView) findViewById(R.id.btn_horizontal_setting);
			Drawable drawable = null;
			String text = null;
			// The ad container shows in portrait and hides in landscape; the button then offers
			// the other orientation.
			if (landscape) {
				landscape = false;
				findViewById(R.id.banner_ad_container).setVisibility(View.VISIBLE); //竖屏下显示广告
				
				drawable = getResources().getDrawable(R.drawable.icon_item_horizontal_screen); //竖屏，显示切换横屏图标
				text = getString(R.string.read_bottom_horizontal);
				
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				landscape = true;
				
				drawable = getResources().getDrawable(R.drawable.icon_item_vertical_screen); //横屏，显示切换竖屏图标
				text = getString(R.string.read_bottom_vertical);
				
				findViewById(R.id.banner_ad_container).setVisibility(View.GONE); //横屏下隐藏广告
				
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			
			// setCompoundDrawables draws a drawable only with bounds set, so the intrinsic size is
			// applied first.
			drawable.setBounds(0, 0, 
					drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textView.setText(text);
			textView.setCompoundDrawables(null, drawable, null, null);
			
			// Stored so that onCreate and restoreLandscape bring the orientation back.
			PreferenceManager.getInstance().setBoolean("enable_landscape_mode", landscape);
			
			hideMenu();
			break;
		case R.id.btn_show_catalog: //章节目录
			CatalogDialogFragment newFragment = CatalogDialogFragment.newInstance(bookId, readProgress.serialId,
					smAppId, smCatalogPosId, adType);
			if (newFragment != null) {
				newFragment.show(getSupportFragmentManager(), "catalog");
			}
			
			hideMenu();
			break;
		case R.id.btn_switch_source: //切换书源
			// The source dialog gets the renderer's current source ID along with the chapter.
			SourceDialog sourceDialog = SourceDialog.newInstance(bookId, readProgress.serialId, pageRenderer.getSourceId());
			if (sourceDialog != null) {
				sourceDialog.show(getSupportFragmentManager(), "source");
			}
			
			hideMenu();
			break;
		case R.id.btn_night_setting: //夜间日间
			// The night flag is flipped in settings first so refreshNightMode picks the matching
			// background.
			BackgroundSettings.toggleNightMode();
			refreshNightMode();
			
			hideMenu();
			break;
		case R.id.btn_preread_setting: //预加载设置
			showPrefetchSetting();
			break;
		case R.id.btn_font_dec: //字体减小
			// Direction 0 shrinks the font and 1 grows it.
			changeFontSize(0);
			break;
		case R.id.btn_font_inc: //字体增大
			changeFontSize(1);
			break;
		case R.id.rb_default_font: //默认字体
			setFontType(0);
			break;
		case R.id.rb_system_font: //安卓系统字体
			setFontType(1);
			break;
		case R.id.iv_show_recommend: //相关推荐
			// Recommendations are looked up by the current book's author and name.
			RecommendDialog recommendDialog = RecommendDialog.newInstance(currentBook.author, currentBook.resourceName);
			if (recommendDialog != null) {
				recommendDialog.show(getSupportFragmentManager(), "recommend");
			}
			
			hideMenu();
			break;
		}
	}
	
	/*
	 * 横屏模式下恢复横屏方向及按钮状态
	 */
	static void restoreLandscape(ReadActivity activity) {
		// Acts only in landscape; in portrait the orientation request is left as it is.
		if (activity.landscape) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
			TextView textView = (TextView) activity.findViewById(R.id.btn_horizontal_setting);
			Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_item_vertical_screen); //横屏，显示切换竖屏图标
			String text = activity.getString(R.string.read_bottom_vertical);

			drawable.setBounds(0, 0, 
					drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textView.setText(text);
			textView.setCompoundDrawables(null, drawable, null, null);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 400) { //阅读设置返回，resultCode按位标记改变的设置项
			// Bit 1 marks that anything changed, and bits 2, 4 and 8 mark full screen, volume keys
			// and flip mode. Example: 11 (1+2+8) re-checks full screen and flip mode but not
			// volume keys.
			if (1 == (resultCode & 1)) {
				//全屏
				if (2 == (resultCode & 2)) { //是否全屏改变了
					int fullScreenFlag = PreferenceManager.getInstance().getInt("enable_full_screen");
					boolean newFullScreen = fullScreenFlag == 1 ? true : false;
					// The layout is redone only when the flag actually differs.
					if (newFullScreen != fullScreen) {
						fullScreen = newFullScreen;
						applyFullScreen();
					}
				}
				
				//音量键翻页
				if (4 == (resultCode & 4)) { //是否音量键翻页改变了
					volumeKeyPaging = AppConfig.isVolumeKeyPaging();
				}
				
				//翻页模式
				if (8 == (resultCode & 8)) { //是否翻页模式改变了
					applyFlipMode();
				}
			}
		}
		
		// Runs for every result, not only for request 400.
		showMenu(); //设置后，显示菜单
	}

	private void showMenu() {
		// A tap with a panel open only closes it; with the bars shown it hides them; otherwise it
		// shows them.
		if (dismissPanels()) return;
		
		if (menuVisible) {
			hideMenu();
			return;
		}
		
		if (!menuVisible) {
			// In full screen the status bar comes back while the bars show; hideMenu turns full
			// screen on again.
			if (fullScreen) ScreenUtil.disableFullscreenMode(context); //状态栏显示
			topSettingLayout.setVisibility(View.VISIBLE); //显示标题栏
			bottomSettingLayout.setVisibility(View.VISIBLE); //底部栏
			menuVisible = true;
			
			if (pageRenderer != null) {
				String url = pageRenderer.getOriginalUrl(); //章节原文URL
				if (!TextUtils.isEmpty(url)) {
					chapterUrlView.setText(url);
					chapterUrlView.setVisibility(View.VISIBLE);
				} else {
					chapterUrlView.setVisibility(View.GONE);
				}
			}
		}
		
		// The bookmark icon shows whether the renderer's current position is already bookmarked.
		if (readProgress != null) {
			Bookmark bookmark = new Bookmark();
			bookmark.bookId = bookId;
			bookmark.chapterName = pageRenderer.getChapterName();
			bookmark.chapterId = pageRenderer.getChapterId();
			bookmark.readPageNo = pageRenderer.getReadPage();
			bookmark.readOffset = pageRenderer.getReadOffset();
			bookmark.printDebugInfo();
			
			int bookmarkId = BookmarkTable.getInstance().findBookmarkId(bookmark); //查找某个书签是否存在
			if (bookmarkId > 0) {
				ImageButton bookmarkBtn = (ImageButton) findViewById(R.id.add_bookmark);
				bookmarkBtn.setImageResource(R.drawable.icon_bookmark_ok);
			} else {
				ImageButton bookmarkBtn = (ImageButton) findViewById(R.id.add_bookmark);
				bookmarkBtn.setImageResource(R.drawable.icon_bookmark_normal);
			}
		}
	}

	final void hideMenu() {
		if (menuVisible) {
			if (fullScreen) ScreenUtil.enableFullscreenMode(context); //恢复全屏
			
			topSettingLayout.setVisibility(View.GONE); //隐藏标题栏
			bottomSettingLayout.setVisibility(View.GONE); //底部栏
			menuVisible = false;
		}
		// Low profile is reapplied whether or not the bars were showing.
		enableLowProfile(rootView);
	}
	
	private void showFragment(Fragment fragment, boolean show) {
		// Any exception from the transaction, such as the IllegalStateException of a commit after
		// state was saved, is ignored and the fragment keeps its visibility.
		try {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction(); //FragmentTransaction
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			if (show) {
				transaction.show(fragment);
			} else {
				transaction.hide(fragment);
			}
			transaction.commit();
		} catch (Exception e) {
		}
	}
	
	private void showAddBookshelfDialog(boolean showMenu) {
		// true gives the hint used from the back key and false the one used from the preread
		// setting; the flag is also handed to ReadDialogCallback.
		String hint = showMenu ? getString(R.string.dialog_add_book_hint) : getString(R.string.dialog_add_book_hint2);
		
		ReadDialogCallback callback = new ReadDialogCallback(this, showMenu);
		DialogHelper.show(this, getString(R.string.dialog_add_bookshelf_title),
				hint, R.string.dialog_button_cancel, R.string.dialog_button_add_book, callback);
	}
	
	/*
	 * 加入书架，并提示结果
	 */
	static boolean addToBookshelf(ReadActivity activity) {
		// Commits the temporary book, which onResume sets for a book not on the shelf.
		boolean added = BookShelfManager.getInstance().commitTempBook();
		if (added) {
			Toast.makeText(activity, R.string.toast_add_book_shelf_ok, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, R.string.toast_add_book_shelf_failed, Toast.LENGTH_SHORT).show();
		}
		return added;
	}
	
	final boolean dismissPanels() {
		boolean result = false;
		// panelState does not record which panel is open, so both are hidden.
		if (panelState == 1) { //字体调节、模式调节
			toggleModeSetting(false);
			toggleFontSetting(false);
			
			result = true;
		}
		
		return result;
	}

	final void showPrefetchSetting() {
		// Preread applies only to shelf books; any other book gets the add-to-shelf prompt
		// instead.
		boolean isBookshelf = BookShelfManager.getInstance().containsBook(bookId);
		if (!isBookshelf) {
			showAddBookshelfDialog(false);
		} else {
			ListDialog.show(this, R.string.dialog_title_prefetch_setting, 
					R.array.prefetch_setting_labels, PrereadSettings.getPrereadIndex(),
					new ReadMenuCallback(this));
		}
	}

	private void setFontType(int type) {
		FontSettings.setType(type);
		
		if (pageRenderer != null) pageRenderer.setFontType(type);
		if (pageView != null) pageView.postInvalidate();
	}

	private void changeFontSize(int direction) { //0:减小; 1:增大
		FontSettings.adjustSize(direction);

		updateFontSizeLabel();
	}

	private void updateFontSizeLabel() {
		// The label shows the size level, while the renderer gets the size itself.
		float fontSize = FontSettings.getSize();
		TextView fontSizeView = (TextView) findViewById(R.id.tv_font_size);
		fontSizeView.setText(FontSettings.getSizeLevel() + "");
		
		if (pageRenderer != null) pageRenderer.setFontSize(fontSize);
		if (pageView != null) pageView.postInvalidate();
	}

	private void toggleFontSetting(boolean show) {
		if (show) {
			hideMenu(); //隐藏菜单
			
			// Opening a panel hides the bars first.
			panelState = 1;
		} else {
			panelState = 0;
		}
		
		View view = findViewById(R.id.read_font_setting_layout);
		if (show) {
			view.setVisibility(View.VISIBLE);
			// A NoopTouchListener is attached only while the panel is visible and removed when it
			// hides.
			view.setOnTouchListener(new NoopTouchListener(this));
		} else {
			view.setOnTouchListener(null);
			view.setVisibility(View.GONE);
		}
	}

	private void toggleModeSetting(boolean show) {
		if (show) {
			hideMenu(); //隐藏菜单
			panelState = 1;
		} else {
			panelState = 0;
		}
		
		showFragment(modeSettingFragment, show);
	}
	
	static void hideErrorTips(ReadActivity activity) {
		if (activity.errorTipsLayout != null) {
			activity.errorTipsLayout.setVisibility(View.GONE);
		}
	}
	
	private void showLoadingProgress() {
		ProgressDialogUtil.show(context, getString(R.string.progess_hint_reading_datas));
	}
	
	static void dismissLoadingProgress() {
		ProgressDialogUtil.dismiss();
	}
	
	/*
	 * 进入新章节时继续缓冲后续章节
	 */
	static void turnChapter(ReadActivity activity, int code, int chapterId) {
		// Caching continues only for code 2 and a chapter before the book's last one.
		if (code == 2 && chapterId < activity.currentBook.serialNum) {
			LogUtil.d(TAG, "turnChapter() >>> chapterId=" + chapterId);
			activity.loadChapter(false); //载入并缓存
		}
	}
	
	static void resetPageTip(ReadActivity activity) {
		// Called before each allowed turn so the next first-page or last-page stop shows its tip
		// again.
		activity.lastPageTipShown = false;
	}
	
	/*
	 * 判断能否翻页，已到首页或末页时提示一次
	 */
	static boolean canTurnPage(ReadActivity activity, int flag) {
		boolean execute = false;
		// The bars are hidden on every attempt, even a refused one.
		activity.hideMenu();
		
		// The tip shows once per stop: more presses at the end show nothing until a turn succeeds
		// and resetPageTip clears the flag.
		if (flag == 2 && activity.pageRenderer.isLastPage()) {
			if (!activity.lastPageTipShown) {
				activity.lastPageTipShown = true;
				Toast.makeText(activity, R.string.txt_last_page_tips, Toast.LENGTH_SHORT).show();
			}
		} else if (flag == 1 && activity.pageRenderer.isFirstPage()) {
			if (!activity.lastPageTipShown) {
				activity.lastPageTipShown = true;
				Toast.makeText(activity, R.string.txt_first_page_tips, Toast.LENGTH_SHORT).show();
			}
		} else {
			execute = true;
		}
		
		return execute;
	}
	
	static void performTurnPage(ReadActivity activity, int flag, boolean showProgress) {
		if (showProgress) {
			activity.showLoadingProgress();
		}
		// showProgress is also passed to the renderer.
		activity.pageRenderer.turnPage(flag, showProgress);
	}
	
	/*
	 * 记录当前阅读进度
	 */
	static void recordReadProgress(ReadActivity activity) {
		String name = activity.pageRenderer.getChapterName(); //章节名称
		int id = activity.pageRenderer.getChapterId(); //章节ID
		// Positions without a chapter name or with a non-positive ID are not recorded.
		if (name != null && id > 0) {
			activity.readProgress.serialName = name;
			activity.readProgress.serialId = activity.pageRenderer.getChapterId();
			activity.readProgress.readOffset = activity.pageRenderer.getReadOffset();
			activity.readProgress.readPageNo = activity.pageRenderer.getReadPage();
			
			// Written after each flip, without the refresh broadcast that saveReadStatus sends.
			if (!BookShelfManager.getInstance().updateReadStatus(activity.bookId, activity.readProgress)) {
				Toast.makeText(activity, "recordReadProgress() 失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
