/*
 * Keeps the user's bookshelf in the book_shelf_table SQLite table, one row per book matched by the
 * id column, with the whole book as JSON in book_detail and the often-changed fields (read status,
 * read time, cache progress, fatten counters) in their own columns. Whole rows are written by
 * buildInsertSql, and single fields by ContentValues updates matched with id=?. Reads rebuild
 * CachedBook objects through readBookFromCursor. The two static methods rebuild the table in place
 * on a raw SQLiteDatabase: read the old rows, drop and recreate the table, then reinsert. Instance
 * methods synchronize on the singleton, so its writes do not interleave.
 */
package com.gardevo.kuaikan.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardevo.kuaikan.model.BookDetail;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.model.ReadStatus;
import com.gardevo.libs.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public final class BookShelfTable extends SqlTable {

    /**
     * Lazily created singleton; getInstance does no locking, so the first call creates it.
     */
    private static BookShelfTable instance = null;

    public static BookShelfTable getInstance() {
        if (instance == null) {
            instance = new BookShelfTable();
        }
        return instance;
    }

    private BookShelfTable() {
        // The name is handed to SqlTable, which stores it before calling init().
        super("book_shelf_table");
    }

    // 创建表sql
    private static String buildCreateSql() {
        // Static so that the upgrade and rebuild paths can recreate the table without an instance.
        // The id column is not unique in the schema; saveBook keeps one row per book by deleting
        // before inserting. The three fatten columns are nullable, which readBookFromCursor checks
        // for.
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS book_shelf_table")
                .append(" (_id INTEGER PRIMARY KEY ASC AUTOINCREMENT,")
                .append("id char(10) , ")
                .append("book_name char(64) , ")
                .append("read_status char(255), ")
                .append("book_detail TEXT, ")
                .append("last_update_chapter_count int, ")
                .append("cache_type int, ")
                .append("last_cache_chapter_id int, ")
                .append("read_time int, ")
                .append("is_fattening_area int, ")
                .append("fatten_start_chapter_id int, ")
                .append("fatten_chapter_count int )");
        return sql.toString();
    }

    @Override
    public final String createTableSql() {
        return buildCreateSql();
    }

    /**
     * 升级到版本2
     *
     * @param db
     */
    public static void upgradeToVersion2(SQLiteDatabase db) {
        // A null database makes the upgrade a no-op.
        if (db != null) {
            LogUtil.d("BookShelfTable -> onUpgradeToVersion2.");

            ArrayList<CachedBook> oldBooks = null;

            String sql = "select * from book_shelf_table order by _id asc";

            Cursor cursor = db.rawQuery(sql, null);
            // Every row is read into memory before the table is dropped, because the drop would
            // otherwise lose them. Rows whose book_detail does not parse come back null and are
            // left out.
            if (cursor != null && cursor.getCount() > 0) {
                oldBooks = new ArrayList<CachedBook>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    CachedBook book = readBookFromCursor(cursor);
                    if (book != null) {
                        oldBooks.add(book);
                    }
                } while (cursor.moveToNext());

                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }

            // The table is only dropped and recreated when at least one book was read back; with
            // no rows, or none that parse, the old table stays as it is. These steps run without a
            // transaction of their own.
            if (oldBooks != null && oldBooks.size() > 0) {
                // 删除表
                sql = "DROP TABLE IF EXISTS book_shelf_table";
                db.execSQL(sql);

                // 创建表
                db.execSQL(buildCreateSql());

                // 插入数据
                int count = oldBooks.size();
                LogUtil.d("BookShelfTable -> onUpgradeToVersion2 counts : " + count);
                for (int i = 0; i < count; i++) {
                    // buildInsertSql stamps read_time with currentTime(), so every reinserted book
                    // gets the same fresh read time and the original order by read time is lost.
                    db.execSQL(buildInsertSql(oldBooks.get(i)));
                }
            }
        }
    }

    public static void rebuildTable(SQLiteDatabase db) {
        // The read, drop, create and reinsert run in one transaction. An exception is only
        // printed, and setTransactionSuccessful is skipped, so endTransaction rolls the whole
        // rebuild back.
        db.beginTransaction();
        try {
            String sql = "select * from book_shelf_table order by _id asc";
            LogUtil.d(sql);
            // Unlike upgradeToVersion2, this reads each row's data column as a JSON string and not
            // the book_detail column. It returns null when the table is empty.
            ArrayList<String> oldBooks = queryStrings(db, sql);

            sql = "DROP TABLE IF EXISTS book_shelf_table";
            LogUtil.d(sql);
            db.execSQL(sql);

            sql = buildCreateSql();
            LogUtil.d(sql);
            db.execSQL(sql);

            // The table is recreated even when there were no old rows, leaving it empty. Strings
            // that do not parse as JSON are skipped.
            if (oldBooks != null && oldBooks.size() > 0) {
                JSONObject json = null;
                for (int i = 0; i < oldBooks.size(); i++) {
                    json = parseJson(oldBooks.get(i));
                    if (json != null) {
                        CachedBook book = new CachedBook().parseFromJson(json);
                        sql = buildInsertSql(book);
                        LogUtil.d(sql);
                        db.execSQL(sql);
                    }
                }
            }

            db.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Expects rawQuery to return a non-null cursor. It returns null, not an empty list, when there
     * are no rows, and closes the cursor on both paths.
     */
    private static synchronized ArrayList<String> queryStrings(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }

        int columnDataIndex = cursor.getColumnIndex("data");

        ArrayList<String> list = new ArrayList<String>(cursor.getCount());
        cursor.moveToFirst();
        do {
            list.add(cursor.getString(columnDataIndex));
        } while (cursor.moveToNext());
        cursor.close();

        return list;
    }

    // 删除单条sql
    public final synchronized boolean deleteBook(final String id) {
        // Deletes by the raw id column, not by the MD5-hashed id that SqlTable's key methods use.
        // Any duplicate rows for the book go with it.
        String sql = "delete from book_shelf_table where id='" + escapeSql(id) + "'";
        return DatabaseHelper.getInstance().execSql(sql);
    }

    // 插入单条sql
    private static String buildInsertSql(CachedBook book) {
        // Text values are quoted and have their quotes doubled by escapeSql; the int fields are
        // appended unquoted. book.readStatus must be non-null, because its toString is called.
        StringBuffer sql = new StringBuffer();
        sql.append("insert into ").append("book_shelf_table(")
                .append("id,")
                .append("book_name,")
                .append("read_status,")
                .append("book_detail,")
                .append("last_update_chapter_count,")
                .append("cache_type,")
                .append("last_cache_chapter_id,")
                .append("read_time,")
                .append("is_fattening_area,")
                .append("fatten_start_chapter_id,")
                .append("fatten_chapter_count)")
                .append(" values('")
                .append(escapeSql(book.resourceId)).append("','")
                .append(escapeSql(book.resourceName)).append("','")
                .append(escapeSql(book.readStatus.toString())).append("','")
                .append(escapeSql(book.toJsonString())).append("',")
                .append(book.lastSerialNum).append(",")
                .append(book.cacheType).append(",")
                .append(book.cacheLastChapterId).append(",")
                .append(currentTime()).append(",")
                .append(book.fatteningFlag).append(",")
                .append(book.fattenStartChapterId).append(",")
                .append(book.fattenChapterCount)
                .append(")");
        return sql.toString();
    }

    /**
     * 插入一本新书
     *
     * @param book
     * @return
     */
    public final synchronized boolean saveBook(CachedBook book) {
        // If the superclass reports the id as present, the old row is deleted and a new one
        // inserted. A re-save therefore also gets a new _id and a fresh read_time.
        if (book == null) {
            return false;
        }

        if (super.containsKey(book.resourceId)) { // 书籍存在
            deleteBook(book.resourceId);
        }

        // 执行插入动作
        return DatabaseHelper.getInstance().execSql(buildInsertSql(book));
    }

    /**
     * 保存一本新书
     *
     * @param book
     * @return
     */
    public final synchronized boolean insertIfAbsent(CachedBook book) {
        // Returns false both for null and for a book already on the shelf, so callers cannot tell
        // the two cases apart.
        if (book == null || super.containsKey(book.resourceId)) {
            return false;
        }

        return DatabaseHelper.getInstance().execSql(buildInsertSql(book));
    }

    /**
     * 更新书籍的数据
     *
     * @param book
     * @return
     */
    public final synchronized int updateBookDetail(CachedBook book) {
        // Returns -1 for a null book, otherwise whatever DatabaseHelper.update returns. Only the
        // JSON column changes; the separate columns keep their values.
        if (book == null) {
            return -1;
        }

        ContentValues cv = new ContentValues();

        cv.put("book_detail", book.toJsonString());

        String whereClause = "id=?";
        String[] whereArgs = new String[]{
                book.resourceId
        };

        return DatabaseHelper.getInstance().update("book_shelf_table", cv, whereClause, whereArgs);
    }

    /**
     * 更新书籍的fatten章节数
     *
     * @param book
     * @return
     */
    public final synchronized int updateFattenCount(CachedBook book) {
        // Writes fatten_chapter_count together with the JSON, so the column and the copy inside
        // book_detail stay in step.
        if (book == null) {
            return -1;
        }

        ContentValues cv = new ContentValues();

        cv.put("book_detail", book.toJsonString());
        cv.put("fatten_chapter_count", book.fattenChapterCount);

        String whereClause = "id=?";
        String[] whereArgs = new String[]{
                book.resourceId
        };

        return DatabaseHelper.getInstance().update("book_shelf_table", cv, whereClause, whereArgs);
    }

    /**
     * 更新书籍详情
     *
     * @param bookDetail
     * @return
     */
    public final synchronized int updateBookDetailInfo(BookDetail bookDetail) {
        // Same update as updateBookDetail, but it takes a BookDetail, whose JSON replaces the
        // whole book_detail column.
        if (bookDetail == null) {
            return -1;
        }

        ContentValues cv = new ContentValues();
        cv.put("book_detail", bookDetail.toJsonString());

        String whereClause = "id=?";
        String[] whereArgs = new String[]{
                bookDetail.resourceId
        };

        LogUtil.d("BookShelfTable -> updateBookDetail bookDetail : " + bookDetail.toJsonString());
        int result = DatabaseHelper.getInstance().update("book_shelf_table", cv, whereClause, whereArgs);
        LogUtil.d("BookShelfTable -> updateBookDetail result : " + result);
        return result;
    }

    public final int updateReadStatus(String bookId,
                                      ReadStatus rStatus) {
        // Not synchronized itself; the lock is taken in updateReadStatusAndTime. The read time is
        // always the current time.
        return updateReadStatusAndTime(bookId, rStatus, currentTime());
    }

    private synchronized int updateReadStatusAndTime(String bookId,
                                                     ReadStatus rStatus, int readTime) {
        int result = 0;
        // A null status updates nothing and returns 0, so read_time is not touched either.
        if (rStatus != null) {
            ContentValues cv = new ContentValues();
            cv.put("read_status", rStatus.toString());
            cv.put("read_time", readTime);

            String whereClause = "id=?";
            String[] whereArgs = new String[]{
                    bookId
            };

            result = DatabaseHelper.getInstance().update("book_shelf_table", cv, whereClause, whereArgs);
        }

        return result;
    }

    /**
     * 更新书籍的章节数
     *
     * @param bookId
     * @param lastChapterCount
     * @return
     */
    public final synchronized int updateChapterCount(String bookId,
                                                     int lastChapterCount) {
        // Needs no null check because it takes no object; an unknown bookId simply matches no
        // rows.
        ContentValues cv = new ContentValues();
        cv.put("last_update_chapter_count", lastChapterCount);

        String whereClause = "id=?";
        String[] whereArgs = new String[]{
                bookId
        };

        return DatabaseHelper.getInstance().update("book_shelf_table", cv, whereClause, whereArgs);
    }

    /**
     * 更新章节的缓存信息
     *
     * @param bookId     书籍ID
     * @param chapterId  当前章节ID
     * @param cacheState 缓存状态
     * @return 更新结果
     */
    public final synchronized int updateCacheChapter(String bookId, int chapterId, int cacheState) {
        ContentValues cv = new ContentValues();
        cv.put("last_cache_chapter_id", chapterId);
        // Any other state leaves cache_type as it was. For example, cacheState 2 with chapterId 57
        // writes only last_cache_chapter_id = 57, while cacheState 4 writes both columns.
        if (cacheState == 4) { // 仅当缓存状态为4时才更新缓存状态
            cv.put("cache_type", cacheState);
        }

        String whereClause = "id=?";
        String[] whereArgs = new String[]{
                bookId
        };

        return DatabaseHelper.getInstance().update("book_shelf_table", cv, whereClause, whereArgs);
    }

    /**
     * 取出所有书籍
     *
     * @return
     */
    public final synchronized ArrayList<CachedBook> getAllBooks() {
        // Returns null, not an empty list, when the shelf is empty. The books are ordered with the
        // most recently read first.
        return queryBooksByReadTime();
    }

    // 从书架上查询书籍
    private synchronized ArrayList<CachedBook> queryBooksByReadTime() {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from book_shelf_table").append(" order by ")
                .append("read_time")
                .append(" desc");
        return queryBooks(sb.toString());
    }

    private synchronized ArrayList<CachedBook> queryBooks(final String sql) {
        Cursor cursor = DatabaseHelper.getInstance().rawQuery(sql);
        // Returns null for a missing cursor or no rows. Rows whose JSON does not parse are
        // skipped, so the list can be shorter than the row count.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        ArrayList<CachedBook> results = new ArrayList<CachedBook>(cursor.getCount());
        cursor.moveToFirst();
        do {
            CachedBook book = readBookFromCursor(cursor);
            if (book != null) {
                results.add(book);
            }
        } while (cursor.moveToNext());

        cursor.close();

        return results;
    }

    private static CachedBook readBookFromCursor(Cursor cursor) {
        // Returns null when book_detail is not valid JSON; the other columns are read only when it
        // is. If read_status does not parse, readStatus keeps whatever fillBaseFromJson or the
        // CachedBook constructor left there. The plain int columns read back as 0 when NULL. The
        // three fatten columns are checked with isNull, so a NULL keeps the CachedBook default.
        JSONObject bookDetailJson = parseJson(cursor.getString(cursor.getColumnIndex("book_detail")));
        CachedBook book = null;

        if (bookDetailJson != null) {
            book = new CachedBook();

            // 添加书籍的基本信息
            book.fillBaseFromJson(bookDetailJson);

            // 添加阅读状态
            JSONObject readStatusJson = parseJson(cursor.getString(cursor.getColumnIndex("read_status")));
            if (readStatusJson != null) {
                book.readStatus = new ReadStatus(readStatusJson);
            }

            // 添加最后阅读时间
            book.lastReadTime = cursor.getInt(cursor.getColumnIndex("read_time"));

            // 添加最新章节数
            book.lastSerialNum = cursor.getInt(cursor.getColumnIndex("last_update_chapter_count"));

            // 添加章节缓存状态
            book.cacheType = cursor.getInt(cursor.getColumnIndex("cache_type"));

            // 添加最后缓存的章节ID
            book.cacheLastChapterId = cursor.getInt(cursor.getColumnIndex("last_cache_chapter_id"));

            // 添加is_fattening_area标记
            if (!cursor.isNull(cursor.getColumnIndex("is_fattening_area"))) {
                book.fatteningFlag = cursor.getInt(cursor.getColumnIndex("is_fattening_area"));
            }

            // 添加fatten起始章节ID
            if (!cursor.isNull(cursor.getColumnIndex("fatten_start_chapter_id"))) {
                book.fattenStartChapterId = cursor.getInt(cursor.getColumnIndex("fatten_start_chapter_id"));
            }

            // 添加fatten章节数量
            if (!cursor.isNull(cursor.getColumnIndex("fatten_chapter_count"))) {
                book.fattenChapterCount = cursor.getInt(cursor.getColumnIndex("fatten_chapter_count"));
            }
        }

        return book;
    }
}
