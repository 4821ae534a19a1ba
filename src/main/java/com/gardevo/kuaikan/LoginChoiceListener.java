/*
 * Handles a pick in the login choice dialog opened from the main screen. Both sign-in paths report
 * to the same loginListener of MainActivity, so the result handling is shared.
 */
package com.gardevo.kuaikan;

import com.gardevo.kuaikan.fragment.catalog.ListDialogHelper;
import com.gardevo.kuaikan.share.ShareLoginManager;

/**
 * Login choice list: index 0 uses QQ and index 1 uses Weibo, both reporting to the activity's
 * loginListener. Any other index does nothing.
 */
final class LoginChoiceListener implements ListDialogHelper.ListDialogListener {
    final MainActivity activity;

    LoginChoiceListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int index) {
        // The indexes follow the row order of the dialog's list.
        switch (index) {
            case 0:
                ShareLoginManager.loginWithQQ(activity, activity.loginListener);
                break;
            case 1:
                ShareLoginManager.loginWithWeibo(activity, activity.loginListener);
                break;
            default:
                break;
        }
    }
}
