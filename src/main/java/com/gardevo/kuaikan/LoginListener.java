/*
 * Login callback for MainActivity. It first stores the new account on the activity, then calls
 * BookShelfSyncManager.importIfLocalEmpty with that activity.
 */
package com.gardevo.kuaikan;

import com.gardevo.kuaikan.fragment.BookShelfSyncManager;
import com.gardevo.kuaikan.share.LoginAccount;
import com.gardevo.kuaikan.share.ShareLoginManager;
import com.gardevo.libs.util.LogUtil;

final class LoginListener implements ShareLoginManager.LoginCallback {
    final MainActivity activity;

    LoginListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLogin(LoginAccount account) {
        LogUtil.d("onLoginListener -> onLogin.");
        MainActivity.updateLoginAccount(activity, account);
        BookShelfSyncManager.importIfLocalEmpty(activity);
    }
}
