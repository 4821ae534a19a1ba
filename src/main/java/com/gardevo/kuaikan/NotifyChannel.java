package com.gardevo.kuaikan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 发送通知：Android 8.0 起通知必须属于一个通知渠道，否则不会显示
 */
public final class NotifyChannel {

	private static final String CHANNEL_ID = "kuaikan";

	public static void notify(Context context, int id, Notification notification) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.notify_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
			notification = Notification.Builder.recoverBuilder(context, notification)
					.setChannelId(CHANNEL_ID).build();
		}
		nm.notify(id, notification);
	}
}
