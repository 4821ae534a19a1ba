/*
 * Base SQLiteOpenHelper whose create, upgrade and downgrade hooks are empty, so subclasses define
 * the schema and migrations. Each public data method is synchronized on the helper instance and
 * opens the database through getWritableDatabase or getReadableDatabase. Each one catches any
 * exception, prints the stack trace and returns a sentinel instead of throwing: false from
 * execSQL, a null Cursor from the query methods, and -1 from update, insert and delete. Callers
 * must therefore check these sentinels. They must also close every Cursor they receive, because
 * the helper never closes one it has returned.
 */
package com.gardevo.libs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardevo.libs.util.LogUtil;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static final int DB_VERSION = 1;// 数据库当前的版本号
	private static final String DATABASE_NAME = "default_database.db"; // 数据库名称
	
	/**
	 * Passes a null CursorFactory, so the platform's default cursors are used. The constructor is
	 * protected, so instances come only from subclasses or this package.
	 */
	protected DatabaseHelper(Context context,String databaseName,int version) {
		super(context, databaseName, null, version);
	}
	
	/**
	 * 空实现，继承该类并实现该方法，创建自己的表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * 升级数据库时调用该方法，由子类实现
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 降级处理，由子类实现
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	@Override
	public synchronized void close() {
		// Closes the writable handle and then the readable one. Any exception from either call is
		// printed and swallowed, so close never throws.
		try {
			getWritableDatabase().close();
			getReadableDatabase().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ================================特意暴露的表操作独立public接口=======================================

	public synchronized boolean execSQL(String sql) {
		// True means the statement ran without any exception. An SQL error or a failure to open
		// the database both give false rather than an exception.
		boolean result = false;
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(sql);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
		LogUtil.i("DB Operate", "rawQuery sql:" + sql
				+ " args:" + selectionArgs);

		// The caller owns the returned Cursor and must close it. Null means the query or the
		// database open failed, not that no rows matched.
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
			cursor = null;
		}

		return cursor;
	}

	public synchronized Cursor query(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		// Only the table name is logged here, not the selection or its arguments.
		LogUtil.i("DB Operate", "query sql:" + table);

		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(table, columns, selection, selectionArgs, groupBy,
					having, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * 查询表数据接口
	 * 
	 * @param table
	 *            查询多个表的联接
	 * @param columns
	 *            返回的列
	 * @param selection
	 *            查询的"列名=?"
	 * @param selectionArgs
	 *            查询的 "列名=列名值"
	 * @param groupBy
	 *            分组 "列名，列名"
	 * @param orderBy
	 *            排序 "DESC:降序 ASC 升序"
	 * @param limit
	 *            LIMIT 子句，如 "10,5"：跳过10条后返回5条
	 */
	public synchronized Cursor query(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		LogUtil.i("DB Operate", "query sql:" + table);

		// Same contract as the seven-argument overload: on failure it returns null, and a non-null
		// cursor must be closed by the caller.
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(table, columns, selection, selectionArgs, groupBy,
					having, orderBy, limit);
		} catch (Exception e) {
			e.printStackTrace();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * 查询数据但返回的数据不含有重复的
	 * 
	 * @param distinct
	 *            设置 true 返回数据中不包含重复数据
	 * @param table
	 *            查询多个表的联接
	 * @param columns
	 *            返回的列
	 * @param selection
	 *            查询的"列名=?"
	 * @param selectionArgs
	 *            查询的 "列名=列名值"
	 * @param groupBy
	 *            分组 "列名，列名"
	 * @param orderBy
	 *            排序 "DESC:降序 ASC 升序"
	 * @param limit
	 *            LIMIT 子句，如 "10,5"：跳过10条后返回5条
	 */
	public synchronized Cursor query(boolean distinct, String table,
			String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		LogUtil.i("DB Operate", "query sql:" + table);

		// Passing distinct=false makes this behave like the eight-argument overload.
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(distinct, table, columns, selection,
					selectionArgs, groupBy, having, orderBy, limit);
		} catch (Exception e) {
			e.printStackTrace();
			cursor = null;
		}

		return cursor;
	}

	public synchronized boolean execSQL(String sql, Object[] bindArgs)
			throws SQLException {
		LogUtil.i("DB Operate", "execSQL sql:" + sql
				+ " args:" + bindArgs);

		// Although SQLException is declared, every exception is caught below, so failure shows up
		// only as a false return.
		boolean result = false;
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(sql, bindArgs);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public synchronized int update(String table, ContentValues values,
			String selection, String[] selectionArgs) {
		LogUtil.i("DB Operate", "update sql:" + table);

		// -1 marks a failure, which keeps it distinct from a successful update that matched 0
		// rows.
		int result = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			result = db.update(table, values, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	public synchronized long insert(String table, String nullColumnHack,
			ContentValues values) {
		LogUtil.i("DB Operate", "insert sql:" + table);

		// SQLiteDatabase.insert returns -1 on its own errors as well, so -1 here covers both
		// reported and thrown failures. Any other value is the new row ID.
		long result = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			result = db.insert(table, nullColumnHack, values);
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	public synchronized int delete(String table, String selection,
			String[] selectionArgs) {
		LogUtil.i("DB Operate", "delete sql:" + table);

		// Like update, -1 means the call failed, while 0 means it ran but no rows matched the
		// selection.
		int result = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			result = db.delete(table, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}
}
