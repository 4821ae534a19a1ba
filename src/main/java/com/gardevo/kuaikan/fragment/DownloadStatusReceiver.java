/*
 * Listens for two broadcast actions on behalf of GameFragment. Download status updates carry a
 * DownloadTask, which is handed to the fragment's adapter. The second action makes the fragment
 * show its app promo, creating the promo loader first if needed. The receiver reads and writes the
 * fragment's adapter and loader fields directly. GameFragment.onCreate registers it and onDestroy
 * unregisters it.
 */
package com.gardevo.kuaikan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gardevo.kuaikan.PromoManager;
import com.gardevo.kuaikan.util.download.DownloadTask;
import com.gardevo.libs.util.LogUtil;

import java.io.Serializable;

final class DownloadStatusReceiver extends BroadcastReceiver {
    final GameFragment fragment;

    DownloadStatusReceiver(GameFragment gameFragment) {
        this.fragment = gameFragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                LogUtil.d("GameFragment -> mUpdateDownloadStatusReceiver action : " + action);
                if (action.equals("android.intent.action.DOWNLOAD_UPDATE_STATUS")) {

                    Serializable status = intent
                            .getSerializableExtra("key.download.status");

                    // Extras that are missing, or are some other Serializable type, are ignored.
                    if (status != null && (status instanceof DownloadTask)) {

                        final DownloadTask task = (DownloadTask) status;

                        if (fragment.adapter != null) {
                            fragment.adapter.addTask(task);
                        }
                    }

                } else if (action.equals("com.qidian.QDImportTraffic.getOk")) {
                    // The loader is created lazily with the same arguments as in onResume, so
                    // whichever of the two runs first creates it and the other reuses it.
                    if (fragment.loader == null) {
                        fragment.loader = new PromoManager(fragment.getActivity(), false, null, null);
                    }
                    
                    fragment.loader.showAppPromo(fragment);
                }
            }
        }
    }
}
