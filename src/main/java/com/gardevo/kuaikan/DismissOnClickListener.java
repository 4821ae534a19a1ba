/*
 * Click listener that hides MainActivity's notice view, leaving it in the layout.
 */
package com.gardevo.kuaikan;

import android.view.View;

final class DismissOnClickListener implements View.OnClickListener {
    final MainActivity activity;

    DismissOnClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.noticeView.setVisibility(View.GONE);
    }
}
