/*
 * Handles two system broadcasts for the reader: a battery change updates the page renderer's
 * battery display, and a connectivity change asks the activity to load ads again.
 */
package com.gardevo.kuaikan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * 接受系统广播，更新电量显示，网络变化时重新加载广告。
 */
final class BatteryReceiver extends BroadcastReceiver {

    final ReadActivity activity;
	
	BatteryReceiver(ReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {//获取电池电量
		if (intent != null) {
			if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
				// 获取当前电量
				int level = intent.getIntExtra("level", 1);
				// 电量的总刻度
				int scale = intent.getIntExtra("scale", 100);
				// 把它转成百分比
				int batteryLevel = -1;
				// A negative level or a scale of zero or less leaves -1 and avoids dividing by
				// zero; for example, level 45 and scale 50 give 4500 / 50 = 90.
				if (level >= 0 && scale > 0) {
					batteryLevel = (level * 100) / scale;
				}
				
	            if (activity.pageRenderer != null) {
	            	activity.pageRenderer.setBatteryLevel(batteryLevel);
	            }
			} else if(intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)){
				activity.loadAd();
			}
		}
	}
	
}
