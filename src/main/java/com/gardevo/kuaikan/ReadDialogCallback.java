package com.gardevo.kuaikan;

import com.gardevo.kuaikan.fragment.catalog.DialogHelper;

final class ReadDialogCallback extends DialogHelper.DialogCallback {
    private final boolean finishOnAction;
    final ReadActivity activity;

    ReadDialogCallback(ReadActivity activity,boolean finishOnAction) {
        this.activity = activity;
        this.finishOnAction = finishOnAction;
    }

    /**
     * Menu visibility is read before anything else. Confirm adds the book to the shelf. With
     * finishOnAction both buttons finish; otherwise confirm opens prefetch settings only while the
     * menu is showing.
     */
    @Override
    public final void onConfirm() {
        boolean showingMenu = activity.menuVisible;
        ReadActivity.addToBookshelf(activity);
        if (finishOnAction) {
            activity.finish();
        } else if (showingMenu) {
            activity.showPrefetchSetting();
        }

    }

    @Override
    public final void onCancel() {
        if (finishOnAction) {
            activity.finish();
        }
    }
}
