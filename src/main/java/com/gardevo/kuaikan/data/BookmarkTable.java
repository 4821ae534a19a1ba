/*
 * Stores reading bookmarks in bookmark_table, one row per bookmark, with the book id, chapter,
 * page, offset and time added. Rows are inserted through ContentValues and read back newest first
 * for a book. findBookmarkId looks up a row's _id from a bookmark's position fields, and
 * deleteBookmark removes a row by that _id. Query and delete failures are printed and turned into
 * default results instead of being thrown.
 */
package com.gardevo.kuaikan.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.gardevo.kuaikan.model.Bookmark;

import java.util.ArrayList;
import java.util.List;

public final class BookmarkTable extends SqlTable {
    public static final String BOOKMARK_TABLE_NAME = "bookmark_table";

    private static BookmarkTable instance = null;

    public static BookmarkTable getInstance() {
        if (instance == null) {
            instance = new BookmarkTable();
        }
        return instance;
    }

    private BookmarkTable() {
        super(BOOKMARK_TABLE_NAME);
    }

    @Override
    public final String createTableSql() {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(BOOKMARK_TABLE_NAME);
        // The _id column is the bookmark's own key and is what deleteBookmark matches on. id holds
        // the book id and is not unique, since a book can have many bookmarks.
        sb.append(" (_id INTEGER PRIMARY KEY ASC AUTOINCREMENT, id char(64), ");
        sb.append("chapter_id INTEGER, chapter_name TEXT, read_page_no INTEGER, ");
        sb.append("read_offset INTEGER, time long)");
        return sb.toString();
    }

    // 插入书签
    public final synchronized long insertBookmark(Bookmark b) {
        // Returns -1 for a null bookmark, otherwise whatever DatabaseHelper.insert returns.
        if (b == null) {
            return -1;
        }

        b.printDebugInfo();

        ContentValues cv = new ContentValues();
        cv.put("id", b.bookId);
        cv.put("chapter_id", b.chapterId);
        cv.put("chapter_name", b.chapterName);
        cv.put("read_page_no", b.readPageNo);
        cv.put("read_offset", b.readOffset);
        cv.put("time", b.addTime);

        return DatabaseHelper.getInstance().insert(BOOKMARK_TABLE_NAME, cv);
    }

    // 查询书签table的id
    public final synchronized int findBookmarkId(Bookmark b) {
        // Matches on book id, chapter id, chapter name, page number and offset, but not on time,
        // so two bookmarks at the same spot share a match. Returns the first match's _id, or -1
        // when there is no bookmark, no match or an exception.
        int id = -1;
        if (b == null) {
            return id;
        }

        Cursor cursor = null;

        String[] columns = {
                "_id"
        };

        StringBuffer selection = new StringBuffer("");

        selection.append("id = '").append(escapeSql(b.bookId)).append("' and ");
        selection.append("chapter_id = ").append(b.chapterId).append(" and ");
        selection.append("chapter_name = '").append(escapeSql(b.chapterName)).append("' and ");
        selection.append("read_page_no = ").append(b.readPageNo).append(" and ");
        selection.append("read_offset = ").append(b.readOffset);


        try {
            cursor = DatabaseHelper.getInstance().query(BOOKMARK_TABLE_NAME, columns, selection.toString());

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                id = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    // 查询bookId对应的书签
    public static List<Bookmark> findBookmarks(String bookId) {
        // Returns null for a null or empty bookId. Otherwise it returns a list, which is empty
        // when nothing matches or the query throws.
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }

        List<Bookmark> bookmarks = new ArrayList<Bookmark>();

        String sql = "select * from " + BOOKMARK_TABLE_NAME + " where id = '"
                + escapeSql(bookId) + "'" + " order by time desc";
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();

        Cursor cursor = null;
        try {
            cursor = databaseHelper.rawQuery(sql);

            if (cursor != null && cursor.getCount() > 0) {
                Bookmark tmpBookmark = null;

                cursor.moveToFirst();

                do {
                    tmpBookmark = new Bookmark();

                    // bookmarkId is filled from _id so that the returned bookmarks can be passed
                    // straight to deleteBookmark.
                    tmpBookmark.bookmarkId = cursor.getInt(cursor.getColumnIndex("_id"));
                    tmpBookmark.bookId = cursor.getString(cursor.getColumnIndex("id"));
                    tmpBookmark.chapterId = cursor.getInt(cursor.getColumnIndex("chapter_id"));
                    tmpBookmark.chapterName = cursor.getString(cursor.getColumnIndex("chapter_name"));
                    tmpBookmark.readPageNo = cursor.getInt(cursor.getColumnIndex("read_page_no"));
                    tmpBookmark.readOffset = cursor.getInt(cursor.getColumnIndex("read_offset"));
                    tmpBookmark.addTime = cursor.getLong(cursor.getColumnIndex("time"));

                    tmpBookmark.printDebugInfo();

                    bookmarks.add(tmpBookmark);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bookmarks;
    }

    // 删除书签
    public static boolean deleteBookmark(Bookmark b) {
        // Matches only on bookmarkId, so the bookmark must come from findBookmarks or carry a
        // known _id. Returns false for null or when execSql throws.
        boolean result = false;
        if (b == null) {
            return result;
        }

        try {
            String sql = "delete from " + BOOKMARK_TABLE_NAME
                    + " where _id = " + b.bookmarkId;
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
            result = databaseHelper.execSql(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
