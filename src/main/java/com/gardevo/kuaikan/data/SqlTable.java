/*
 * Base class for the app's SQLite tables, holding the table name and building the SQL strings that
 * BookDataSource runs. Its default schema is a key-value table: id holds the MD5 of a caller key,
 * data holds text and time holds the insert time in milliseconds. Key-based methods hash the key
 * first, while the id-based ones take an id that is already hashed. Subclasses with their own
 * schema override createTableSql.
 */
package com.gardevo.kuaikan.data;

import com.gardevo.libs.util.Md5Util;

public abstract class SqlTable extends BookDataSource {

    private String tableName = null;

    public SqlTable(String name) {
        // tableName is assigned before init() is called. Subclass constructor bodies have not run
        // yet at that point, so anything init reaches sees only this field.
        super();
        this.tableName = name;
        this.init();
    }

    @Override
    public String createTableSql() {
        // time is char(13) because a current System.currentTimeMillis value written as text has 13
        // digits.
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ")
                .append(this.tableName)
                .append(" (_id INTEGER PRIMARY KEY ASC AUTOINCREMENT," +
                        "id char(64) , data TEXT , time char(13))");
        return sql.toString();
    }

    @Override
    public final String getTableName() {
        return this.tableName;
    }

    @Override
    public final String deleteSqlByKey(String key) {
        // key must be non-null, since getBytes is called on it. The same key always hashes to the
        // same id, so it finds the row that insertSql wrote.
        String id = Md5Util.MD5Encode(key.getBytes());
        return buildDeleteSql(id);
    }

    @Override
    protected final String deleteSqlById(String id) {
        return buildDeleteSql(id);
    }

    private String buildDeleteSql(String id) {
        StringBuffer sql = new StringBuffer();
        sql.append("delete").append(" from ").append(this.tableName)
                .append(" where id='").append(escapeSql(id)).append("'");
        return sql.toString();
    }

    @Override
    public final String insertSql(String key, String data) {
        // The id is not passed through escapeSql, unlike the data. insertSql does not remove an
        // existing row with the same id, so a repeated insert adds a second row.
        String id = Md5Util.MD5Encode(key.getBytes());
        StringBuffer sql = new StringBuffer();
        sql.append("insert into ").append(this.tableName).append("(id,data,time)")
                .append(" values('").append(id).append("','")
                .append(escapeSql(data)).append("','")
                .append(String.valueOf(System.currentTimeMillis()))
                .append("')");
        return sql.toString();
    }

    @Override
    public final String selectSqlByKey(String key) {
        String id = Md5Util.MD5Encode(key.getBytes());
        return buildSelectSql(id);
    }

    @Override
    public final String selectSqlById(String id) {
        return buildSelectSql(id);
    }

    private String buildSelectSql(String id) {
        StringBuffer sql = new StringBuffer();
        sql.append("select * from ").append(this.tableName)
                .append(" where id='").append(escapeSql(id)).append("'");
        return sql.toString();
    }

    // 转义SQL字符串中的单引号
    protected static String escapeSql(String value) {
        // Doubles each single quote so a value cannot end its SQL string literal early; for
        // example O'Neil becomes O''Neil. A null stays null.
        return value == null ? null : value.replace("'", "''");
    }
}
