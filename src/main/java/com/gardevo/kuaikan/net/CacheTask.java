/*
 * Saves the book shelf to a cache directory or loads it back, depending on the task type fixed at
 * construction. Type 1 writes each shelf book as a UTF-8 JSON file, and type 2 reads every file
 * there into BookShelfManager. Each run reports through at most one CacheListener method, called
 * on whichever thread runs the task.
 */
package com.gardevo.kuaikan.net;

import android.text.TextUtils;

import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.util2.CacheDirUtil;
import com.gardevo.libs.util.DirectoryUtil;
import com.gardevo.libs.util.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONObject;

public class CacheTask implements Runnable {
	private static final String TAG = CacheTask.class.getSimpleName();
	private CacheListener listener = null;
	// 缓存任务类型
	private int taskType = 0;

	public CacheTask(int type, CacheListener listener) {
		this.taskType = type;
		this.listener = listener;
	}

	@Override
	public void run() {
		switch (taskType) {
		// 缓存书架中已有的书籍
		case 1: {
			ArrayList<CachedBook> books = BookShelfManager.getInstance()
					.getBooks();
			if (books != null && !books.isEmpty()) {
				File shelfDir = CacheDirUtil.getShelfCacheDir();
				LogUtil.d(TAG, shelfDir.getAbsolutePath());
				if (!shelfDir.exists()) {
					shelfDir.mkdirs();
				} else {
					DirectoryUtil.deleteDir(shelfDir, false);
				}
				// Each book goes to a file named by its resourceId, so books sharing a resourceId
				// target the same file.
				for (int i = 0; i < books.size(); i++) {
					CachedBook book = books.get(i);
					byte[] bookData = null;
					try {
						JSONObject json = book.toJsonWithStatus();
						// A null JSON object becomes an empty string, so the book is still
						// written, with zero bytes.
						String bookJson = (json != null) ? json.toString() : "";
						bookJson = bookJson.trim();
						bookData = bookJson.getBytes("utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// bookData stays null only after the encoding exception; that book is skipped
					// and the run can still complete.
					if (bookData != null) {
						int ret = DirectoryUtil.writeFile(shelfDir,
								book.resourceId, bookData);
						// The first non-zero write result stops the loop, so later books are not
						// written and onComplete is not called.
						if (ret != 0) {
							if (listener != null) {
								listener.onError();
							}
							return;
						}
					}
				}
				if (listener != null) {
					listener.onComplete(taskType);
				}
			} else {
				if (listener != null) {
					listener.onEmpty();
				}
			}
			break;
		}
		// 从缓存目录读取书架中的书籍
		case 2: {
			File shelfDir = CacheDirUtil.getShelfCacheDir();
			if (!shelfDir.exists()) {
				if (listener != null) {
					listener.onEmpty();
				}
				return;
			}

			try {
				File[] files = shelfDir.listFiles();
				// A null listing throws here and is reported through onError by the catch below.
				if (files.length > 0) {
					for (File file : files) {
						String json = DirectoryUtil.readFile(file, "utf-8");
						// Files with empty contents are skipped but do not block onComplete.
						if (!TextUtils.isEmpty(json)) {
							BookShelfManager.getInstance().addBookFromJsonString(
									json);
						}
					}
				} else {
					if (listener != null) {
						listener.onEmpty();
					}
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onError();
				}
				return;
			}

			if (listener != null) {
				listener.onComplete(taskType);
			}
			break;
		}
		// Any other type does nothing and calls no listener method.
		default:
			break;
		}
	}
}
