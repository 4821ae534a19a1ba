/*
 * Downloads a book's chapters page by page from a JSON endpoint, saving each chapter to its own
 * cache file and keeping the cached chapter catalog in step. run() picks the resume point from the
 * stored shelf progress and the stored catalog. When the catalog ends more than one chapter before
 * the start, run() submits a catalog fetch, and CatalogListener later calls downloadChapters.
 * downloadChapters follows each page's nextdownloadurl, merges catalog entries, saves chapters,
 * stores progress and reports to the task's listener.
 */
package com.gardevo.kuaikan.download;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;
import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.gardevo.kuaikan.model.ChapterItem;
import com.gardevo.kuaikan.data.ChapterCache;
import com.gardevo.kuaikan.net.HttpExecutor;
import com.gardevo.kuaikan.util2.JsonUtil;
import com.gardevo.libs.util.LogUtil;
import com.gardevo.libs.util.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class CatalogDownloader implements Runnable
{

	private final String TAG = CatalogDownloader.class.getSimpleName();
	
	/**
	 * Holds the id of the last chapter saved, not a tally: saveChapter sets it to each chapter's
	 * serialid, and that value is reported to listeners and stored as shelf progress.
	 */
	int downloadedCount = 0; // 实际已下载的章节数
	/**
	 * Catalog in serialid order; saveChapter flags entries by position, and CatalogListener may
	 * replace the whole list.
	 */
	ArrayList<ChapterItem> chapters = null; // 当前缓存的书籍章节列表

	private final String url = "http://offline.html5.qq.com/ajax?m=get_offfline";
	DownloadTask task = null;

	public CatalogDownloader(DownloadTask task)
	{
		super();
		this.task = task;
	}

	public void run()
	{
		if(task == null)
			return;
		
		// With status 0 and stored progress already at or past total, the task finishes at once
		// without any request.
		downloadedCount = BookShelfManager.getInstance().getProgress(task.resourceId);
		if(task.status == 0 && downloadedCount >= task.total) 
		{
			if(task.listener != null)
				task.listener.onFinish(task, downloadedCount);
			return;
		}
		
		boolean updatable = false;
		File catalogFile = ChapterCache.getInstance().getCatalogFile(task.resourceId);
		int catalogEndChapterId = 0;
		// A start at chapter 1 or lower is a fresh download: the cached catalog is discarded,
		// progress resets to 0, and chapters stays null, so downloadChapters begins from an empty
		// list.
		if (task.serialId <= 1) { 
			if (catalogFile.exists())
				catalogFile.delete();
			downloadedCount = 0;
		} else {
			// A resumed download reloads the catalog and takes its last serialid as the point it
			// already covers.
			chapters = ChapterItem.readChaptersFromFile(catalogFile);
			if (chapters != null && !chapters.isEmpty()) {
				catalogEndChapterId = chapters.get(chapters.size() - 1).serialId;
			}
		}
		// Only a catalog that stops short of total gets new entries merged during the download.
		if (catalogEndChapterId < task.total) 
			updatable = true;
		
		// 本地目录未覆盖起始章节时，先获取目录
		if ((catalogEndChapterId + 1) < task.serialId) {
			// The fetcher gets serialId as its count; when called back with the catalog,
			// CatalogListener.onCatalogLoaded continues with downloadChapters(true).
			CatalogFetcher catalogFetcher = new CatalogFetcher(task.resourceId, task.serialId, new CatalogListener(this));
			
			ChapterListTask requester = new ChapterListTask(catalogFetcher);
			
			HttpExecutor.submitRunnable(requester);
		} else {
			try {
				downloadChapters(updatable);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
			}
		}
		
	}
	
	void downloadChapters(boolean updatable){
		boolean result = false;
		
		String url = new StringBuilder("http://offline.html5.qq.com/ajax?m=get_offfline")
										.append("&resourceid=").append(task.resourceId) //$NON-NLS-1$
										.append("&serialnum=").append(task.total)    //$NON-NLS-1$
										.append("&serialcount=").append(task.maxCount) //$NON-NLS-1$
											.append("&serialid=").append(task.serialId) //$NON-NLS-1$
											.toString();
		
		if(task.listener != null) task.listener.onProgress(task, downloadedCount);
		
		int catalogEndChapterId = 0;
		if(chapters == null){
			chapters = new ArrayList<ChapterItem>();
		}else{
			if(!chapters.isEmpty())
				catalogEndChapterId = chapters.get(chapters.size() - 1).serialId;
		}
		LogUtil.d(TAG, "1) catalogEndChapterId=" + catalogEndChapterId); //$NON-NLS-1$
		
		result = true;
		JsonElement root = null;
		// Runs once per page until a request, a parse or a save fails, or the server's next URL is
		// not a valid URL.
		while(result && TextUtil.isValidUrl(url)){
			LogUtil.d(TAG,  "url>>>" + url); //$NON-NLS-1$
			InputStream remoteURL = HttpStreamOpener.openStream(url);
			if(remoteURL == null){
				result = false;
				LogUtil.d(TAG, "获取数据失败 >> "+url); //$NON-NLS-1$
				break;
			}
			root = JsonUtil.parseJson(remoteURL);
			
			if(root == null) {
				result = false;
				break; 
			}
			String status = "success".equalsIgnoreCase(
					root.getAsJsonObject()
						.get("status").getAsString()) ? "success" : ""; //$NON-NLS-1$ //$NON-NLS-2$
			if("success".equalsIgnoreCase(status)){ //$NON-NLS-1$
				url = root.getAsJsonObject().get("nextdownloadurl").getAsString(); //$NON-NLS-1$
				if(updatable){
					ArrayList<ChapterItem> temps = parseChapters(root.getAsJsonObject().get("details").getAsJsonArray()); //$NON-NLS-1$
					if(temps != null && !temps.isEmpty()){
						if(chapters.isEmpty()){
							chapters.addAll(temps);
						} else {
							int chapterId = temps.get(0).serialId;
							LogUtil.d(TAG, "startDownloadBook() >>> chapterId=" + chapterId + ",catalogEndChapterId=" + catalogEndChapterId);
							// A page that begins past the catalog's end is appended whole;
							// otherwise it overlaps, and only the part after the old end is kept.
							if(chapterId > catalogEndChapterId){
								chapters.addAll(temps);
							}else {
								// Skips by position, treating the page as starting at a multiple
								// of 100 plus one: a catalog ending at 250 and a page holding 201
								// to 300 in order give index 50, which is chapter 251.
								int index = catalogEndChapterId%100;
								int tsize = temps.size();
								for(; index < tsize; index++){
									chapters.add(temps.get(index));
								}
							}
						}
						catalogEndChapterId = temps.get(temps.size() - 1).serialId;
					}
				}
				
				// Chapters are saved whether or not the catalog was updated; saveChapters gives
				// false only for a null chapter or a write error.
				result = saveChapters(root.getAsJsonObject().get("details").getAsJsonArray(), root.getAsJsonObject().get("resourceid").getAsString()); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				result = false;
			}
			// Progress is stored after every page; status 0 on the task ends the loop after the
			// current page, and the finish callback still runs if that page succeeded.
			BookShelfManager.getInstance().setProgress(task.resourceId, downloadedCount, task.status);
			if(task.status == 0){
				break;
			} else {
				if(result && task.listener != null) 
					task.listener.onStart(task, downloadedCount);
			}
		}
		if(result){
			if(task.listener != null) 
				task.listener.onFinish(task, downloadedCount);
		} else
			if(task.listener != null) task.listener.onError(task, downloadedCount, "章节下载错误"); //$NON-NLS-1$
		
		// 写catelog数据
		
		LogUtil.d(TAG, "目录更新完成。"); //$NON-NLS-1$
		
		// Written after success and failure alike, so entries merged from pages already fetched
		// are kept.
		ChapterItem.writeChaptersToFile(
				ChapterCache.getInstance().getCatalogFile(task.resourceId), 
				chapters);
		
		LogUtil.d(TAG, "下载完成"); //$NON-NLS-1$
	}

	private static ArrayList<ChapterItem> parseChapters(JsonArray arr)
	{
		// Each entry becomes a ChapterItem with cache state 1; null input gives null, which the
		// caller treats as no new entries.
		if(arr == null || arr.isJsonNull()) return null;
		ArrayList<ChapterItem> temps = new ArrayList<ChapterItem>(arr.size());
		Iterator<JsonElement> ite = arr.iterator();
		while (ite.hasNext())
            {
			JsonObject chapter = ite.next().getAsJsonObject();
			int chapterId = chapter.get("serialid").getAsInt(); //$NON-NLS-1$
			String chapterName = chapter.get("serialname").getAsString(); //$NON-NLS-1$
			temps.add(new ChapterItem(chapterId, chapterName, 1));
		}
		return temps;
	}

	/**
	 * Saves in array order and stops at the first chapter that fails, leaving the later ones
	 * unsaved.
	 */
	private boolean saveChapters(JsonArray arr, String resid) {
		boolean result = true;
		Iterator<JsonElement> ite = arr.iterator();
		while (ite.hasNext()) {
			JsonObject chapter = ite.next().getAsJsonObject();
			result = saveChapter(chapter, resid);
			if(!result)
				break;
		}
		return result;
	}
	
	private boolean saveChapter(JsonObject chapter, String resid){
		boolean result = true;
		if(chapter == null) return false;
		int chapterId = chapter.get("serialid").getAsInt(); //$NON-NLS-1$
		String chapterName = chapter.get("serialname").getAsString(); //$NON-NLS-1$
		String chapterContent = chapter.get("serialcontent").getAsString(); //$NON-NLS-1$
		String chapterUrl = chapter.get("serialurl").getAsString(); //$NON-NLS-1$
		String chapterSite = chapter.get("sitename").getAsString(); //$NON-NLS-1$
		File chapterFile = ChapterCache.getInstance().getChapterFile(task.resourceId, chapterId);
		
		if(chapterFile.exists())
			chapterFile.delete();
		
		JsonWriter writer = null;
		try {
			writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(chapterFile), "utf-8")); //$NON-NLS-1$
			writer.beginObject();
			writer.name("serialid").value(chapterId); //$NON-NLS-1$
			writer.name("serialname").value(chapterName); //$NON-NLS-1$
			writer.name("resourceid").value(resid); //$NON-NLS-1$
			writer.name("serialurl").value(chapterUrl); //$NON-NLS-1$
			writer.name("sitename").value(chapterSite); //$NON-NLS-1$
			writer.name("serialcontent").value(chapterContent); //$NON-NLS-1$
			writer.endObject();
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// A chapter that could not be written is neither flagged nor counted, and the
			// download stops before it.
			try {
				if(writer != null) writer.close();
			} catch (IOException e1) {
			}
			return false;
		}
		
		LogUtil.d(TAG, "write chapter finish >>> chaptername="+chapterName + "["+chapterId+"]"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// 设置标志位
		if (chapters == null) {
			LogUtil.d(TAG, "设置缓存标志位错误,mCatalogList=null"); //$NON-NLS-1$
			result = false;
		} else {
			int listSize = chapters.size();
			// Flags by position, so chapter 57 marks index 56; an id outside 1 to size only logs.
			if (chapterId > 0 && chapterId <= listSize) {
				ChapterItem item = chapters.get(chapterId - 1);
				if(item != null){
					item.cacheState = 1;
				}
			} else {
				result = false;
				LogUtil.d(TAG, "设置缓存标志位错误, chapterId=" + chapterId + ", size=" + listSize); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		if(!result){
			LogUtil.d(TAG, "设置缓存标志位错误"); //$NON-NLS-1$
		}
		
		downloadedCount = chapterId;
		if(writer != null){
			try
			{
				writer.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// 标志位设置失败不影响章节保存结果
		return true;
	}
}
