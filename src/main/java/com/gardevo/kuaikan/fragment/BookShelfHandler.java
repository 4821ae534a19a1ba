/*
 * Runs the shelf's timed and on-demand work on the looper of the thread that created the fragment,
 * switching on message codes. 1002 checks whether to prompt a shelf export, 1005 reloads chapter
 * info for every unfinished book, 1010 starts the update service, and 9001, 9003 and 9020 drive
 * the native ad.
 */
package com.gardevo.kuaikan.fragment;

import android.os.Handler;
import android.os.Message;

import com.gardevo.ad.NativeAdManager;
import com.gardevo.kuaikan.BookUpdateService;
import com.gardevo.kuaikan.data.CacheLoadTask;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.model.config.RequestConfig;
import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.kuaikan.util.UrlBuilder;
import com.gardevo.libs.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

final class BookShelfHandler extends Handler {

    final BookShelfFragment fragment;

	BookShelfHandler(BookShelfFragment fragment) {
        super();
        this.fragment = fragment;
	}

	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {
		case 1002:
			// 检查是否需要导出书架
			BookShelfSyncManager.checkAndPromptExport(fragment.getActivity());
			break;
		case 1005:
			// 更新缓存数据
			ArrayList<CachedBook> books = BookShelfManager.getInstance()
					.getBooks();
			// pendingBooks is reused or created, then filled with entries keyed by each request's
			// requestId, so onBookDetailLoaded can find the book a response belongs to.
			if (books != null) {
				if (fragment.pendingBooks == null) {
					fragment.pendingBooks = new HashMap<Integer, CachedBook>();
				} else {
					fragment.pendingBooks.clear();
				}
				
				// 构造生成获取图书详情的请求URL
				final String detailUrl = UrlBuilder.buildUrl(10);
					for (int i = 0; i < books.size(); i++) {
						CachedBook book = books.get(i);
						// 跳过已经完结的图书
						if (book.finishFlag != 1) {
							HttpRequest request = HttpRequest.newGetRequest(
									detailUrl + book.resourceId,
									fragment.requestCallback, RequestConfig.getInstance());
							// The book is put in the map before its request task is started.
							fragment.pendingBooks.put(request.requestId, book);
							new CacheLoadTask(request).execute();
						}
					}
				}

				// 告知pulltorefresh库下拉刷新已经完成
			// Posted even when there are no books or requests, so the pull indicator ends right
			// after this message.
			new Handler().post(new RefreshCompleteRunnable(fragment));
			break;
		case 1010:
			// 启动更新服务
			BookUpdateService.start(
					fragment.activity.getApplicationContext(), 3);
			break;
        // 广告成功初始化完成
        case 9001:
        	if (NativeAdManager.getInstance() != null) {
                NativeAdManager.getInstance().loadAd();
        	}
            LogUtil.d(BookShelfFragment.TAG, "ad init succeed");
            break;
        // 广告获取成功
        case 9003:
        	if (NativeAdManager.getInstance() != null) {
                NativeAdManager.getInstance().showAd();
        	}
            LogUtil.d(BookShelfFragment.TAG, "ad get succeed");
            break;
        // 播放下一条广告
        case 9020:
        	if (NativeAdManager.getInstance() != null) {
                NativeAdManager.getInstance().refresh();
        	}
            LogUtil.d(BookShelfFragment.TAG, "ad play next");
            break;
		default:
			break;
		}
	}

}
