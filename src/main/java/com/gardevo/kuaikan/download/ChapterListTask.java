/*
 * Brings one book's cached chapter catalog up to date and passes the list to the fetcher's
 * callback. run loads the saved list and resumes after its last serialId. It requests 200-chapter
 * pages built by buildChapterListUrl, parses each with parseChapterList and appends only chapters
 * not yet held. It then rewrites the cache file. It reads resourceId, totalCount and callback from
 * the CatalogFetcher given to the constructor.
 */
package com.gardevo.kuaikan.download;

import com.google.gson.stream.JsonReader;
import com.gardevo.kuaikan.data.ChapterCache;
import com.gardevo.kuaikan.model.ChapterItem;
import com.gardevo.libs.util.LogUtil;
import com.gardevo.libs.util.TextUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ChapterListTask implements Runnable {
	
	private final String tag = ChapterListTask.class.getName();
	
	private final int stateInit = 1;
	private final int stateLoading = 2;
	private final int stateDone = 3;
	
	private final String chapterListUrl = "http://book.soso.com/ajax?m=list_charpter&sort=asc";
	private final String catalogUrl = "http://book.soso.com/ajax?m=show_bookcatalog&sort=asc";

	private CatalogFetcher taskEntity = null;

	public ChapterListTask(CatalogFetcher taskEntity) {
		this.taskEntity = taskEntity;
	}

	@Override
	public void run() {
		if (taskEntity == null) {
			LogUtil.d(tag, "taskEntity is null");
			return;
		}

		File file = ChapterCache.getInstance().getCatalogFile(taskEntity.resourceId);

		ArrayList<ChapterItem> chapterList = ChapterItem.readChaptersFromFile(file);
		int catalogStartChapterId = 0;
		// Resuming from the last item relies on the saved list ending with its highest serialId; a
		// missing or unreadable file gives null and a start of 0.
		if (chapterList != null && !chapterList.isEmpty()) {
			catalogStartChapterId = chapterList.get(chapterList.size() - 1).serialId; // 开始获取目录章节序号
		} else if (chapterList == null) {
			chapterList = new ArrayList<ChapterItem>();
		}
		// With totalCount 0 and nothing cached, 0 equals 0 and the empty list is reported as
		// loaded without a request.
		if (catalogStartChapterId == taskEntity.totalCount) { // 全部章节目录已经下载完成
			LogUtil.d(tag, "目录下载完成 >>> ");
			if (taskEntity.callback != null) {
				taskEntity.callback.onCatalogLoaded(chapterList);
			}
			return;
		}

		LogUtil.d(tag, "1. catalogStartChapterId=" + catalogStartChapterId);
		// Must equal the page size in buildChapterListUrl, because the skip offset below assumes
		// each page holds that many chapters.
		int buff_size = 200;
		InputStream is = null;
		String downUrl = buildChapterListUrl(catalogStartChapterId);
		while (TextUtil.isValidUrl(downUrl)) {
			LogUtil.d(tag, "开始下载 >> " + downUrl);

			is = HttpStreamOpener.openStream(downUrl);
			if (is == null) {
				LogUtil.d(tag, "获取数据失败 >> " + downUrl);
				if (taskEntity.callback != null) {
					taskEntity.callback.onCatalogError(chapterList);
				}
				break;
			}

			JsonReader jsonReader = new JsonReader(new InputStreamReader(is));
			ArrayList<ChapterItem> tempList = parseChapterList(jsonReader);
			try {
				jsonReader.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			// Null means the response had no rows, a non-zero ret came first, or reading failed.
			if (tempList == null) {
				if (taskEntity.callback != null) {
					LogUtil.d(tag, "目录下载错误");
					taskEntity.callback.onCatalogError(chapterList);
				}
				break;
			} else {
				// An empty page ends the loop without error and keeps what was gathered.
				if (tempList == null || tempList.isEmpty()) {
					break;
				}

				if (chapterList.isEmpty()) {
					chapterList.addAll(tempList);
				} else {
					// A page starting past the resume point is all new. Otherwise it overlaps:
					// resuming at 350 fetches page 2 (201 to 400), and 350 % 200 = 150, so items
					// from index 150 (serialId 351) are appended.
					int startChapterId = tempList.get(0).serialId;
					if (startChapterId > catalogStartChapterId) {
						chapterList.addAll(tempList);
					} else {
						int count = tempList.size();
						for (int i=catalogStartChapterId%buff_size; i<count; i++) {
							chapterList.add(tempList.get(i));
						}
					}
				}

				// Once this reaches totalCount the next URL is null, so no further page is
				// requested.
				catalogStartChapterId = tempList.get(tempList.size() - 1).serialId;
				downUrl = buildChapterListUrl(catalogStartChapterId);
			}
		}

		// Also runs after onCatalogError, so a non-empty partial list is still saved and passed to
		// onCatalogLoaded.
		if (chapterList != null && !chapterList.isEmpty()) {
			ChapterItem.writeChaptersToFile(file, chapterList);
			if (taskEntity.callback != null) {
				taskEntity.callback.onCatalogLoaded(chapterList);
			}
		}
		
		LogUtil.d(tag, "目录下载完成");
	}

	private String buildChapterListUrl(int startChapterId) {
		String url = null;
		
		if (startChapterId >= taskEntity.totalCount) {
			return url;
		}
		
		int buff_size = 200; // 每次请求的章节列表个数
		// Page number from 1, assuming 200 chapters per page: 0 gives 1, 350 gives 2, 400 gives 3.
		int start = (startChapterId + buff_size) / buff_size;
		
		url = chapterListUrl + "&resourceid=" + taskEntity.resourceId + "&serialnum="
				+ taskEntity.totalCount + "&start=" + start + "&count=" + buff_size;
		
		return url;
	}

	private static ArrayList<ChapterItem> parseChapterList(
			JsonReader jsonReader) {
		ArrayList<ChapterItem> chapterList = null;
		try {
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String name = jsonReader.nextName();
				boolean stop = false;
				if (name.equalsIgnoreCase("ret")) {
					int value = jsonReader.nextInt();
					if (value != 0) {
						stop = true;
					}
				} else if (name.equalsIgnoreCase("rows")) {
					chapterList = ChapterItem.readChapters(jsonReader);
					stop = true;
				} else {
					jsonReader.skipValue();
				}

				if (stop) {
					break;
				}
			}
			jsonReader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			// endObject() after an early stop, with keys left unread: what was read is kept.
			e.printStackTrace();
		}

		return chapterList;
	}
}
