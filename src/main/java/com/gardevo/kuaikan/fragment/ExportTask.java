/*
 * Sends the bookshelf to the server as a POST request. run stores the sync time anchor first,
 * builds the bookshelf JSON, adds user and device parameters, appends the URL-encoded JSON as bs
 * and hands the request to HttpExecutor with ExportResultListener as the callback.
 */
package com.gardevo.kuaikan.fragment;

import android.content.Context;

import com.gardevo.kuaikan.net.HttpExecutor;
import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.kuaikan.share.LoginAccount;
import com.gardevo.kuaikan.util.UrlBuilder;
import com.gardevo.kuaikan.util2.DeviceIdUtil;
import com.gardevo.libs.http.HttpPostParams;
import com.gardevo.libs.util.LogUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

final class ExportTask implements Runnable {
	private final ArrayList bookshelf;
	
	HttpRequest.ResponseCallback callback;
	
	
	ExportTask( ArrayList bookshelf, Context context ) {
		this.bookshelf = bookshelf;
		
		callback = new ExportResultListener( this, context );
	}

	
	@Override
	public final void run() {
		// 备份书签数据，先记录同步时间锚点
		long now = System.currentTimeMillis();
		// The anchor is stored before the request is sent, so a failed export still restarts the
		// three-day prompt interval.
		PreferenceManager.getInstance().putLong(
				"last_sync_bookshel_time_anchor", now );
		
		String bookshelfJson = BookShelfSyncManager.buildBookshelfJson(bookshelf);
		LogUtil.d( "BookShelfSyncManager -> exportBookShelfToServer Bookshelf : " + bookshelfJson );
		
		String url = UrlBuilder.buildUrl( 100 );		
		HttpPostParams postParams = HttpPostParams.newInstance();
		postParams.clear();
		String userType = "2";
		postParams.addParams( "user_type", userType );
		String deviceId = DeviceIdUtil.getDid();
		postParams.addParams( "device_id", deviceId );		
		LoginAccount account = LoginAccount.loadAccount();
		if ( null != account ) {
			// 用户已登录
			String usid = account.usid;
			postParams.addParams( "user_id", usid );				
			int loginType = account.loginType;
			// Only login types 1 and 2 add user_site; other logged-in accounts send user_id alone.
			if ( loginType == 1 ) {
				postParams.addParams( "user_site", "1" );
			} else if ( loginType == 2 ) {
				postParams.addParams( "user_site", "2" );
			}				
		}
		String params = postParams.getJsonString();
		// Logged before bs is added, so the log holds the user parameters without the bookshelf.
		LogUtil.d( "BookShelfSyncManager -> exportBookShelfToServer params : " + params );
		postParams.addParams( "bs", URLEncoder.encode(bookshelfJson) );
	
		HttpExecutor.executeRequest( HttpRequest.newPostRequest( url, callback, postParams) );
	}
}
