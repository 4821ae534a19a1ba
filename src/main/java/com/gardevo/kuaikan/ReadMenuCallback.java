package com.gardevo.kuaikan;

import com.gardevo.kuaikan.fragment.catalog.ListDialog;
import com.gardevo.kuaikan.settings.PrereadSettings;

final class ReadMenuCallback implements ListDialog.ItemListener {
    final ReadActivity activity;

    ReadMenuCallback(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int position) {
        // The menu is hidden on both select and cancel. The chosen position is saved as the
        // preread index.
        activity.hideMenu();
        PrereadSettings.savePrereadIndex(position);
    }

    @Override
    public final void onCanceled() {
        activity.hideMenu();
    }

}
