/*
 * Receives custom push messages and posts each non-null one to the main looper as a
 * CustomMessageTask, passing the context given at construction rather than the callback's.
 */
package com.gardevo.kuaikan.push;

import android.content.Context;
import android.os.Handler;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

// 自定义消息处理类
final class CustomMessageHandler extends UmengMessageHandler {
	private final Context context;
	
	CustomMessageHandler( Context context ) {
		this.context = context;
	}
	
	
	@Override
	public final void dealWithCustomMessage( Context context, UMessage msg ) {
		if ( null != msg ) {
			Handler h = new Handler( this.context.getMainLooper() );
			h.post( new CustomMessageTask( this.context, msg ) );
		}
	}
}
