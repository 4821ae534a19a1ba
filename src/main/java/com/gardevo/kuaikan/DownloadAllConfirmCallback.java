/*
 * Dialog callback for the download-all prompt on the main screen: confirming hands the work to the
 * shared DownloadManager.
 */
package com.gardevo.kuaikan;

import com.gardevo.kuaikan.download.DownloadManager;
import com.gardevo.kuaikan.fragment.catalog.DialogHelper;

/**
 * Confirming the dialog starts downloading everything, passing true through unchanged.
 */
final class DownloadAllConfirmCallback extends DialogHelper.DialogCallback {
    final MainActivity activity;

    DownloadAllConfirmCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        DownloadManager.getInstance().downloadAll(true);
    }
}
