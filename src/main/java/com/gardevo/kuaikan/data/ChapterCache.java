/*
 * Stores chapter text as files under a "book" disk cache directory, one folder per book with a
 * file per chapter id, plus a bookId.catalog file next to the folders. When the sdcard cannot be
 * written, chapters are also kept in MemoryCache, and loads fall back to it when the card can be
 * neither read nor written. Removing a book posts the file cleanup to SyncTaskExecutor and then
 * removes the shelf entry through BookShelfManager. Clearing all cache is posted to the same
 * executor and reports back through ClearCallback.
 */
package com.gardevo.kuaikan.data;

import android.text.TextUtils;

import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.gardevo.kuaikan.model.ChapterContent;
import com.gardevo.kuaikan.util2.CacheDirUtil;
import com.gardevo.kuaikan.util2.SyncTaskExecutor;
import com.gardevo.libs.util.DirectoryUtil;
import com.gardevo.libs.util.LogUtil;

import java.io.File;

import org.json.JSONObject;

public class ChapterCache {

	private static final String TAG = ChapterCache.class.getName();

	private static ChapterCache instance = null;

	public static ChapterCache getInstance() {
		if (instance == null) {
			instance = new ChapterCache();
		}
		return instance;
	}

	/**
	 * 缓存路径
	 */
	private File cacheDir = null;

	private ChapterCache() {
		// The directory is fixed when the singleton is created, so a change in the underlying
		// cache location later is not picked up.
		cacheDir = CacheDirUtil.getDirectoryUtil().getDiskCacheDir("book");
	}

	/**
	 * 加载章节内容
	 * 
	 * @param bookId
	 * @param chapterId
	 * @return
	 */
	public final ChapterContent loadChapter(String bookId, int chapterId) {
		ChapterContent chapter = null;

		// 检查sdcard是否可用，不可用就从内存读取
		if (!(DirectoryUtil.canWriteSdcard() || DirectoryUtil.canReadSdcard())) {
			// A memory miss does not return here; the code goes on to try the file on disk.
			chapter = MemoryCache.getInstance().getChapter(bookId, chapterId);
			if (chapter != null) {
				return chapter;
			}
		}

		// 从sdcard读取
		String chapterStr = null;

		// The path is cacheDir/bookId/chapterId; for example book "a12" chapter 7 is read from
		// book/a12/7.
		File chapterFile = new File(cacheDir, bookId + "/" + chapterId);

		if (!chapterFile.exists()) {
			return null;
		}
		chapterStr = DirectoryUtil.readFile(chapterFile, "utf-8");

		if (chapterStr == null) {
			return null;
		}

		JSONObject json = null;
		try {
			// Malformed content gives null, the same result as a missing file.
			json = new JSONObject(chapterStr);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		chapter = new ChapterContent(bookId, json);

		return chapter;
	}

	/**
	 * 保存章节内容
	 * 
	 * @param bookId
	 * @param chapterId
	 * @param chapter
	 * @return
	 */
	public final boolean saveChapter(String bookId, int chapterId, String chapter) {
		// 检查sdcard是否可写，不可写就同时保存到内存
		if (!DirectoryUtil.canWriteSdcard()) {
			// The memory copy is stored in addition to the file write below, which is still
			// attempted.
			MemoryCache.getInstance().putChapter(bookId, chapterId, chapter);
		}
		File saveDir = new File(cacheDir, bookId);
		if (!saveDir.exists()) { // 创建目录
			saveDir.mkdirs();
		}

		// Success is a writeFile result of 0; any other code makes this return false.
		int result = DirectoryUtil.writeFile(saveDir, chapterId + "", chapter.getBytes());

		return result == 0;
	}

	public final File getChapterFile(String bookId, int chapterId) {
		// Creates the book's folder as a side effect, even if the file is never written.
		File saveDir = new File(cacheDir, bookId);
		if (!saveDir.exists()) { // 创建目录
			saveDir.mkdirs();
		}
		return new File(saveDir, chapterId + "");
	}

	public final File getCatalogFile(String bookId) {
		return new File(cacheDir, bookId + ".catalog");
	}

	/**
	 * 清除缓存目录
	 * 
	 * @param cb
	 *            清除动作执行完成处理接口
	 */
	public final void clearAllCache(ClearCallback cb) {
		// Runs asynchronously. The callback fires from ClearAllCacheTask after the deletes, not
		// before this method returns.
		SyncTaskExecutor.getInstance().post(new ClearAllCacheTask(this, cb));
	}

	/**
	 * 删除书籍的缓存数据
	 */
	public final void removeBookCache(String bookId) {
		// 检查sdcard是否可写，不可写就从内存删除
		if (!DirectoryUtil.canWriteSdcard()) {
			// The memory entries go only when the card is not writable, since that is the only
			// case in which saveChapter puts them there.
			MemoryCache.getInstance().removeBook(bookId);
		}
		DirectoryUtil.deleteDir(cacheDir, bookId);
	}

	public interface ClearCallback {
		public void onCleared();
	}

	public static boolean removeBook(String bookId) {
		if (TextUtils.isEmpty(bookId)) {
			return false;
		}

		// The cache cleanup is only posted and may not have run when this returns; the result
		// reflects only the database removal.
		removeBookFromCache(bookId);

		return removeBookFromDb(bookId);
	}

	public static boolean removeBookFromDb(String bookId) {
		if (TextUtils.isEmpty(bookId)) {
			return false;
		}
		LogUtil.d("DeleteBookDialog -> removeBookFromDb bookId : " + bookId);
		return BookShelfManager.getInstance().removeBook(bookId);
	}

	public static void removeBookFromCache(String bookId) {
		if (!TextUtils.isEmpty(bookId)) {
			LogUtil.d("DeleteBookDialog -> removeBookFromCache bookId : " + bookId);
			SyncTaskExecutor.getInstance().post(new RemoveBookCacheTask(bookId));
		}

	}

}
