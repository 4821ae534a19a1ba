/*
 * Singleton database holder built on TableFactory: init creates it once with the application
 * context and then touches each table object so it builds its table, getInstance calls init
 * lazily, and onUpgrade migrates version 1 data.
 */
package com.gardevo.kuaikan.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardevo.kuaikan.util2.AppContextHolder;
import com.gardevo.libs.database.TableFactory;

/**
 * 应用的数据库（单例）：书架、书签、目录、缓存和搜索记录各表
 */
public final class DatabaseHelper extends TableFactory {
    private static final String DATABASE_NAME = "kuaikan.db";
    private static final int DATABASE_VERSION = 2;

    private static DatabaseHelper instance = null;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    /**
     * 初始化单例并建表，已存在时不重复创建
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            // instance is set before the table objects are touched, so any
            // DatabaseHelper.getInstance() call they make returns it instead of running init
            // again; the lock is reentrant for the same thread.
            instance = new DatabaseHelper(context.getApplicationContext());
            // 各表在创建时建表
            BookShelfTable.getInstance();
            BookmarkTable.getInstance();
            new CatalogTable();
            CachedDataSource.getInstance();
            HistoryManager.getInstance();
        }
    }

    /**
     * 未初始化时用应用上下文初始化
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            init(AppContextHolder.getAppContext());
        }
        return instance;
    }

    /**
     * 版本1的书架表转为现在的列结构，目录改存文件后删除目录表
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version 1 database needs work: the shelf table is rebuilt and converted, then the
        // catalog table is dropped; for oldVersion 2 or above nothing runs.
        if (oldVersion < 2) {
            BookShelfTable.rebuildTable(db);
            BookShelfTable.upgradeToVersion2(db);
            CatalogTable.dropTable(db);
        }
    }

    public boolean execSql(String sql) {
        return execSQL(sql);
    }

    public Cursor rawQuery(String sql) {
        return rawQuery(sql, null);
    }

    public Cursor query(String table, String[] columns, String selection) {
        return query(table, columns, selection, null, null, null, null);
    }

    public long insert(String table, ContentValues values) {
        return insert(table, null, values);
    }
}
