/*
 * Handles a custom push message on the main thread: records a click for it, then reads its custom
 * JSON and acts on the action field.
 */
package com.gardevo.kuaikan.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gardevo.kuaikan.MainActivity;
import com.gardevo.libs.util.LogUtil;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

final class CustomMessageTask implements Runnable {
	private final Context context;
	
	private final UMessage msg;
	
	
	CustomMessageTask( Context context, UMessage msg ) {
		this.context = context;
		this.msg = msg;
	}
		
	
	@Override
	public final void run() {
		// 对完全自定义消息的打开统计，进行打开统计
		UTrack.getInstance( this.context ).trackMsgClick( this.msg );
		
		// 处理消息
		final String custom = msg.custom;
		if ( null != this.context && !TextUtils.isEmpty( custom ) ) {
			try {
				JSONObject json = new JSONObject( custom );
				
				// optInt gives 0 when action is missing or not a number, so such messages take the
				// notice path; action 1 starts the update check, and other values do nothing.
				int action = json.optInt( "action" );
				switch ( action ) {
				case 0:
					{
						String value = json.optString( "value" );
						if ( !TextUtils.isEmpty( value ) ) {
							Intent i = new Intent( "com.gardevo.kuaikan.action.KUAIKAN_NOTICE" );
							i.putExtra( "key.notice.value", value );
							this.context.sendBroadcast( i );
						}
					}
					break;
				case 1:
					MainActivity.checkUpdate( this.context );
					break;
				default:
					break;
				}
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}
		
		LogUtil.d( "PushManager -> setCustomMessageHandler -> dealWithCustomMessage msg : " + this.msg.custom );
	}
}
