/*
 * Carries one book download's settings and listener; CatalogDownloader reads status after every
 * page, so setting it to 0 stops the download after the current page.
 */
package com.gardevo.kuaikan.download;

import com.gardevo.kuaikan.model.CachedBook;

public final class DownloadTask {
	public String resourceId;
	public String title;
	
	public int total; // 总章节数
	public int maxCount; // 网络一次请求最大数
	public int serialId;  //从serialId开始拷贝网络
	public int status; // 为0时停止下载
	public boolean notifyEnabled = true; // 显示向系统发送通知
	/**
	 * Null when built from the CachedBook constructors until addTask() sets it.
	 */
	public TaskListener listener;
	
	public DownloadTask(){
		notifyEnabled = true;
	}
	
	public interface TaskListener {
		void onProgress(DownloadTask task, int progress);
		void onStart(DownloadTask task, int progress);
		void onFinish(DownloadTask task, int progress);
		void onError(DownloadTask task, int progress, String message);
	}
	
	/**
	 * Same values as DownloadManager.createTask, except that the listener is left null.
	 */
	private DownloadTask(CachedBook book, int serialId){
		this.resourceId = book.resourceId;
		this.title 		= book.resourceName;
		this.total 		= book.serialNum;
		this.maxCount = 100;
		this.serialId 	= serialId;
		this.status = 4;
		this.listener 	= null;
	}
	
	public DownloadTask(CachedBook book){
		// Resumes at cacheLastChapterId itself, or at 1 when it is 0 or below: 57 gives 57, and 0
		// gives 1.
		this(book, book.cacheLastChapterId <= 0 ? 1 : book.cacheLastChapterId);
	}
}
