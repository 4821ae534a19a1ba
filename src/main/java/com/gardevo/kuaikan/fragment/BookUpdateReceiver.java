/*
 * Turns the app's shelf broadcasts into calls on the fragment. Download progress or status goes to
 * the adapter, and new chapter info goes to saveBookUpdate. The remaining three actions reload the
 * shelf, rebuild the search header or update the fatten footer.
 */
package com.gardevo.kuaikan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardevo.libs.util.LogUtil;

final class BookUpdateReceiver extends BroadcastReceiver {

    final BookShelfFragment fragment;

	BookUpdateReceiver(BookShelfFragment fragment) {
        this.fragment = fragment;
	}

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.d(BookShelfFragment.TAG, action);
        // 更新下载状态
        if (action.equalsIgnoreCase("com.gardevo.kuaikan.action.UPDATE_DOWNLOAD_STATUS")) {

            // A missing status defaults to 3, which takes the refreshDownloadStatus branch.
            // Statuses 1 and 2 update progress: for example, status 2 with percent 40 passes the
            // resource id, the chapter id and 40 to updateDownloadProgress.
            int status = intent.getIntExtra("key.download.status", 3);
            String resourceId = intent.getStringExtra("resourceid");
            int chapterId = intent.getIntExtra("cache_last_chapter_id", 1);
            int percent = intent.getIntExtra("key.download.progress", 0);

            if (status == 2 || status == 1) {
                fragment.adapter.updateDownloadProgress(resourceId, chapterId, percent);
            } else {
                fragment.adapter
                        .refreshDownloadStatus();
            }

        } else if (action.equalsIgnoreCase("com.gardevo.kuaikan.action.UPDATE_BOOKSHELF")) {

            String resourceId = intent.getStringExtra("resourceid");
            int serialNum = intent.getIntExtra("serialnum", 1);
            int lastSerialId = intent.getIntExtra("lastserialid", 1);
            String lastSerialName = intent.getStringExtra("lastserialname");
            String lastUpdateTime = intent.getStringExtra("lastupdatetime");

            // Missing serialnum and lastserialid default to 1. The first argument is false here,
            // where onBookDetailLoaded passes true.
            fragment.saveBookUpdate(false, resourceId,  serialNum, lastSerialId,
                    lastSerialName, lastUpdateTime);
        }

        // 重新加载本地书架
        else if (action.equalsIgnoreCase("com.gardevo.kuaikan.action.REFRESH_BOOKSHELF")) {
        	fragment.updateLocalBookShelf();
        }
        // 重新设置书架头部
        else if (action.equalsIgnoreCase("com.gardevo.kuaikan.action.INIT_BOOKSHELF")) {
        	fragment.setupSearchHeader();
        } else if (action.equals("com.sun.zbook.action.UPDATE_FATTEN_AREA")) {
        	// 更新养肥区域
        	fragment.updateFattenArea();
        }
    }

}
