/*
 * Confirm handler for the profile dialog. It deletes the stored login account, then finishes
 * ProfileActivity; only confirm is overridden here.
 */
package com.gardevo.kuaikan;

import com.gardevo.kuaikan.fragment.catalog.DialogHelper;
import com.gardevo.kuaikan.share.LoginAccount;

final class ProfileDialogCallback extends DialogHelper.DialogCallback {
    final ProfileActivity activity;

    ProfileDialogCallback(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        LoginAccount.deleteAccount();
        activity.finish();
    }
}
