/*
 * Runs on each message sent to the update service's handler. Between 7:00 and 23:00 it calls
 * checkUpdate once. Outside that window it posts another empty message to service.handler ten
 * minutes later, so the check repeats until the window opens.
 */
package com.gardevo.kuaikan;

import android.os.Handler;
import android.os.Message;

import com.gardevo.libs.util.LogUtil;
import com.gardevo.libs.util.Utils;

/**
 * 检测书籍更新，仅在当前时间 7:00-23:00 之间执行，否则十分钟后再检查
 */
final class BookUpdateHandler extends Handler {
	
	final BookUpdateService service;
	
	BookUpdateHandler(BookUpdateService service) {
		this.service = service;
	}
	
	@Override
    public final void handleMessage(Message msg) {
        LogUtil.d(BookUpdateService.TAG, "BookUpdateService -> mHandler check update timeAnchor : "
                + Utils.formatTimeMillisToMinutes(System.currentTimeMillis()));
        int currentHour = Utils.getHoursFromTimeMillis(System.currentTimeMillis());
        LogUtil.d("BookUpdateService -> mHandler check update currentHour : " + currentHour);
        // Hour 23 is excluded, so a message at 22:59 checks, but one at 23:00 waits.
        if (currentHour >= 7 && currentHour < 23) {
            try {
                // Nothing is rescheduled here, and failures from checkUpdate are dropped.
                service.checkUpdate();
            } catch (Exception e) {
                //do nothing.
            }
        } else {
        	// 600 * 1000 ms is ten minutes; for example, a message at 23:30 comes back at 23:40,
        	// and so on until hour 7.
        	service.handler.sendEmptyMessageDelayed(0, 600 * 1000);
		}
    }
}
