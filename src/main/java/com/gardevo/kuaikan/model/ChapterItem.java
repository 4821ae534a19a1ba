/*
 * Represents one catalog entry and moves lists of them between JSON streams and a cache file.
 * readChaptersFromFile opens the file as UTF-8 and hands the reader to readChapters, which walks
 * an array and calls readChapter for each object. writeChaptersToFile writes the same three keys,
 * so a written file reads back as the same list. readChapters also parses the rows array of a
 * network response.
 */
package com.gardevo.kuaikan.model;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * 章节
 */
public final class ChapterItem {
	public int serialId;
	public String serialName;
	public int cacheState = 0;

	public ChapterItem(int serialId, String serialName, int cacheState) {
		this.serialId = serialId;
		this.serialName = serialName;
		this.cacheState = cacheState;
	}

	/**
	 * Returns null when the file is null, missing, or cannot be opened or read; the reader is
	 * closed whenever it was opened.
	 */
	public static ArrayList<ChapterItem> readChaptersFromFile(File file) {
		ArrayList<ChapterItem> chapterList = null;
		if (file != null && file.exists()) {
			JsonReader jsonReader = null;
			try {
				jsonReader = new JsonReader(new InputStreamReader(
						new FileInputStream(file), "utf-8"));
				chapterList = readChapters(jsonReader);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (jsonReader != null) {
					try {
						jsonReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return chapterList;
	}
	
	public static ArrayList<ChapterItem> readChapters(JsonReader jsonReader)
			throws IOException {
		// Returns a list whenever jsonReader is non-null. Any error, including an out-of-memory
		// error, ends reading and keeps the chapters read before it. Example: an array whose third
		// object fails gives the first two.
		ArrayList<ChapterItem> chapterList = null;
		if (jsonReader != null) {
			try {
				chapterList = new ArrayList<ChapterItem>();
				ChapterItem chapterItem = null;
				jsonReader.beginArray();
				while (jsonReader.hasNext()) {
					chapterItem = readChapter(jsonReader);
					if (chapterItem != null) {
						chapterList.add(chapterItem);
					}
				}
				jsonReader.endArray();
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}
		}
		return chapterList;
	}

	/**
	 * A parse error is thrown on, so the caller stops at this chapter rather than reading on from
	 * inside it. Missing keys give serialId 0, serialName null and cache 0.
	 */
	private static ChapterItem readChapter(JsonReader jsonReader)
			throws IOException {
		ChapterItem chapterItem = null;
		if (jsonReader != null) {
			int serialId = 0;
			String serialName = null;
			int cache = 0;
			try {
				jsonReader.beginObject();
				while (jsonReader.hasNext()) {
					String name = jsonReader.nextName();
					// Keys match in any letter case; unknown keys are skipped, so extra fields do
					// no harm.
					if (name.equalsIgnoreCase("serialid")) {
						serialId = jsonReader.nextInt();
					} else if (name.equalsIgnoreCase("serialname")) {
						serialName = jsonReader.nextString();
					} else if (name.equalsIgnoreCase("cache")) {
						cache = jsonReader.nextInt();
					} else {
						jsonReader.skipValue();
					}
				}
				jsonReader.endObject();
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
				throw e;
			}
			chapterItem = new ChapterItem(serialId, serialName, cache);
		}
		return chapterItem;
	}

	/**
	 * 将章节列表写入到文件中.
	 */
	public static boolean writeChaptersToFile(File file,
			ArrayList<ChapterItem> chapterList) {
		// Returns false for a null file or list without touching the file.
		if (file == null || chapterList == null) {
			return false;
		}

		boolean success = true;
		JsonWriter jsonWriter = null;
		try {
			// Opening the stream truncates an existing file, so on failure it may hold only part
			// of the array; readChapters reads that up to the break.
			jsonWriter = new JsonWriter(new OutputStreamWriter(
					new FileOutputStream(file), "utf-8"));
			jsonWriter.beginArray();
			for (ChapterItem item : chapterList) {
				jsonWriter.beginObject();
				jsonWriter.name("serialid").value(item.serialId);
				jsonWriter.name("serialname").value(item.serialName);
				jsonWriter.name("cache").value(item.cacheState);
				jsonWriter.endObject();
			}
			jsonWriter.endArray();
		} catch (Exception e) {
			success = false;
		} finally {
			if (jsonWriter != null) {
				try {
					// Close errors are only printed and do not change the returned value.
					jsonWriter.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}
	

}
