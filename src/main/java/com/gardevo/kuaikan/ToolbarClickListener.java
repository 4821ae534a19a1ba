package com.gardevo.kuaikan;

import android.view.View;

final class ToolbarClickListener implements View.OnClickListener {
    final ReadActivity activity;

    ToolbarClickListener( ReadActivity activity ) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Retries loading the chapter and opening the reading position.
        ReadActivity.loadChapterAndOpen(activity);
    }
}
