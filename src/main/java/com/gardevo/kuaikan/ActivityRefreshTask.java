/*
 * Runnable that calls refreshData on the held BaseFragmentActivity, on whichever thread runs it.
 */
package com.gardevo.kuaikan;

final class ActivityRefreshTask implements Runnable {
    final BaseFragmentActivity activity;

    ActivityRefreshTask(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.refreshData();
    }
}
