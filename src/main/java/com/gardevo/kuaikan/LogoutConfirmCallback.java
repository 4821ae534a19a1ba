/*
 * Dialog callback for the logout prompt, reaching MainActivity through the activity field of the
 * menu listener that opened it.
 */
package com.gardevo.kuaikan;

import com.gardevo.kuaikan.fragment.catalog.DialogHelper;
import com.gardevo.kuaikan.share.LoginAccount;

/**
 * Logout confirmation: deletes the stored account, then passes null so the shown account is
 * cleared.
 */
final class LogoutConfirmCallback extends DialogHelper.DialogCallback {
    final MainActivity.MenuClickListener owner;

    LogoutConfirmCallback(MainActivity.MenuClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onConfirm() {
        // The account is deleted first, so the screen is cleared only after it is gone.
        LoginAccount.deleteAccount();
        MainActivity.updateLoginAccount(owner.activity, null);
    }
}
