/*
 * Shows the locally cached books in a pull-to-refresh list, with an optional search header, a
 * native ad slot and a footer area for books being fattened. initData builds the views and calls
 * updateLocalBookShelf to decide what is visible. It then registers a receiver for shelf and
 * download broadcasts and queues delayed messages on BookShelfHandler. Message 1005, sent by
 * reloadBooks, fills pendingBooks with one detail request per unfinished book. Each response goes
 * through onBookDetailLoaded, which saves newer chapter counts, may queue an automatic download,
 * and ends the refresh once pendingBooks is empty.
 */
package com.gardevo.kuaikan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevo.ad.NativeAdManager;
import com.gardevo.kuaikan.MainActivity;
import com.gardevo.kuaikan.PromoManager;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.ReadActivity;
import com.gardevo.kuaikan.adapter.BookShelfAdapter;
import com.gardevo.kuaikan.download.DownloadManager;
import com.gardevo.kuaikan.download.DownloadTask;
import com.gardevo.kuaikan.fragment.catalog.DialogHelper;
import com.gardevo.kuaikan.fragment.catalog.ListDialogHelper;
import com.gardevo.kuaikan.model.BookDetail;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.net.HttpExecutor;
import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.kuaikan.util.AppConfig;
import com.gardevo.libs.pulltorefresh.PullToRefreshBase;
import com.gardevo.libs.pulltorefresh.PullToRefreshListView;
import com.gardevo.libs.util.ConnectionUtil;
import com.gardevo.libs.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class BookShelfFragment extends BaseFragment {
    static final String TAG = BookShelfFragment.class.getSimpleName();

    /**
     * Handles the delayed startup messages, the reload message and the ad messages, and is also
     * handed to NativeAdManager.init.
     */
    Handler handler = new BookShelfHandler(this);

    PullToRefreshListView listView = null;

    private View emptyView = null;
    // header
    private View headerView = null;

    // footer
    private View footerView = null;
    // ad
    LinearLayout adsContainer = null;

    // fatten
    private LinearLayout fattenContainer = null;
    /**
     * Inflated once in initData and attached to fattenContainer only while books are fattening.
     */
    LinearLayout fattenArea = null;
    private TextView fattenInfo = null;
    private ImageView fattenIcon = null;

    // adapter
    BookShelfAdapter adapter = null;

    // loading
    private View loadHint = null;

    /**
     * Set to null after it is unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BookUpdateReceiver(this);

    // 异步缓存请求
    HashMap<Integer, CachedBook> pendingBooks = null;

    /**
     * Callback attached to every detail request that message 1005 builds.
     */
    HttpRequest.ResponseCallback requestCallback = new PullLoadListener(this);
    private RelativeLayout rootLayout;
    /**
     * Created on the first onResume and kept for the life of the fragment.
     */
    PromoManager bottomPopup;

    public BookShelfFragment() {
        super(R.layout.fragment_bookshelf, TAG);
    }

    @Override
    protected final void initData(LayoutInflater inflater, View view) {
        // The root view must be a RelativeLayout, because onResume places the promo bar in it,
        // aligned to the bottom.
        rootLayout = (RelativeLayout) view;
    	adapter = new BookShelfAdapter(activity);
    	
        listView = (PullToRefreshListView) view.findViewById(R.id.listview_book);

        // Only pulling down from the top starts a refresh, and the list cannot scroll while a
        // refresh runs.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setScrollingWhileRefreshingEnabled(false);
        // The list stays hidden until updateLocalBookShelf decides between the list, the empty
        // tips and the import prompt.
        listView.setVisibility(View.GONE);

        listView.setOnRefreshListener(new PullRefreshListener(this));

        // 添加头部View
        ListView actualListView = listView.getRefreshableView();
        headerView = inflater.inflate(R.layout.layout_bookshelf_header, null);
        // Header and footer are added before setAdapter below, because on older Android versions
        // ListView rejects addHeaderView after an adapter is set.
        actualListView.addHeaderView(headerView);
        // 添加footer
        footerView = inflater.inflate(R.layout.layout_bookshelf_footer, null);
        actualListView.setFooterDividersEnabled(true);
        actualListView.addFooterView(footerView);

        // 设置头部
        setupSearchHeader();

        // 催肥
        fattenContainer = (LinearLayout) footerView.findViewById(R.id.bottom_fatten_area_container);
        // Inflated with no parent, so updateFattenArea can attach it to the footer container and
        // detach it as the fattening list changes.
        fattenArea = (LinearLayout) inflater.inflate(
                R.layout.layout_bookshelf_fatten_area, null);
        fattenInfo = (TextView) fattenArea.findViewById(R.id.tv_fatten_info);
        fattenIcon = (ImageView) fattenArea.findViewById(R.id.iv_fatten_state);

        // 广告容器
        adsContainer = (LinearLayout) headerView.findViewById(R.id.ads_container);
        
        // 仅在WiFi下请求广告配置
        if (ConnectionUtil.isWifi(activity)) {
			// The fragment and the same inflater are passed to AdLoadListener, which handles this
			// response.
			HttpRequest adRequest = HttpRequest.newGetRequest(
					"http://m.bookapp.example/ad/get_kk_ad_command.php",
					new AdLoadListener(this, inflater));
			HttpExecutor.executeRequest(adRequest);
        }
        
        actualListView.setFooterDividersEnabled(true);
        // This second footer is added after footerView, so the fatten area stays above it.
        actualListView.addFooterView(inflater.inflate(
                R.layout.layout_list_footer_empty_view, null));

        // 设置adapter
        adapter.setBookClickListener(new BookOpenListener(this));
        adapter.setBookLongClickListener(new BookLongPressListener(this));
        adapter.setBookMoreClickListener(new BookMoreButtonListener(this));
        actualListView.setAdapter(adapter);

        emptyView = view.findViewById(R.id.empty_tips);
        // A tap on the empty-shelf tips goes to onClick, which opens the book city.
        emptyView.setOnClickListener(this);

        // emptyView, loadHint and the adapter must all be assigned before the
        // updateLocalBookShelf call below, because it uses every one of them.
        loadHint = view.findViewById(R.id.ll_load_bookshelf_hint);

        // 初始化数据
        updateLocalBookShelf();

        // The receiver is null only after onDestroy, and registering it needs the activity as
        // context.
        if (receiver != null && activity != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.gardevo.kuaikan.action.UPDATE_DOWNLOAD_STATUS");
            intentFilter.addAction("com.gardevo.kuaikan.action.UPDATE_BOOKSHELF");
            intentFilter.addAction("com.gardevo.kuaikan.action.REFRESH_BOOKSHELF");
            intentFilter.addAction("com.gardevo.kuaikan.action.INIT_BOOKSHELF");
            intentFilter.addAction("com.sun.zbook.action.UPDATE_FATTEN_AREA");
            // From API 33 on, the receiver is registered as not exported, so only this app's own
            // broadcasts reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(receiver, intentFilter);
            }
        }

        // 检查是否需要导出书架
        handler.sendEmptyMessageDelayed(1002, 500L);
        // 启动更新服务
        handler.sendEmptyMessageDelayed(1010, 2000L);
    }

    /**
     * Also runs again on the INIT_BOOKSHELF broadcast. The preference show_bs_search, false by
     * default, decides whether the search row is shown and wired up.
     */
    final void setupSearchHeader() {
        boolean showBookSearch = PreferenceManager.getInstance().getBoolean(
				"show_bs_search", false);
        View searchHeaderView = headerView
                .findViewById(R.id.layout_header_search);
        if (!showBookSearch) {
            searchHeaderView.setVisibility(View.GONE);
        } else {
            searchHeaderView.setVisibility(View.VISIBLE);

            // 搜索框
            EditText searchEditText = (EditText) searchHeaderView
                    .findViewById(R.id.search_edit);
            searchEditText.addTextChangedListener(new ShelfSearchTextWatcher(this,
                    searchEditText));
            // 清空按钮
            ImageButton clearTextBtn = (ImageButton) searchHeaderView
                    .findViewById(R.id.btn_clear_word);
            clearTextBtn.setOnClickListener(new SearchClearListener(this,
                    searchEditText));

        }
    }

    /**
     * 添加原生广告并初始化广告管理器
     */
    final void addNativeAd(LayoutInflater inflater, String appId, String placementId) {
        // The ad view is inflated into the header's container before NativeAdManager binds it.
        // Message 9001, three seconds later, asks the manager to load an ad, and NativeAdBinder's
        // onNativeAdShow receives each ad that is shown.
        View adView = inflater.inflate(R.layout.ads_layout_gdt, null);
        adsContainer.addView(adView);
        NativeAdManager.init(getActivity(), handler, appId, placementId);
        NativeAdManager.getInstance().setRefreshInterval(AppConfig.getInstance().getAdRefreshInterval());
        NativeAdManager.getInstance().bindView(adView);
        NativeAdManager.getInstance().setListener(new NativeAdBinder(this));
        handler.sendEmptyMessageDelayed(9001, 3000L);
    }

    @Override
    public void onClick(View v) {
        // Only the empty-shelf tips are handled here, and the activity must be a MainActivity for
        // the cast to work.
        switch (v.getId()) {

        case R.id.empty_tips:
            ((MainActivity) activity).openBookCity();
            break;
        default:
            break;
        }
    }

    // 更新本地缓存的书架数据
    final void updateLocalBookShelf() {
        // With no books, the first launch on any network (type other than -1) shows a one-time
        // import prompt. The flag is cleared before the dialog opens, so the prompt never appears
        // twice. That path returns early; declining the import runs this again for the empty view.
        ArrayList<CachedBook> books = BookShelfManager.getInstance().getBooks();

        if (books == null || books.isEmpty()) {
            boolean firstOpenApp = PreferenceManager.getInstance().getBoolean("key.is.first.open.app", true);
            LogUtil.d("BookShelfFragment -> isFirstOpenApp : " + firstOpenApp);
            // Network type -1 means no connection, so a first launch while offline falls through
            // to the empty view without using up the first-open flag.
            if (firstOpenApp && ConnectionUtil.getNetworkType(activity) != -1) {
            	loadHint.setVisibility(View.GONE);
            	PreferenceManager.getInstance().putBoolean("key.is.first.open.app", false);
            	DialogHelper.show(this.activity, R.string.tips,
            			R.string.tips_import_bookshelf_from_server, R.string.dialog_button_ok, new ConfirmUpdateAction(this));
                return;
            }

            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
        	 LogUtil.d(TAG, "updateLocalBookShelf() >>> ");

             // The fatten footer is refreshed only when the shelf has books.
             updateFattenArea();

			// The adapter gets the filtered list, while the empty check above uses the full list.
			// A shelf whose books are all filtered out still shows the list, not the empty tips.
			adapter.setBooks(BookShelfManager.getInstance()
					.getFilteredBooks());
             adapter.notifyDataSetChanged();
             listView.setVisibility(View.VISIBLE);
             emptyView.setVisibility(View.GONE);
        }

        // Reached on both paths that do not return early, so the loading hint is hidden once the
        // shelf content is decided.
        loadHint.setVisibility(View.GONE);
    }

    /**
     * 更新催肥区域状态
     */
    public final void updateFattenArea() {
        // Called from updateLocalBookShelf and from the UPDATE_FATTEN_AREA broadcast.
        LogUtil.d("BookShelfFragment -> updateFattenArea.");
        // Books with isFattenLimitReached are counted and their names collected, and the text
        // names at most two of them. For example, three ready books A, B and C give "A，B 等
        // 已经养肥了，赶快去宰杀吧！^.^". One ready book A gives "A 已经养肥了…". Four fattening books with none
        // ready give "4本书正在养肥".
        ArrayList<CachedBook> finishBooks = BookShelfManager.getInstance()
                .getFatteningBooks();

        ArrayList<String> fattenBooks = null;
        if (finishBooks != null && finishBooks.size() > 0) {
            LogUtil.d("BookShelfFragment -> updateFattenArea.1");
            final int count = finishBooks.size();
            int fattenSize = 0;
            for (int i = 0; i < count; i++) {
                final CachedBook book = finishBooks.get(i);
                // 已经养肥
                if (book.isFattenLimitReached()) {
                    ++fattenSize;

                    // The name list is created lazily, so it is non-null exactly when fattenSize
                    // is positive; the get(0) calls below rely on that.
                    if (fattenBooks == null) {
                        fattenBooks = new ArrayList<String>();
                    }
                    fattenBooks.add(book.resourceName);
                }
            }

            if (fattenSize > 0) {

                StringBuffer fattenBooksName = new StringBuffer("");
                if (fattenSize >= 2) {
                    fattenBooksName.append(fattenBooks.get(0)).append(
                            "，").append(fattenBooks.get(1));
                    if (fattenSize > 2) {
                        fattenBooksName.append(" 等");
                    }
                } else {
                    fattenBooksName.append(fattenBooks.get(0));
                }
                if (fattenInfo != null) {
                    fattenInfo.setText(fattenBooksName.toString() + " 已经养肥了，赶快去宰杀吧！^.^");
                }
                if (fattenIcon != null) {
                    fattenIcon.setVisibility(View.VISIBLE);
                }
            } else {
                if (fattenInfo != null) {
                    fattenInfo.setText(count + "本书正在养肥");
                }
                if (fattenIcon != null) {
                    fattenIcon.setVisibility(View.GONE);
                }
            }
            // Removing before adding keeps the area attached exactly once. ViewGroup.addView
            // throws if the view already has a parent, and removeView does nothing when the view
            // is not a child.
            if (fattenArea != null && fattenContainer != null) {
                fattenContainer.removeView(fattenArea);
                fattenContainer.addView(fattenArea);
                fattenContainer.setVisibility(View.VISIBLE);
            }
            if (fattenArea != null) {
                fattenArea.setVisibility(View.VISIBLE);
                // Each call sets a new click listener in place of the old one, and a tap opens
                // FattenActivity.
                fattenArea.setOnClickListener(new FattenClickListener(this));
            }

        } else {
            // With no fattening books, both the area and its container are hidden, and the area is
            // detached.
            LogUtil.d("BookShelfFragment -> updateFattenArea.2");
            if (fattenArea != null) {
                fattenArea.setVisibility(View.GONE);
                if (fattenContainer != null) {
                    fattenContainer.removeView(fattenArea);
                    fattenContainer.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * 保存图书最新的更新消息（这里只保存标题等）
     */
    final void saveBookUpdate(boolean isFinished, String resourceId, int serialNum,
            int lastSerialId, String lastSerialName, String lastUpdateTime) {

        // Writes the new chapter info through BookShelfManager, then redraws the rows. adapter is
        // still null if this runs before initData.
        BookShelfManager.getInstance()
        		.updateBookInfo(isFinished, resourceId , serialNum, lastSerialId, lastSerialName,
                        lastUpdateTime);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This onPause call pairs with the MobclickAgent.onResume call in onResume.
        MobclickAgent.onPause(activity);
    }

	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());

        // The ad is refreshed each time the fragment resumes, provided the ad manager instance
        // exists.
        if (NativeAdManager.getInstance() != null) {
        	NativeAdManager.getInstance().refresh();
        }

        LogUtil.d(TAG, "onResume() >>> ");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Built only once; the params pin it to the bottom of rootLayout.
        if (bottomPopup == null) {
             bottomPopup = new PromoManager(getActivity(), true, rootLayout, params);
        }
    }

    @Override
    public void onDestroy() {

        // Unregistering here matches the registration in initData. Nulling the field stops a
        // repeated call from unregistering twice, which Android rejects with an exception.
        if (receiver != null && activity != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    /**
     * 处理服务器返回的图书详情，有新章节时更新书架并按需自动缓存
     */
    final void onBookDetailLoaded(HttpRequest request) {
        // Each response is matched to its book through the requestId key set by message 1005.
        // Removing the entry marks that request as answered.
        if (request != null && request.result != null && pendingBooks != null) {
            BookDetail detail = (BookDetail) request.result;
            CachedBook book = pendingBooks.remove(Integer.valueOf(request.requestId));
            // Only a chapter count higher than the stored one counts as an update, so refreshes
            // that bring no new chapters change nothing.
            if (book != null && detail != null && book.serialNum < detail.serialNum) {
                saveBookUpdate(true, book.resourceId, detail.serialNum, detail.lastSerialId,
                        detail.lastSerialName, detail.lastUpdateTime);
                // For cacheType 4, new chapters are cached automatically on WiFi (type 0), or
                // on other networks when no more than 10 are new. For example, with serialNum 120
                // and cacheLastChapterId 112, 8 chapters are new, so chapters 113–120 are queued.
                if (book.cacheType == 4) {
                    int networkType = ConnectionUtil.getNetworkType(activity);
                    // WiFi下，或新章节不超过10章时自动缓存
                    if (networkType == 0 || networkType != 0 && detail.serialNum - book.cacheLastChapterId <= 10) {
                        // The task starts at the chapter after the last cached one and runs up to
                        // detail.serialNum, with notifications turned off.
                        DownloadTask task = new DownloadTask();
                        task.resourceId = detail.resourceId;
                        task.title = detail.resourceName;
                        task.total = detail.serialNum;
                        task.maxCount = 100;
                        task.serialId = book.cacheLastChapterId + 1;
                        task.status = 4;
                        task.notifyEnabled = false;
                        DownloadManager.getInstance().addTask(task);
                    }
                }
            }
        }
        // Once the last pending response arrives, the pull indicator stops and pendingBooks goes
        // back to null for the next 1005 message.
        if (pendingBooks != null && pendingBooks.isEmpty()) {
            listView.onRefreshComplete();
            pendingBooks = null;
        }
    }

    /**
     * 显示同步菜单
     */
    public final void showSyncDialog(Context context) {
        // Skipped while the fragment has no activity. The context argument is used for the server
        // choices; export and import use the fragment's activity.
        if (getActivity() != null) {
            ListDialogHelper.show(getActivity(),
                    R.string.sync_bookshelf_title,
                    R.array.book_shelf_sync_labels, new SyncChoiceListener(this,
                            context));
        }
    }

    /**
     * 显示图书更多操作菜单
     *
     * @param book
     */
    void showBookMenu(CachedBook book) {
        // Books with finishFlag 1 get the four-entry menu handled by BookMoreListener, and all
        // other books get the five-entry menu handled by FattenMoreListener. Each label array must
        // list its entries in the order the matching listener's switch expects.
        if (book.finishFlag == 1) {
            ListDialogHelper.show(activity,
                    book.resourceName,
                    R.array.book_shelf_more_labels, new BookMoreListener(this,
                            book));
        } else {
            ListDialogHelper.show(activity,
                    book.resourceName,
                    R.array.book_shelf_more_labels_with_fatten,
                    new FattenMoreListener(this, book));
        }
    }

    final boolean onBookLongClick(CachedBook book) {
        showBookMenu(book);
        // Returning true consumes the long press.
        return true;
    }

    /**
     * 离线下载非常耗流量，先检测连接状态；非WiFi时按需提示
     */
    final void downloadBook(String resourceId, boolean confirmOnMobile) {
        // Network type -1 means no connection and only shows a toast. Otherwise, when
        // confirmOnMobile is true and the type is not 0 (WiFi), the user confirms in a dialog. Its
        // RetryDownloadAction calls back with false, which skips this check. For example, on
        // mobile data a menu download asks first, and the confirmed call goes straight to
        // DownloadManager.
        if (ConnectionUtil.getNetworkType(activity) == -1) {
            Toast.makeText(activity, getString(R.string.toast_no_network_tips), Toast.LENGTH_LONG).show();
        } else if (confirmOnMobile && ConnectionUtil.getNetworkType(activity) != 0) {
            DialogHelper.show(activity,
                    R.string.dialog_download_title,
                    R.string.dialog_download_no_wifi_hint,
                    R.string.dialog_button_start_download, new RetryDownloadAction(this, resourceId));
        } else {
            DownloadManager.getInstance().downloadBook(resourceId);
        }
    }

    /**
     * 打开阅读页
     */
    final void openBook(CachedBook book) {
        // The reader screen receives only the resource id.
        Intent intent = new Intent(activity, ReadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("resourceid", book.resourceId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // lastSerialNum only moves forward, up to lastSerialId.
        if (book.lastSerialNum < book.lastSerialId) {
            BookShelfManager.getInstance().setLastSerialNum(book.resourceId, book.lastSerialId);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Whenever the page becomes visible, the ad is refreshed here as well, as in onResume.
        if (isVisibleToUser && NativeAdManager.getInstance() != null) {
        	NativeAdManager.getInstance().refresh();
        }
        LogUtil.d(TAG, "setUserVisibleHint=" + isVisibleToUser);

    }

    // 供监听器调用的访问方法
    static void reloadBooks(BookShelfFragment fragment) {
        // Starts the reload path: message 1005 sends one detail request per unfinished book.
        fragment.handler.sendEmptyMessage(1005);
    }

    static void applyResponse(BookShelfFragment fragment, HttpRequest request) {
        // Lets classes outside the fragment deliver a detail response to onBookDetailLoaded.
        fragment.onBookDetailLoaded(request);
    }

    static void resetLoadState(BookShelfFragment fragment) {
        // With pendingBooks dropped, onBookDetailLoaded ignores later responses and its completion
        // check no longer runs.
        fragment.pendingBooks = null;
    }

    // 行点击
    static void openBook(BookShelfFragment fragment, CachedBook book) {
        fragment.openBook(book);
    }

    // 行长按
    static void onBookLongClick(BookShelfFragment fragment, CachedBook book) {
        fragment.onBookLongClick(book);
    }

    // 行的更多按钮
    static void showBookMenu(BookShelfFragment fragment, CachedBook book) {
        fragment.showBookMenu(book);
    }
}
