/*
 * Acts on a tapped push notification with the same action dispatch as custom messages, run
 * directly in the callback with no click tracking and no posting to another looper; a null message
 * is ignored without logging.
 */
package com.gardevo.kuaikan.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gardevo.kuaikan.MainActivity;
import com.gardevo.libs.util.LogUtil;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

// 通知点击处理回调
final class NotificationClickHandler extends UmengNotificationClickHandler {
	private final Context context;
	
	NotificationClickHandler( Context context ) {
		this.context = context;
	}
	
	
	@Override
	public final void dealWithCustomAction( Context context, UMessage msg ) {
		if ( null != msg ) {
			final String custom = msg.custom;
			
			// 处理自定义消息
			if ( null != this.context && !TextUtils.isEmpty( custom ) ) {
				try {
					JSONObject json = new JSONObject( custom );
					
					int action = json.optInt( "action" );
					switch ( action ) {
					case 0:
						{
							String value = json.optString( "value" );
							// Action 0, or a missing action, which optInt also reads as 0,
							// broadcasts the value as a notice; an empty value sends nothing, and
							// malformed JSON is caught and logged.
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
			
			LogUtil.d( "PushManager -> setNotificationClickHandler -> dealWithCustomAction msg : " + msg.custom );
		}
	}
}
