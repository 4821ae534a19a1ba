/*
 * Runs on a worker thread. It downloads the image named by the bookshelf JSON's img field into the
 * manager, then posts SetBitmapTask to the manager's handler to show it.
 */
package com.gardevo.kuaikan;

import org.json.JSONObject;

final class LoadBitmapTask implements Runnable {
    private final JSONObject bookshelfJson;
    final PromoManager manager;

    LoadBitmapTask(PromoManager manager, JSONObject bookshelfJson) {
        this.manager = manager;
        this.bookshelfJson = bookshelfJson;
    }

    @Override
    public final void run() {
        PromoManager.loadBookshelfBitmap(manager, bookshelfJson.optString("img"));
        // This post is made even when the download left the bitmap null.
        manager.handler.post(new SetBitmapTask(this));
    }
}
