/*
 * Broadcast receiver that forwards the notice string to MainActivity.showKuaikanNotice when the
 * intent carries the notice action, and ignores any other action.
 */
package com.gardevo.kuaikan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NoticeReceiver extends BroadcastReceiver {
    final MainActivity activity;

    NoticeReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent data) {
        if (data.getAction().equals("com.gardevo.kuaikan.action.KUAIKAN_NOTICE")) {
            // getStringExtra returns null when the extra is absent, and that null is passed on.
            String notice = data.getStringExtra("key.notice.value");
            MainActivity.showKuaikanNotice(activity, notice);
        }
    }
}
