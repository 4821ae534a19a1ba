/*
 * Click handler on the reader's retry control that holds the reader activity and calls its static
 * load method with it.
 */
package com.gardevo.kuaikan;

import android.view.View;

final class RetryLoadClickListener implements View.OnClickListener {
    final ReadActivity activity;

    RetryLoadClickListener( ReadActivity activity ) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Retries loading the chapter and opening the reading position.
        ReadActivity.loadChapterAndOpen(activity);
    }
}
