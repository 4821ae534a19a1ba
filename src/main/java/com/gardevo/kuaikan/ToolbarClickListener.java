package com.gardevo.kuaikan;

import android.view.View;

final class ToolbarClickListener implements View.OnClickListener {
    final ReadActivity activity;

    ToolbarClickListener( ReadActivity activity ) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Toggles the menu first, then dismisses any open panels.
        ReadActivity.toggleMenu(activity);
        ReadActivity.dismissPanels(activity);
    }
}
