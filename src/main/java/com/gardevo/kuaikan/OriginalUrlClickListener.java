/*
 * Opens the chapter's source address by passing the text currently shown in chapterUrlView to
 * Utils.openUrl, so the link is whatever that view displays.
 */
package com.gardevo.kuaikan;

import android.view.View;

import com.gardevo.libs.util.Utils;

final class OriginalUrlClickListener implements View.OnClickListener {

    final ReadActivity activity;

    OriginalUrlClickListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Utils.openUrl(activity, activity.chapterUrlView.getText().toString());
    }

}
