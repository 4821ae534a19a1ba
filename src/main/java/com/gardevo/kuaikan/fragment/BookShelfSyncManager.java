/*
 * Backs the bookshelf up to a server and restores it, along two paths. The shared instance runs a
 * CacheTask on HttpExecutor and passes its CacheListener callbacks as messages to
 * SyncResultHandler, which dismisses the progress dialog and shows a toast. The static methods
 * check the network, show the dialog and post an ExportTask or ImportTask, whose listeners report
 * the result. checkAndPromptExport uses two preference time anchors to decide when to offer a
 * backup.
 */
package com.gardevo.kuaikan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.data.BookShelfTable;
import com.gardevo.kuaikan.fragment.catalog.AlertDialogUtil;
import com.gardevo.kuaikan.fragment.catalog.DialogHelper;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.net.CacheListener;
import com.gardevo.kuaikan.net.CacheTask;
import com.gardevo.kuaikan.net.HttpExecutor;
import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.kuaikan.util2.ProgressDialogUtil;
import com.gardevo.libs.util.ConnectionUtil;
import com.gardevo.libs.util.LogUtil;
import com.gardevo.libs.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BookShelfSyncManager implements CacheListener {
	
	/**
	 * Created on the first getInstance call with that call's context; contexts passed on later
	 * calls are ignored.
	 */
	private static BookShelfSyncManager instance = null;
	
	static final int MSG_SUCCESS = 1;
	static final int MSG_FAILED = 2;
	static final int MSG_EMPTY = 3;
	
	/**
	 * SyncResultHandler relies on Handler's no-argument constructor, so it is bound to the looper
	 * of the thread that first calls getInstance, and callbacks from other threads reach the UI
	 * through it.
	 */
	private Handler handler;
	
	Context context = null;
	
	public static BookShelfSyncManager getInstance( Context context) {
		if (instance == null) {
			instance = new BookShelfSyncManager(context);
		}
		return instance;
	}
	
	
	private BookShelfSyncManager(Context ctx) {
		
		handler = new SyncResultHandler(this);
		
		context = ctx;
	}

	
	@Override
	public final void onComplete(int converstate) {
		// Only states 2 and 4 broadcast a bookshelf refresh; every state is still reported as
		// success.
		if ( converstate == 2 || converstate == 4) {
			Intent i = new Intent("com.gardevo.kuaikan.action.REFRESH_BOOKSHELF");
			context.sendBroadcast(i);
		}
		
		handler.obtainMessage( MSG_SUCCESS ).sendToTarget();		
	}
	
	
	@Override
	public final void onError() {
		handler.obtainMessage( MSG_FAILED ).sendToTarget();
	}	

	@Override
	public final void onEmpty() {//没有数据可导入
		handler.obtainMessage( MSG_EMPTY ).sendToTarget();		
	}
	
	
	
	/**
	 * Shows the progress dialog, then runs a CacheTask in mode 1; SyncResultHandler dismisses the
	 * dialog once onComplete, onError or onEmpty posts its message.
	 */
	public final void exportBookShelf() {
		ProgressDialogUtil.show(context, context.getString(R.string.progress_bs_sync_tips) );
		
		HttpExecutor.submitRunnable(new CacheTask(1, this));	
		
	}	
	
	
	public final void importBookShelf() {
		ProgressDialogUtil.show(context, context.getString(R.string.progress_bs_sync_tips) );
		
		HttpExecutor.submitRunnable(new CacheTask(2, this));
	}
	
	
	
	/**
	 * 检查是否进行备份，满足条件时弹出对话框提示
	 * @param context 上下文
	 */
	public static void checkAndPromptExport( Context context ) {
		LogUtil.d( "BookShelfSyncManager -> checkIsNeedToExportBookShelfToServer start" );
		
		// Nothing happens without a context, or when the network type is -1, the value
		// exportToServer treats as no network.
		if ( context != null
				&& ConnectionUtil.getNetworkType( context ) != -1 ) {			
			boolean isAlert = // 判断是否允许弹出同步提示
				PreferenceManager.getInstance().getBoolean(
						"key_is_show_sync_bookshelf_alert",
						true );
			
			LogUtil.d( "BookShelfSyncManager -> checkIsNeedToExportBookShelfToServer isAllowShowSyncAlert ：" + isAlert );
			
			if ( isAlert ) {
				// 书架有书时才弹出提示
				ArrayList<CachedBook> books = BookShelfManager.getInstance().getBooks();
				if ( null != books && books.size() > 0 ) {
					long lastAyncTimeAnchor = PreferenceManager.getInstance().getLong(
							"last_sync_bookshel_time_anchor" );					
					LogUtil.d( "BookShelfSyncManager -> checkIsNeedToExportBookShelfToServer lastAyncTimeAnchor ："
								+ Utils.formatTimeMillisToMinutes( lastAyncTimeAnchor ) );
					
					// 尚未记录同步时间锚点时，记录当前时间，本次不提示
					if ( lastAyncTimeAnchor < 0 ) {
						// A negative anchor counts as not yet recorded: this check only stores the
						// current time, so the earliest prompt comes three days later.
						lastAyncTimeAnchor = System.currentTimeMillis();
						PreferenceManager.getInstance().putLong(
								"last_sync_bookshel_time_anchor", lastAyncTimeAnchor );
					} else {
						// Both times become day values, so the gaps below are whole days. Example:
						// last sync on day 100 and now day 103 gives 3, which passes the three-day
						// rule; if the prompt was last shown on day 103, the one-day rule gives 0
						// and nothing is shown.
						long nowDay = Utils.formatTimeMillisToDays(
								System.currentTimeMillis() );
						long lastAyncDay = Utils.formatTimeMillisToDays(
								lastAyncTimeAnchor );
						LogUtil.d( "BookShelfSyncManager -> checkIsNeedToExportBookShelfToServer nowDay ："
									+ nowDay );
						LogUtil.d( "BookShelfSyncManager -> checkIsNeedToExportBookShelfToServer lastAyncDay ："
								+ lastAyncDay );
						
						// 距离上次同步至少3天才提示
						isAlert = nowDay - lastAyncDay >= 3 ? true : false;
						
						if ( isAlert ) {
							long lastShowAlertTimeAnchor = PreferenceManager.getInstance().getLong(
									"last_show_sync_bookshel_alert_time_anchor" );
							
							// 从未弹出过提示时直接提示
							if ( lastShowAlertTimeAnchor > 0 ) {
								long lastShowAlertTime = Utils.formatTimeMillisToDays(
										lastShowAlertTimeAnchor );
								LogUtil.d( "BookShelfSyncManager -> checkIsNeedToExportBookShelfToServer lastShowAlertDay ："
											+ lastShowAlertTime );
								
								// 距上次弹出提示至少间隔1天，避免每次启动都弹出提示
								isAlert = nowDay - lastShowAlertTime > 0 ? true : false;
							}
						}
						
						LogUtil.d( "BookShelfSyncManager -> checkIsNeedToExportBookShelfToServer needShowSyncAlert ："
								+ isAlert );
						
						// ExportTask.run moves the sync anchor, so after three days without an
						// export the prompt can return on each later day until a backup runs or
						// the user turns it off.
						if ( isAlert ) {
							// 记录本次弹出提示的时间
							long now = System.currentTimeMillis();
							// The show time is stored before the dialog opens, so a second check
							// on the same day is suppressed however the dialog is closed.
							PreferenceManager.getInstance().putLong(
									"last_show_sync_bookshel_alert_time_anchor", now );		
							
							AlertDialogUtil.show( context, new ExportAlertListener(context, books ) );									
						}
					}
				}
			}
		}
	}
	

	/**
	 * 导出或提示书签为空
	 * <p>导出书签时，若本地书签为空，将提示是否仍然强制导出</p>
	 * @param context 上下文
	 */
	public static void exportOrPrompt( Context context ) {
		if ( null != context ) {
			ArrayList<CachedBook> books = BookShelfTable.getInstance().getAllBooks();
			if ( null == books || books.isEmpty() ) {
				// Confirming still calls exportToServer with this null or empty list, which
				// buildBookshelfJson turns into an empty bookshelf value.
				DialogHelper.show( context, context.getString( R.string.tips ),
						context.getString( R.string.toast_hint_bookshelf_no_book_force_to_export ),
						R.string.dialog_button_cancel,
						R.string.dialog_button_ok,
						new ExportForceListener( context, books ) );
			} else {
				// 书签不为空，直接导出
				exportToServer( context, books );
			}
		}		
	}
	
	
	/*
	 * 本地书签为空时，自动从服务器导入书签
	 */
	public static void importIfLocalEmpty( Context context ) {
		if ( null != context ) {
			ArrayList<CachedBook> books = BookShelfTable.getInstance().getAllBooks();
			boolean isEmpty = null == books || books.isEmpty();
			if ( isEmpty ) {
				// A silent import: no network toast, no progress dialog and no result toasts,
				// though a successful response still triggers a bookshelf refresh broadcast.
				importFromServer( context, false );
			}
		}
	}
	
	
	/*
	 * 导出书签到服务器
	 */
	static void exportToServer( Context context, ArrayList<CachedBook> books ) {
		int netType = ConnectionUtil.getNetworkType( context );
		if ( netType == -1 ) {
			Toast.makeText( context,
					context.getString( R.string.toast_hint_network_not_found ),
					Toast.LENGTH_LONG ).show();
		} else {
			ProgressDialogUtil.show(
					context,
					context.getString( R.string.progress_bs_sync_tips ) );			
			
			// The no-argument Handler posts to the calling thread's looper, so the caller must
			// have one; ExportTask runs after this method returns.
			new Handler().post( new ExportTask( books, context ) );
			
			LogUtil.d( "BookShelfSyncManager -> exportBookShelfToServer end" );
		}
	}
	
	
	/**
	 * 从服务器导入书签
	 * @param context 上下文
	 */
	public static void importFromServerWithFeedback( Context context ) {
		importFromServer( context, true );
	}
	
	
	/*
	 * 从服务器导入书签
	 */
	private static void importFromServer( Context context, boolean showToast ) {
		int netType = ConnectionUtil.getNetworkType( context );
		if ( netType == -1 ) {
			if ( showToast ) {
				Toast.makeText( context,
						context.getString( R.string.toast_hint_network_not_found ),
						Toast.LENGTH_LONG ).show();
			}
		} else {
			if ( showToast ) {
				ProgressDialogUtil.show(
						context,
						context.getString( R.string.progress_bs_sync_tips ) );
			}
			
			new Handler().post( new ImportTask( showToast, context ) );
		}
	}
	
	

	
	/**
	 * 构建书架json串
	 * @return 书架json串，书架为空时返回空串
	 */
	public static String buildBookshelfJson( ArrayList<CachedBook> books ){
		// Null and empty lists both return an empty string rather than an object with an empty
		// array.
		if(books != null && books.size() >0){
			String jsonStr = "";
			org.json.JSONArray jsonArray = new org.json.JSONArray();
			for(int i = 0; i < books.size();i++){
				JSONObject obj = books.get(i).toPartialJson();
				jsonArray.put(obj);
			}
			JSONObject json = new JSONObject();
			try {			
				json.put("bookshelf", jsonArray);
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonStr = json.toString();
			 return jsonStr;
		}
		return "";
	}
	
	/**
	 * 解析返回数据、存储数据库
	 * @param data 服务器返回的数据
	 * @return 导入的书籍数量，失败时为-1
	 */
	public static int parseAndSaveBookshelf(Object data){
		// Returns -1 for failure, 0 for no books, otherwise the number of books read. Example:
		// ret_code "0" with no rows gives 0, another code with no rows gives -1, rows without a
		// bookshelf array give 0, and an array of three gives 3, whatever the code.
		int count = -1;
		if(data != null && data instanceof String){
			String bookshelf = (String)data;
			try {
				JSONObject json = new JSONObject(bookshelf);
				String retCode = json.optString( "ret_code" );
				count = retCode.equals( "0" ) ? 0 : -1;
				JSONObject rowsJson = json.optJSONObject("rows");	
				if(rowsJson != null){
					JSONArray bookshelfArray = rowsJson.optJSONArray("bookshelf");
					if(bookshelfArray != null){
						
							// The array length becomes the result before the loop; if an element
							// fails midway, the exception is caught, the result stays at the full
							// length and the books already added stay saved.
							count = bookshelfArray.length();
							for(int i = 0; i < count; i++){
								JSONObject bookInfoJSON = bookshelfArray.getJSONObject(i);
								BookShelfManager.getInstance().addBookFromJson(bookInfoJSON);							
						
							}

					} else {
						count = 0;
					}
				}							
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return count;
	}

}
