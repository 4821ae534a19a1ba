/*
 * Process-wide in-memory store of chapter JSON strings grouped by book; every method is
 * synchronized on the singleton because the HashMap and SparseArray it holds are not thread-safe.
 */
package com.gardevo.kuaikan.data;

import android.util.SparseArray;

import com.gardevo.kuaikan.model.ChapterContent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 没有sdcard时在内存中保存章节内容
 */
public final class MemoryCache {

    private static MemoryCache instance = null;

    public static synchronized MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
        }
        return instance;
    }

    // 书籍id -> (章节id -> 章节json)
    private final HashMap<String, SparseArray<String>> books = new HashMap<String, SparseArray<String>>();

    private MemoryCache() {
    }

    public final synchronized void putChapter(String bookId, int chapterId, String chapter) {
        // The per-book array is created on first use; storing the same chapterId again replaces
        // the earlier string.
        SparseArray<String> chapters = books.get(bookId);
        if (chapters == null) {
            chapters = new SparseArray<String>();
            books.put(bookId, chapters);
        }
        chapters.put(chapterId, chapter);
    }

    /**
     * 没有该章节或内容不是json时返回null
     */
    public final synchronized ChapterContent getChapter(String bookId, int chapterId) {
        SparseArray<String> chapters = books.get(bookId);
        String chapter = chapters != null ? chapters.get(chapterId) : null;
        if (chapter == null) {
            return null;
        }
        try {
            // The stored string is parsed on every call, so each call returns a new
            // ChapterContent; a parse failure is logged and gives null.
            return new ChapterContent(bookId, new JSONObject(chapter));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final synchronized void removeBook(String bookId) {
        books.remove(bookId);
    }
}
