package com.gardevo.kuaikan;

import com.gardevo.libs.util.LogUtil;

/**
 * 执行初始化，完成后进入首页
 */
final class WelcomeInitRunnable implements Runnable {
	
	final WelcomeActivity activity;
	
	WelcomeInitRunnable(WelcomeActivity activity) {
		this.activity = activity;
	}

    @Override
    public final void run() {
    	WelcomeActivity.onInitialized(activity);
    	LogUtil.d(WelcomeActivity.TAG, "init finished.");
        // Runs only after onInitialized returns, on the same thread that ran this runnable.
        WelcomeActivity.scheduleLaunch(activity);
    }
}
