/*
 * Handles the bookshelf import response: parseAndSaveBookshelf stores the books and returns a
 * count, and the progress dialog and toasts are handled only when showToast is set. Every
 * successful response, even an unparsable one, ends with a refresh broadcast; a failed request
 * sends none.
 */
package com.gardevo.kuaikan.fragment;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.kuaikan.util2.ProgressDialogUtil;
import com.gardevo.libs.util.LogUtil;

final class ImportResultListener implements HttpRequest.ResponseCallback {

	final ImportTask task;
	
	private final boolean showToast;
	
	private final Context context;
	
	
	ImportResultListener( ImportTask task, boolean showToast, Context context ) {
		this.task = task;
		this.showToast = showToast;
		this.context = context;
	}
	
	
	@Override
	public final void onSuccess(HttpRequest request) {
		// Starts at -1 so a null request or result is reported as failure.
		int count = -1;
		if(request != null && request.result != null){
			Object object = request.result;
			LogUtil.d( "BookShelfSyncManager -> mGetBookshelfDataTaskListener outObject : " + object );
			count = BookShelfSyncManager.parseAndSaveBookshelf( object );

		}	
		
		
	
		if ( this.showToast ) {
			ProgressDialogUtil.dismiss();
			
			// Example: three books give 3 and the success toast, an empty shelf gives 0 and the
			// no-data toast, and -1 gives the failure toast.
			if ( count >= 0 ) {
				if ( showToast ) {
					if(count == 0){
						Toast.makeText( context, context.getString( R.string.toast_hint_no_data_sync_bs ), Toast.LENGTH_SHORT ).show();	
					}
					else{
						Toast.makeText( context, context.getString( R.string.toast_hint_bs_sync_success ), Toast.LENGTH_SHORT ).show();	
					}
					
				}
			} else {	
					if ( showToast ) {
						Toast.makeText( context, context.getString( R.string.toast_hint_bs_sync_failed ),
								Toast.LENGTH_SHORT ).show();
					}
			
			}
		}
		
		// 刷新书架列表
		Intent i = new Intent( "com.gardevo.kuaikan.action.REFRESH_BOOKSHELF" );
		context.sendBroadcast( i );
	}
	
	
	@Override
	public final void onFailure(HttpRequest request) {
		if ( showToast ) {
			ProgressDialogUtil.dismiss();
			
			// 显示错误信息
			Toast.makeText( this.context,
					this.context.getString( R.string.toast_hint_bs_sync_failed ),
					Toast.LENGTH_SHORT ).show();
		}
		
	}
}
