/*
 * Leaves the welcome screen for the main screen: starts MainActivity, then finishes the welcome
 * activity so it leaves the back stack.
 */
package com.gardevo.kuaikan;

import android.content.Intent;

/**
 * 从启动页进入首页
 */
final class WelcomeToMainRunnable implements Runnable {
	
	final WelcomeActivity activity;
	
	WelcomeToMainRunnable(WelcomeActivity activity) {
		this.activity = activity;
	}

    @Override
    public final void run() {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
