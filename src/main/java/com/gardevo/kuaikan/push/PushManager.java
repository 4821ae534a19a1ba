/*
 * Registers the app's notification click handler and custom message handler with the PushAgent for
 * a context; each method builds a new handler bound to that context and does nothing when the
 * context is null.
 */
package com.gardevo.kuaikan.push;

import android.content.Context;

import com.gardevo.libs.util.LogUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;

public final class PushManager {
	public static void registerClickHandler( Context context ) {
		if ( null != context ) {
			LogUtil.d( "PushManager -> setNotificationClickHandler." );
			
			// 设置通知点击后的处理
			UmengNotificationClickHandler handler = new NotificationClickHandler( context );
			PushAgent pushAgent = PushAgent.getInstance( context );
			pushAgent.setNotificationClickHandler( handler );
		}
	}
	
	
	public static void registerMessageHandler( Context context ) {
		if ( null != context ) {
			LogUtil.d( "PushManager -> setCustomMessageHandler." );
			
			// 设置自定义消息处理类
			UmengMessageHandler handler = new CustomMessageHandler( context );
			PushAgent pushAgent = PushAgent.getInstance( context );
			pushAgent.setMessageHandler( handler );
		}
	}
}
