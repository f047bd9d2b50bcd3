/*
 * Wraps a DatabaseHelper and keeps the last database it opened, so openWritableDatabase must run
 * before getDatabase returns anything but null and before close has anything to close.
 */
package cn.solratra.update.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库管理器
 */
public final class DbManager {
	private DatabaseHelper helper;
	protected SQLiteDatabase database;

	public DbManager(Context c, DbHelper dbHelper) {
		// At least one registered table is required, so onCreate always has a statement to run.
		if (c == null || dbHelper == null || dbHelper.getTables().size() == 0) { throw new IllegalArgumentException(
				"context : " + c + "  dbinfo" + dbHelper + "  tablesize: "
						+ dbHelper.getTables().size()); }
		helper = new DatabaseHelper(c, dbHelper);
	}

	/**
	 * 关闭
	 */
	public final void close() {
		if (database != null) {
			database.close();
		}
	}

	/**
	 * 获取读写对象
	 * 
	 * @return SQLiteDatabase
	 */
	public final SQLiteDatabase openWritableDatabase() {
		// 创建或打开一个可读写数据库
		database = helper.getWritableDatabase();
		return database;
	}

	public final SQLiteDatabase getDatabase() {
		return database;
	}
}
