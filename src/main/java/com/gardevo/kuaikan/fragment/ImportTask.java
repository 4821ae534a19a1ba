/*
 * Fetches the saved bookshelf with a GET request, adding user parameters to the URL for a
 * logged-in account, and hands the response to ImportResultListener.
 */
package com.gardevo.kuaikan.fragment;

import android.content.Context;

import com.gardevo.kuaikan.net.HttpExecutor;
import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.kuaikan.share.LoginAccount;
import com.gardevo.kuaikan.util.UrlBuilder;
import com.gardevo.libs.util.LogUtil;

final class ImportTask implements Runnable {
	HttpRequest.ResponseCallback callback;
	
	
	ImportTask( boolean showToast, Context context ) {
		this.callback = new ImportResultListener( this, showToast, context );
	}

	
	@Override
	public final void run() {
		String url = UrlBuilder.buildUrl( 101 );
		// 添加用户信息
		StringBuffer buffer = new StringBuffer();
		LoginAccount account = LoginAccount.loadAccount();
		if ( null != account ) {
			// 用户已登录
			String usid = account.usid;
			// Each parameter is appended with a leading '&' to the URL as UrlBuilder built it;
			// usid u1 with login type 2 adds &user_id=u1&user_site=2, and no account leaves the
			// URL unchanged.
			buffer.append( "&" ).append( "user_id" ).append( "=" ).append( usid );				
			int loginType = account.loginType;
			if ( loginType == 1 ) {
				buffer.append( "&" ).append( "user_site" ).append( "=" ).append( "1" );
			} else if ( loginType == 2 ) {
				buffer.append( "&" ).append( "user_site" ).append( "=" ).append( "2" );
			}				
		}
		
		url += buffer.toString();
		LogUtil.d( "BookShelfSyncManager -> importBookshelfFromServer url : " + url );
		
		HttpExecutor.executeRequest( HttpRequest.newGetRequest( url, callback) );		
	}
}
