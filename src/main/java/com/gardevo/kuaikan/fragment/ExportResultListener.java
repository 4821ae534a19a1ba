/*
 * Reports the outcome of a bookshelf export. showToast is set to true in the only constructor, so
 * every outcome dismisses the progress dialog and shows a toast. A request counts as successful
 * only when its result parses as JSON with ret_code "0"; a null request or result, unparsable text
 * or any other code falls through to the failure toast.
 */
package com.gardevo.kuaikan.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.kuaikan.util2.ProgressDialogUtil;
import com.gardevo.libs.util.LogUtil;

import org.json.JSONObject;

// 导出书签结果回调
final class ExportResultListener implements HttpRequest.ResponseCallback {
	
	final ExportTask task;
	
	private final boolean showToast;
	
	private final Context context;
	
	
	ExportResultListener( ExportTask task, Context context ) {
		this.task = task;
		this.showToast = true;
		this.context = context;
	}
	
	
	@Override
	public final void onSuccess(HttpRequest request) {
		if ( this.showToast ) {
			ProgressDialogUtil.dismiss();
		}
		
		if ( null != request && null != request.result ) {
			Object output = request.result;
			LogUtil.d( "BookShelfSyncManager -> mUploadBookshelfTaskListener -> onResult : " + output );
			
			try  {
				JSONObject json = new JSONObject( output.toString() );
				String retCode = json.optString( "ret_code" );
				if ( !TextUtils.isEmpty( retCode ) && retCode.equals( "0" ) ) {
					// 同步成功
					if ( this.showToast ) {
						Toast.makeText( this.context,
								this.context.getString( R.string.toast_hint_bs_sync_success ),
								Toast.LENGTH_SHORT ).show();
					}
					// Returning here skips the failure toast below, which every other path
					// reaches.
					return;
				}
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}
		
		// 同步失败
		if ( this.showToast ) {
			Toast.makeText( this.context,
					this.context.getString( R.string.toast_hint_bs_sync_failed ),
					Toast.LENGTH_SHORT ).show();
		}
	}

	
	@Override
	public final void onFailure(HttpRequest request) {
		// A transport failure gets the same failure toast as a rejected export.
		LogUtil.d( "BookShelfSyncManager -> mUploadBookshelfTaskListener -> onError : " + request.error );
		
		if ( this.showToast ) {
			ProgressDialogUtil.dismiss();
			
			Toast.makeText( this.context,
					this.context.getString( R.string.toast_hint_bs_sync_failed ),
					Toast.LENGTH_SHORT ).show();
		}
	}
}
