/*
 * Base for the SQLite-backed tables: subclasses supply the SQL strings and the table name, and the
 * shared methods run them through the DatabaseHelper singleton. readCache and saveCache form a
 * keyed cache in which each row carries a time column that DatabaseHelper.cacheExpired judges.
 */
package com.gardevo.kuaikan.data;

import android.database.Cursor;

import com.gardevo.libs.database.TableFactory;

import org.json.JSONObject;

/**
 * 数据库表的基类：建表及增删查的SQL由子类给出，缓存按key读写。
 */
public abstract class BookDataSource {

    public abstract String createTableSql();

    public abstract String getTableName();

    public abstract String deleteSqlByKey(String key);

    protected abstract String deleteSqlById(String id);

    public abstract String insertSql(String key, String data);

    public abstract String selectSqlByKey(String key);

    public abstract String selectSqlById(String id);

    // 创建表（已存在时不重复创建）
    protected void init() {
        DatabaseHelper.getInstance().execSql(createTableSql());
    }

    /**
     * 按id列原样比较key，不做MD5（书架表的id列存的是原始书籍id）
     */
    public boolean containsKey(String key) {
        Cursor cursor = DatabaseHelper.getInstance().rawQuery(
                "select _id from " + getTableName() + " where id=?", new String[]{key});
        if (cursor == null) {
            return false;
        }
        // Any matching row counts, so duplicates of the same id still give true.
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /**
     * 读取key（通常是请求的url）对应的缓存数据；没有或已过期时返回null
     */
    public String readCache(String key) {
        String data = null;
        DatabaseHelper db = DatabaseHelper.getInstance();
        Cursor cursor = db.rawQuery(selectSqlByKey(key));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String time = cursor.getString(cursor.getColumnIndex("time"));
                // Only the first row is read; its time column is parsed as a long for
                // cacheExpired, and data is returned only while that says not expired.
                if (!db.cacheExpired(Long.parseLong(time))) {
                    data = cursor.getString(cursor.getColumnIndex("data"));
                }
            }
            cursor.close();
        }
        return data;
    }

    /**
     * 保存key对应的缓存数据，替换已有的数据
     */
    public boolean saveCache(String key, String data) {
        DatabaseHelper db = DatabaseHelper.getInstance();
        // Deleting first keeps one row per key; the result reports only the insert, whatever the
        // delete returned.
        db.execSql(deleteSqlByKey(key));
        return db.execSql(insertSql(key, data));
    }

    public static JSONObject parseJson(String data) {
        return TableFactory.toJsonObject(data);
    }

    // 当前时间（秒）
    public static int currentTime() {
        // Milliseconds are divided by 1000 and then cut to int, so 12,345 ms gives 12.
        return (int) (System.currentTimeMillis() / 1000);
    }
}
