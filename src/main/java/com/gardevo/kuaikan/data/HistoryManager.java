/*
 * Singleton search history table: each word goes through saveCache as both key and data, and
 * getSearchWords reads the data column back newest first.
 */
package com.gardevo.kuaikan.data;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * 搜索记录：每个搜索词保存一条，再次搜索时移到最新
 */
public final class HistoryManager extends SqlTable {

    private static HistoryManager instance = null;

    public static synchronized HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    private HistoryManager() {
        super("search_history_table");
    }

    public final void addSearchWord(String word) {
        saveCache(word, word);
    }

    /**
     * 按搜索时间排列，最近的在前
     */
    public final ArrayList<String> getSearchWords() {
        ArrayList<String> words = new ArrayList<String>();
        // Only data is selected, so column 0 is the word; rows inserted as a then b come back as
        // b, a. With no rows or a null cursor the list is empty, never null.
        Cursor cursor = DatabaseHelper.getInstance().rawQuery(
                "select data from " + getTableName() + " order by _id desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                words.add(cursor.getString(0));
            }
            cursor.close();
        }
        return words;
    }
}
