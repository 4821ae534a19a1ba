/*
 * Posted by ConfigFetchTask once the config has been parsed, so showPromos and the bookshelf view
 * run on the handler's thread. The bookshelf step needs both a container and layout params. The
 * broadcast is sent in every case, whether or not anything was shown.
 */
package com.gardevo.kuaikan;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

final class ShowPromoTask implements Runnable {
    private final ViewGroup container;
    private final ViewGroup.LayoutParams layoutParams;
    private final Context context;
    final ConfigFetchTask task;

    ShowPromoTask(ConfigFetchTask task, ViewGroup container, ViewGroup.LayoutParams layoutParams, Context context) {
        this.task = task;
        this.container = container;
        this.layoutParams = layoutParams;
        this.context = context;
    }

    @Override
    public final void run() {
        task.manager.showPromos();
        if (container != null && layoutParams != null) {
            task.manager.showBookshelfView(container, layoutParams);
        }
        // 通知访问数据成功
        context.sendBroadcast(new Intent("com.qidian.QDImportTraffic.getOk"));
    }

}
