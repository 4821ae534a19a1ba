/*
 * Singleton that wipes the user's saved book data by deleting every row from the shelf, bookmark,
 * catalog, cache and search history tables through DatabaseHelper.
 */
package com.gardevo.kuaikan.data;

/**
 * 管理数据库中保存的书籍数据
 */
public final class BookDataManager {

    private static BookDataManager instance = null;

    public static synchronized BookDataManager getInstance() {
        if (instance == null) {
            instance = new BookDataManager();
        }
        return instance;
    }

    private BookDataManager() {
    }

    /**
     * 清除书架、书签、目录、缓存和搜索记录
     */
    public final void clearData() {
        // Only the rows are deleted and the tables stay, so the table objects keep working without
        // building their tables again.
        DatabaseHelper db = DatabaseHelper.getInstance();
        db.execSql("delete from book_shelf_table");
        db.execSql("delete from " + BookmarkTable.BOOKMARK_TABLE_NAME);
        db.execSql("delete from book_catalog_table");
        db.execSql("delete from " + CachedDataSource.getInstance().getTableName());
        db.execSql("delete from " + HistoryManager.getInstance().getTableName());
    }
}
