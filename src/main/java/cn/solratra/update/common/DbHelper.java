/*
 * Holds the description of one database: a non-blank name, a version fixed at 1, no cursor
 * factory, and a map from table name to its CREATE statement, which DatabaseHelper reads when the
 * database is created or upgraded.
 */
package cn.solratra.update.common;

import android.database.sqlite.SQLiteDatabase;

import cn.solratra.update.download.StringUtil;

import java.util.HashMap;

public final class DbHelper {
	private String name = "";// 数据库名称
	private int version = 1;// 版本号
	/**
	 * Keys are table names and values their CREATE SQL; adding the same name again replaces the
	 * earlier statement.
	 */
	private HashMap tables = new HashMap();// 表名列表
	private SQLiteDatabase.CursorFactory cursorFactory;// 查询结果集的产生器

	public DbHelper(String name) {
		// Rejects any name that StringUtil.isBlank reports as blank before it can reach
		// SQLiteOpenHelper.
		if (StringUtil.isBlank(name)) { throw new IllegalArgumentException(); }
		this.name = name;
		cursorFactory = null;
		version = 1;
	}

	/**
	 * 数据库名
	 * 
	 * @return String
	 */
	public final String getName() {
		return name;
	}

	/**
	 * 添加表
	 * 
	 * @param tableName
	 *            表名
	 * @param createSQL
	 *            创建表的SQL语句
	 */
	public final void addTable(String tableName, String createSQL) {
		if (StringUtil.isBlank(tableName) || StringUtil.isBlank(createSQL)) { throw new IllegalArgumentException(); }
		tables.put(tableName, createSQL);
	}

	public final int getVersion() {
		return version;
	}

	/**
	 * 获取表列表
	 * 
	 * @return HashMap
	 */
	public final HashMap getTables() {
		// Returns the live map rather than a copy, so changes a caller makes alter the tables the
		// helper will create.
		return tables;
	}

	/**
	 * 获取游标工厂
	 * 
	 * @return CursorFactory
	 */
	public final SQLiteDatabase.CursorFactory getCursorFactory() {
		return this.cursorFactory;
	}
}
