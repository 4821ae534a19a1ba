/*
 * Click listener that finishes the held NoticeDialogActivity.
 */
package com.gardevo.kuaikan;

import android.view.View;

final class NoticeCloseListener implements View.OnClickListener {
    final NoticeDialogActivity activity;

    NoticeCloseListener(NoticeDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
