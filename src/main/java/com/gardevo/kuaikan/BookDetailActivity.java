/*
 * Shows one book, chosen by the resourceid extra, as a header plus a two-tab pager whose first tab
 * receives the book's summary text. Book data is read from the BookShelfManager singleton, and
 * loadBook asks the network only when there is no local copy, or when the summary is empty and the
 * device is online. onLoadSuccess stores the response in the manager, then shows what the manager
 * returns. The shown book is also set as the manager's shared temp book, re-set in onResume and
 * cleared in onDestroy only while it is still this page's. Header buttons add or remove the book
 * from the shelf, open the reader, queue an offline download, share, or list the author's books.
 */
package com.gardevo.kuaikan;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevo.kuaikan.download.DownloadManager;
import com.gardevo.kuaikan.fragment.BookDetailFragment;
import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.gardevo.kuaikan.fragment.catalog.DialogHelper;
import com.gardevo.kuaikan.data.ChapterCache;
import com.gardevo.kuaikan.model.BookBase;
import com.gardevo.kuaikan.model.BookDetail;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.model.config.RequestConfig;
import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.kuaikan.share.ShareLoginManager;
import com.gardevo.kuaikan.util.UrlBuilder;
import com.gardevo.kuaikan.util2.ImageLoaderUtil;
import com.gardevo.kuaikan.util2.TimeUtil;
import com.gardevo.libs.http.HttpError;
import com.gardevo.libs.util.ConnectionUtil;
import com.gardevo.libs.util.LogUtil;
import com.gardevo.libs.util.TextUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：书籍详情
 */
public class BookDetailActivity extends BaseFragmentActivity
		implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Also used as the page name reported to analytics in onPause and onResume, so both calls see
	 * the same value.
	 */
	private static final String TAG = BookDetailActivity.class.getName();

	private HeaderViews headerViews = null;
	/**
	 * Null until loadData finds extras; every shelf lookup and the network URL use it.
	 */
	private String resourceId = null; // 书籍ID
	String resourceName = ""; // 书籍名称
	/**
	 * Last book given to showBookInfo; onResume restores it as the temp book and onDestroy
	 * compares it by identity with the temp book.
	 */
	private CachedBook shownBook = null; // 本页显示的书籍

	// TAB页控制
	private ViewPager pager = null;
	private FragmentPagerAdapter pagerAdapter = null;

    /**
     * Index i holds the button found from tabButtonIds[i], so button order matches pager page
     * order.
     */
    RadioButton[] tabButtons = null;

	/**
	 * Order matters: index 0 is the detail page and index 1 the recommend page, as
	 * onCheckedChanged maps them.
	 */
	private final int[] tabButtonIds = new int[]{R.id.btn_tab_bookdetail, R.id.btn_tab_recommend_book};
	/**
	 * Receives the header text from showBookInfo; while it is null that text is skipped.
	 */
	BookDetailFragment detailFragment = null;

	public BookDetailActivity() {
		super(R.layout.layout_book_detail);
	}

	@Override
	protected final void initContent() {
		headerViews = new HeaderViews();
		headerViews.cover = (ImageView) findViewById(R.id.book_cover);
		headerViews.titleView = (TextView) findViewById(R.id.tv_top_title);
		headerViews.authorView = (TextView) findViewById(R.id.tv_book_author);
		headerViews.classifyView = (TextView) findViewById(R.id.book_classify);
		headerViews.statusView = (TextView) findViewById(R.id.book_status);
		headerViews.updateTimeView = (TextView) findViewById(R.id.book_update_time);

		detailFragment = new BookDetailFragment();
		// 初始化Pager
		pagerAdapter = new BookDetailPagerAdapter(this, getSupportFragmentManager());

		tabButtons = new RadioButton[2];
		pager = (ViewPager) findViewById(R.id.bookdetail_pager);
		pager.setOffscreenPageLimit(2); // 左右都缓存2页
		pager.setOnPageChangeListener(new BookDetailPageListener(this));
		pager.setAdapter(pagerAdapter);

		for (int i = 0; i < 2; i++) {
			tabButtons[i] = (RadioButton) findViewById(tabButtonIds[i]);
			tabButtons[i].setOnCheckedChangeListener(this);
		}

		// The listener is already attached, so checking the first tab also goes through
		// onCheckedChanged and moves the pager to page 0.
		tabButtons[0].setChecked(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Uncheck events are ignored, so a tab switch moves the pager once, driven by the newly
		// checked button.
		if (isChecked) {
			int id = buttonView.getId();
			int index = 0;
			if (id == R.id.btn_tab_bookdetail) {
				index = 0;
			} else {
				index = 1;
			}

			pager.setCurrentItem(index, true);
		}
	}

	@Override
	protected final void initViews() {
		headerViews.authorView.setOnClickListener(this);
		findViewById(R.id.top_btn_back).setOnClickListener(this);
		findViewById(R.id.top_btn_share).setOnClickListener(this);
		findViewById(R.id.btn_addshelf).setOnClickListener(this);
		findViewById(R.id.btn_read).setOnClickListener(this);
		findViewById(R.id.btn_offline_book).setOnClickListener(this);
	}

	@Override
	protected final void loadData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			resourceId = extras.getString("resourceid");
			resourceName = extras.getString("resourcename");
			headerViews.titleView.setText(resourceName);

			loadBook();
		}
	}

	@Override
	protected final void refreshData() {
		showLoading();
		loadBook();
	}

	private boolean isInShelf() {
		return BookShelfManager.getInstance().containsBook(resourceId);
	}

	private CachedBook getBookInfo() {
		return BookShelfManager.getInstance().getBookById(resourceId);
	}

	/**
	 * Example: a shelf copy with an empty summary is fetched again when connected but shown as is
	 * when offline, and a copy with a summary is shown without a request. Only this local path
	 * hides the error views here.
	 */
	private void loadBook() {
		CachedBook bookInfo = getBookInfo();
		if (bookInfo == null) {
			loadDataFromNetwork(resourceId);
		} else {
			if (TextUtils.isEmpty(bookInfo.summary) && ConnectionUtil.isConnected(getApplicationContext())) {
				loadDataFromNetwork(resourceId);
			} else {
				showBookInfo(bookInfo);
				hideErrorTips();
				hideErrorLayout();
			}
		}
	}

	/**
	 * 从网络获取图书信息
	 */
	private void loadDataFromNetwork(String resourceId) {
		// The id is appended straight after the built base, e.g. base followed by 123, with no
		// separator added here.
		String url = new StringBuilder().append(UrlBuilder.buildUrl(10)).append(resourceId).toString();
		LogUtil.d("BookDetailActivity -> loadDataFromNetwork url : " + url);
		HttpRequest request = HttpRequest.newGetRequest(url, resultListener, RequestConfig.getInstance());
		// Runs asynchronously; this method returns before the result arrives.
		new LoadDataTask(request).execute();
	}

	@Override
	protected final void onLoadSuccess(Object response) {
		if (isInShelf()) {
			BookShelfManager.getInstance().updateBook((BookDetail) response);
		} else {
			BookShelfManager.getInstance().initTempBook((BookDetail) response);
		}
		showBookInfo(getBookInfo());
	}

	@Override
	protected final void onLoadError(HttpError error) {
		LogUtil.d(TAG, error.getErrorMsg());
		CachedBook bookInfo = getBookInfo();
		if (bookInfo != null) {
			showBookInfo(bookInfo);
		}
	}

	/**
	 * 显示书籍信息
	 *
	 * @param bookInfo 缓存书籍信息
	 */
	private void showBookInfo(CachedBook bookInfo) {
		// getBookInfo can return null; then nothing changes, including shownBook and the temp
		// book.
		if (bookInfo == null)  {
			return;
		}
		headerViews.authorView.setText(bookInfo.author + getString(R.string.txt_author_book));
		headerViews.classifyView.setText(bookInfo.subject);
		headerViews.updateTimeView.setText(TimeUtil.formatTimeAgo(this, bookInfo.lastUpdateTime));

		String gong = getString(R.string.gong);
		String zhang = getString(R.string.zhang);
		String space = getResources().getString(R.string.two_space);
		String summary = space + bookInfo.summary;
		// With serialNum 120 this builds the gong string, then " 120 ", then the zhang string.
		String chapterCountText = new StringBuilder().append(gong).append(" ").append(bookInfo.serialNum).append(" ").append(zhang).toString();
		if (detailFragment != null)  {
			detailFragment.setBookInfo(bookInfo.lastSerialName, chapterCountText, summary);
		}
		// Only finishFlag 1 shows finished; 0 or any other value shows updating.
		if (bookInfo.finishFlag == 1) {
			headerViews.statusView.setText(R.string.book_status_finished);
		} else {
			headerViews.statusView.setText(R.string.book_status_updating);
		}

		// The flag is appended before validation, and an invalid result leaves the cover image
		// unchanged.
		String picUrl = BookBase.appendFlag(bookInfo.picUrl);
		if (TextUtil.isValidUrl(picUrl)) {
			ImageLoaderUtil.getImageLoader().displayImage(picUrl, headerViews.cover, ImageLoaderUtil.getDisplayOptions(), ImageLoaderUtil.getFadeListener());
		}

		updateShelfButton();
		// Recorded only after the views are filled. It is then published as the temp book, so the
		// share and author buttons, which prefer the temp book, act on this book.
		shownBook = bookInfo;
		BookShelfManager.getInstance().setTempBook(bookInfo);
	}

	/**
	 * Both branches give the read button the same text; only the icon on the first child TextView
	 * of the add-shelf layout switches between delete and add.
	 */
	private void updateShelfButton() {
		Button button = (Button) findViewById(R.id.btn_read);
		// 已添加进书架，按钮显示"从书架删除"图标
		if (isInShelf()) {
			Drawable delete = getResources().getDrawable(R.drawable.ic_del_bookshelf);
			if (delete != null) {
				// setCompoundDrawables draws a drawable with the bounds it already has, so they
				// are set to its intrinsic size first.
				delete.setBounds(0, 0, delete.getIntrinsicWidth(), delete.getIntrinsicHeight());
				LinearLayout addshelfButton = (LinearLayout) findViewById(R.id.btn_addshelf);
				// Relies on the add-shelf layout's first child being a TextView; any other type
				// fails the cast.
				TextView textView = (TextView) addshelfButton.getChildAt(0);
				textView.setCompoundDrawables(delete, null, null, null);
			}
			button.setText(R.string.txt_read_book);
		} else {
			button.setText(R.string.txt_read_book);
			Drawable add = getResources().getDrawable(R.drawable.ic_add_bookshelf);
			if (add != null) {
				add.setBounds(0, 0, add.getIntrinsicWidth(), add.getIntrinsicHeight());
				LinearLayout addshelfButton = (LinearLayout) findViewById(R.id.btn_addshelf);
				TextView textView = (TextView) addshelfButton.getChildAt(0);
				textView.setCompoundDrawables(add, null, null, null);
			}
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.tv_book_author:
			// The temp book is preferred over the shelf copy; with neither, the click does
			// nothing.
			BookDetail bookDetail = BookShelfManager.getInstance().getTempBook();
			String bookAuthor = null;
			if (bookDetail == null) {
				CachedBook bookInfo = getBookInfo();
				if (bookInfo != null) {
					bookAuthor = bookInfo.author;
				} else {
					break;
				}
			} else {
				bookAuthor = bookDetail.author;
			}
			// A null or empty author shows a toast instead of opening the author list.
			if (TextUtils.isEmpty(bookAuthor)) {
				Toast.makeText(this, "无相关作者的书籍", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, AuthorBookActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "book_detail");
				bundle.putString("title", bookAuthor + getString(R.string.txt_author_book));
				bundle.putString("author", bookAuthor);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;

		case R.id.top_btn_share:
			// Same preference as the author button: temp book first, then shelf copy; with
			// neither, nothing is shared.
			BookDetail tempBook = BookShelfManager.getInstance().getTempBook();
			if (tempBook != null) {
				ShareLoginManager.shareBook(this, tempBook.resourceName, tempBook.summary);
			} else {
				CachedBook bookInfo = getBookInfo();
				if (bookInfo != null) {
					ShareLoginManager.shareBook(this, bookInfo.resourceName, bookInfo.summary);
				}
			}
			break;

		case R.id.top_btn_back:
			finish();
			break;

		case R.id.btn_read:
			String id = null;
			CachedBook bookInfo = getBookInfo();
			if (bookInfo != null) {
				id = bookInfo.resourceId;
			}
			// A missing book shows an error toast; returning here ends onClick just as break
			// would.
			if (id == null) {
				Toast.makeText(this, getString(R.string.toast_book_error_tips),
						Toast.LENGTH_LONG).show();
				return;
			}

			Intent readIntent = new Intent(this, ReadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("resourceid", id);
			readIntent.putExtras(bundle);
			startActivity(readIntent);
			break;

		case R.id.btn_offline_book:
			// needConfirm true lets downloadBook ask before downloading on a non-WIFI network.
			downloadBook(this, true);
			break;

		case R.id.btn_addshelf:
			if (!isInShelf()) {
				addToShelf(false);
			} else { // 从书架删除
				// The success toast depends on removeBook's result, but the button and the
				// broadcast happen either way.
				if (ChapterCache.removeBook(resourceId)) {
					Toast.makeText(this, R.string.toast_del_book_shelf_ok, Toast.LENGTH_SHORT).show();
				}
				updateShelfButton();
				sendRefreshBroadcast();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Does nothing when the book is already on the shelf. Tries to commit the temp book first, when
	 * it holds this page's book, and falls back to adding the current book info. With download set,
	 * no toast is shown.
	 */
	private void addToShelf(boolean download) {
		boolean success = false;
		if (!isInShelf()) {
			// getBookInfo is checked first, so commitTempBook is only tried when the manager has a
			// book for this id.
			if (getBookInfo() != null && BookShelfManager.getInstance().commitTempBook()) {
				success = true;
				updateShelfButton();
				sendRefreshBroadcast();
			} else {
				if (BookShelfManager.getInstance().addBook(getBookInfo())) {
					success = true;
					updateShelfButton();
					sendRefreshBroadcast();
				}
			}
			if (!download) {
				if (success) {
					Toast.makeText(this, R.string.toast_add_book_shelf_ok, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.toast_add_book_shelf_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void sendRefreshBroadcast() {
		Intent intent = new Intent();
		// Sent after each successful add and each removal attempt made here, so receivers of this
		// action can reload the shelf.
		intent.setAction("com.gardevo.kuaikan.action.REFRESH_BOOKSHELF");
		sendBroadcast(intent);
	}

	/**
	 * Example: with no network only a toast shows. On a non-WIFI network with needConfirm true a
	 * dialog is shown and nothing downloads yet. On WIFI, or with needConfirm false, the book is
	 * added to the shelf without a toast and its download queued.
	 */
	final void downloadBook(Context context, boolean needConfirm) {
		// 网络类型：-1 无网络，0 WIFI
		if (ConnectionUtil.getNetworkType(this) == -1) {
			Toast.makeText(context, context.getString(R.string.toast_no_network_tips), Toast.LENGTH_LONG).show();
		} else if (needConfirm && ConnectionUtil.getNetworkType(this) != 0) {
			DialogHelper.show(context, R.string.dialog_download_title, R.string.dialog_download_no_wifi_hint,
					R.string.dialog_button_start_download, new BookDetailActionCallback(this, context));
		} else {
			addToShelf(true);
			CachedBook bookInfo = getBookInfo();
			if (bookInfo != null) {
				DownloadManager.getInstance().downloadBook(bookInfo.resourceId);
			} else {
				Toast.makeText(context, context.getString(R.string.toast_book_error_tips), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		// The shelf may have changed while this screen was hidden, and another detail page may
		// have taken the temp book.
		updateShelfButton();
		if (shownBook != null) {
			BookShelfManager.getInstance().setTempBook(shownBook);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the temp book while it is this page's. Cached chapters of a book that is not on
		// the shelf are removed before the activity goes away.
		if (BookShelfManager.getInstance().getTempBook() == shownBook) {
			BookShelfManager.getInstance().clearTempBook();
		}
		if (!isInShelf()) {
			ChapterCache.removeBookFromCache(resourceId);
		}
		super.onDestroy();
	}

	/**
	 * Plain holder for the header views, filled once in initContent.
	 */
	final class HeaderViews {
		ImageView cover;
		TextView titleView;
		TextView authorView;
		TextView classifyView;
		TextView statusView;
		TextView updateTimeView;
	}
}
