/*
 * Click listener that finishes the held MianzeActivity.
 */
package com.gardevo.kuaikan;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final MianzeActivity activity;

    CloseClickListener(MianzeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
