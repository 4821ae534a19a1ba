/*
 * Queues books for background download and turns task callbacks into broadcasts and system
 * notifications. pendingBooks holds book ids in queue order, and tasks maps each parsed id to its
 * DownloadTask; queued books run one at a time from the head. processNext starts the head by
 * submitting a CatalogDownloader to HttpExecutor. When ManagerTaskListener reports a finish or an
 * error, removeTask drops the head and posts to QueueHandler, which calls processNext for the next
 * book. addTask instead starts a task directly, without queueing it.
 */
package com.gardevo.kuaikan.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.widget.Toast;

import com.gardevo.kuaikan.MainActivity;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.net.HttpExecutor;
import com.gardevo.kuaikan.util2.AppContextHolder;
import com.gardevo.libs.util.ConnectionUtil;
import com.gardevo.libs.util.LogUtil;

import java.util.ArrayList;

public class DownloadManager {
	
	/**
	 * Created lazily; initialize() has an effect only before the first getInstance() call.
	 */
	private static DownloadManager instance = null;
	
	public static void initialize(Context ctx){
		if(instance == null){
			instance = new DownloadManager(ctx);
		}
	}
	
	public static DownloadManager getInstance(){
		if(instance == null){
			instance = new DownloadManager(AppContextHolder.getAppContext());
		}
		return instance;
	}
	
	static final String TAG = DownloadManager.class.getName(); //$NON-NLS-1$
	
	Context context = null;
	ArrayList<String> pendingBooks = null;
	SparseArray<DownloadTask> tasks = null;
	Handler handler = new QueueHandler(this);
	private DownloadTask.TaskListener listener = new ManagerTaskListener(this);
	
	private DownloadManager(Context ctx){
		if(ctx != null){
			context = ctx;
		}
		
		pendingBooks = new ArrayList<String>();
		tasks = new SparseArray<DownloadTask>();
	}
	
	// status: 3 下载完成, 9 下载错误
	static void updateDownloadProgress(DownloadManager manager, int status, DownloadTask task, int chapterId, int prog){
		if(task == null) return;
		
		LogUtil.d(TAG, "updateDownloadProgress progress : "+ prog); //$NON-NLS-1$
		// Progress below 0 is sent as 0. With notifications off for the task, only a finish is
		// broadcast, and a system notification is added only for a finish or an error on tasks
		// with notifications on.
		Intent intent = new Intent("com.gardevo.kuaikan.action.UPDATE_DOWNLOAD_STATUS"); //$NON-NLS-1$
		intent.putExtra("resourceid", task.resourceId); //$NON-NLS-1$
		intent.putExtra("cache_last_chapter_id", chapterId); //$NON-NLS-1$
		intent.putExtra("key.download.status", status); //$NON-NLS-1$
		intent.putExtra("key.download.progress", prog<0?0:prog); //$NON-NLS-1$
		if((task != null && task.notifyEnabled) || (task != null && !task.notifyEnabled && status == 3)){
			if(manager.context != null){
				manager.context.sendBroadcast(intent);
			}else{
				Context ctx = AppContextHolder.getAppContext();
				if(ctx != null){
					ctx.sendBroadcast(intent);
				}
			}
		}
		// With no context on the manager, the application context is stored on it; if that is also
		// null, the notification is skipped.
		if(task.notifyEnabled && (status == 3 || status == 9) && task != null){
			String notice = ""; //$NON-NLS-1$
			if(manager.context == null){
				if(AppContextHolder.getAppContext() == null) return;
				else manager.context = AppContextHolder.getAppContext();
			}
			
			if(status == 3){
				notice = manager.context.getString(R.string.notify_download_finish);
			}else if(status == 9){
				notice = manager.context.getString(R.string.notify_download_error);
			} 
			
			Intent launch = new Intent(manager.context, MainActivity.class);
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			PendingIntent pintent = PendingIntent.getActivity(manager.context, 0, launch, 0);
			
			NotificationManager notificationManager = (NotificationManager) manager.context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new NotificationCompat.Builder(manager.context)
			.setContentTitle(task.title)
			.setContentText(notice)
			.setSmallIcon(R.drawable.icon)
			.setWhen(System.currentTimeMillis()).getNotification();
			notification.contentIntent = pintent;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.iconLevel = 1;
			notification.icon = R.drawable.notify_icon;
			notification.tickerText = new StringBuilder(String.valueOf(task.title)).append(" ").append(notice).toString(); //$NON-NLS-1$
			// The resource id doubles as the notification id, so it must be a decimal int string
			// or parseInt throws; a later notice for the same book replaces the earlier one.
			int nid = Integer.parseInt(task.resourceId);
			notificationManager.notify(nid, notification);
		}
	}
	
	/**
	 * Removes index 0 whatever bookId is, so it relies on the reporting task being the queue head;
	 * the next book is started through a posted message rather than a direct call.
	 */
	static void removeTask(DownloadManager manager, String bookId){
		if(manager.pendingBooks != null && !manager.pendingBooks.isEmpty()){
			manager.pendingBooks.remove(0);
			manager.tasks.remove(BookShelfManager.parseId(bookId));
			if(!manager.pendingBooks.isEmpty()){
				Message msg = manager.handler.obtainMessage();
				msg.sendToTarget();
			}
		}
	}
	
	/**
	 * The task covers chapters up to total in requests of 100 chapters, starts at serialId with
	 * status 4, and reports to the shared listener.
	 */
	private DownloadTask createTask(CachedBook book, int serialId){
		DownloadTask task = null;
		
		if(book != null){
			task = new DownloadTask();
			task.resourceId = book.resourceId;
			task.title 		= book.resourceName;
			task.total 		= book.serialNum;
			task.maxCount = 100;
			task.serialId 	= serialId;
			task.status = 4;
			task.listener 	= listener;
			task.notifyEnabled = true;
		}
		
		return task;
	}
	
	/**
	 * The task goes straight to the executor, outside pendingBooks and tasks, so the queue does
	 * not track it; its callbacks still go through ManagerTaskListener.
	 */
	public final void addTask(DownloadTask task){
		if(task != null){
			task.listener = listener;
			CatalogDownloader targetTask = new CatalogDownloader(task);
			HttpExecutor.submitRunnable(targetTask);
		}
	}
	
	public final synchronized void downloadBook(String bookId){
		boolean networkAvailable = true;
		
		// Without any network, the request is dropped with a toast.
		if(ConnectionUtil.getNetworkType(context) == -1){
			if(context != null){
				Toast.makeText(context, 
						context.getString(R.string.toast_no_network_tips), Toast.LENGTH_LONG).show();
			}
			return;
		}
		
		if(context == null || ConnectionUtil.getNetworkType(context) == -1){
			networkAvailable = false;
			if(context != null) 
				Toast.makeText(context, context.getString(R.string.toast_hint_network_not_found), Toast.LENGTH_LONG).show();
		}
		
		if(networkAvailable){
			CachedBook book = BookShelfManager.getInstance().getBookById(bookId);
			if(book == null){
				LogUtil.d(TAG,  "书架已经不存在该书。"); //$NON-NLS-1$
			} else {
				// A book is queued when the queue is empty or the book is not yet tracked; it
				// starts at once only when nothing was pending, otherwise it waits for
				// removeTask's chain.
				if(pendingBooks == null || pendingBooks.isEmpty() || tasks.indexOfKey(BookShelfManager.parseId(bookId)) < 0){
					// Serial 1 makes CatalogDownloader discard the cached catalog and download
					// from the first chapter.
					DownloadTask task = createTask(book, 1);
					if(pendingBooks.isEmpty()){
						pendingBooks.add(bookId);
						tasks.put(BookShelfManager.parseId(bookId), task);
						processNext();
					}else{
						pendingBooks.add(bookId);
						tasks.put(BookShelfManager.parseId(bookId), task);
					}
				} else {
					// pendingBooks 已存在
					Toast.makeText(context, context.getString(R.string.toast_download_tips), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Resumes the head book with its queued task, or builds one that starts after
	 * cacheLastChapterId. A head book that is no longer on the shelf is dropped, and the next one
	 * is tried through the handler rather than by recursion.
	 */
	final void processNext(){
		if(pendingBooks != null && !pendingBooks.isEmpty()){
			String bookId = pendingBooks.get(0);
			CachedBook book = BookShelfManager.getInstance().getBookById(bookId);
			if(book != null){
				DownloadTask task = tasks.get(BookShelfManager.parseId(bookId), null);
				if(task == null){
					task = createTask(book, book.cacheLastChapterId + 1);
				}
				CatalogDownloader targetTask = new CatalogDownloader(task);
				HttpExecutor.submitRunnable(targetTask);
			} else {
				pendingBooks.remove(0);
				tasks.remove(BookShelfManager.parseId(bookId));
				Message msg = handler.obtainMessage();
				msg.sendToTarget();
			}
		}
	}
	
	public final synchronized void downloadAll(boolean showTips){
		if(ConnectionUtil.getNetworkType(context) == -1){
			if(context != null){
				Toast.makeText(context, 
						context.getString(R.string.toast_no_network_tips), Toast.LENGTH_LONG).show();
			}
			return;
		}
		
		// pendingBooks and tasks are handed over to be filled, so the queue state is whatever
		// collectDownloadable leaves. A book already downloading goes on, so the head is started
		// only when the queue was empty.
		boolean idle = pendingBooks == null || pendingBooks.isEmpty();
		BookShelfManager.getInstance().collectDownloadable(pendingBooks, tasks, showTips);
		if(pendingBooks != null && !pendingBooks.isEmpty()){
			if(idle) processNext();
			if(context != null){
				Toast.makeText(context, 
						context.getString(R.string.toast_download_tips), Toast.LENGTH_LONG).show();
			}
		} else if( context != null) { 
			Toast.makeText(context, 
					context.getString(R.string.toast_no_download_tips), Toast.LENGTH_LONG).show();
		}
		
	}
	
}
