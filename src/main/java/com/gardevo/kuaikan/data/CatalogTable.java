/*
 * Defines the schema of book_catalog_table, which holds each book's catalog with a page number and
 * highest chapter id. dropTable removes that table from a raw database.
 */
package com.gardevo.kuaikan.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * 书籍目录数据库表
 */
public final class CatalogTable extends SqlTable {
    private static CatalogTable instance = null;

    protected CatalogTable() {
        // The table name given to SqlTable is null, so getTableName and the inherited key-based
        // SQL do not name this table; only createTableSql and dropTable do.
        super(null);
    }

    @Override
    public final String createTableSql() {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS book_catalog_table")
                .append(" (_id INTEGER PRIMARY KEY ASC AUTOINCREMENT,")
                .append("id char(10) , ")
                .append("page_no int , ")
                .append("max_chapter_id int,")
                .append("catalog TEXT )");
        return sql.toString();
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS book_catalog_table");
    }
}
