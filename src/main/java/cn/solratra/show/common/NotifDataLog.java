/*
 * Keeps download records in one SQLite table, NotifDataLog, through a single static DbManager
 * shared by all instances. Notification downloads are keyed by notif_id and app downloads by
 * ad_id, with is_down_over tracking their state. Each static method locks on that manager, opens
 * it, runs its statement and closes it in finally. The constructor must therefore have run at
 * least once before any static call, because synchronizing on a null field throws.
 */
package cn.solratra.show.common;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.solratra.update.common.DbHelper;
import cn.solratra.update.common.DbManager;
import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.ad.AdItem;

import java.util.ArrayList;

/**
 * 通知栏下载记录的数据库保存类
 */
public final class NotifDataLog {

	/**
	 * Set by the first constructor call and reused after that; later constructors build a DbHelper
	 * but do not install it.
	 */
	private static DbManager dbHelper;

	public NotifDataLog(Context context) {
		DbHelper mDBHelper = new DbHelper("NotifDataLog.db");
		mDBHelper.addTable("tabel_notifdatalog",
				"CREATE TABLE IF NOT EXISTS NotifDataLog (id integer primary key autoincrement, "
						+ "ad_id varchar(100), notif_id INTEGER, url_str varchar(200), "
						+ "ad_title varchar(300), " + "group_id varchar(100), group_model INTEGER, is_down_over INTEGER)");
		if (dbHelper == null) {
			dbHelper = new DbManager(context, mDBHelper);
		}
	}

	/**
	 * 添加一条下载记录
	 * @param notifId
	 * @param url
	 */
	public static void insertLog(int notifId, String url) {
		// Notification rows store only notif_id and url, with group_model and is_down_over both 0.
		// Exceptions are ignored, so the caller cannot tell whether the row was written.
		synchronized (dbHelper) {
			try {
				SQLiteDatabase mSQLiteDatabase = dbHelper.openWritableDatabase();
				mSQLiteDatabase.beginTransaction();
				SQLiteDatabase mSQLiteDatabaseW = dbHelper.getDatabase();
				mSQLiteDatabaseW.execSQL("insert into NotifDataLog" +
						"(notif_id, url_str, group_model, is_down_over) " +
						"values(?,?,?,?)",
						new Object[] { notifId, url, 0, 0 });
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			} catch (Exception e) {
				// Ignore
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * 添加一条应用下载的记录
	 * @param group
	 * @param ad
	 */
	public static void insertAd(AdGroup group, AdItem ad) {
		// App rows take the ad id, target as url_str, title, group id and group model from the
		// arguments, and start with is_down_over 0.
		synchronized (dbHelper) {
			try {
				SQLiteDatabase mSQLiteDatabase = dbHelper.openWritableDatabase();
				mSQLiteDatabase.beginTransaction();
				SQLiteDatabase mSQLiteDatabaseW = dbHelper.getDatabase();
				mSQLiteDatabaseW.execSQL(
						"insert into NotifDataLog" +
					"(ad_id, url_str, ad_title, group_id, group_model, is_down_over) values(?,?,?,?,?,?)",
					new Object[] { ad.getAdId(), ad.getTarget(), ad.getTitle(), group.getGroupId(),
							group.getModel(), 0 });
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			} catch (Exception e) {
				// Ignore
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * 更新下载完成状态
	 * @param id notifId或adId
	 * @param isDownOver 是否完成
	 * @param isNotif 是否为通知栏下载，是则按notif_id更新记录，否则按ad_id更新
	 */
	public static void updateDownOver(String id, int isDownOver, boolean isNotif) {
		// id is bound as text. Because of SQLite column affinity, a numeric string still matches
		// the INTEGER notif_id column when isNotif is true.
		synchronized (dbHelper) {
			try {
				SQLiteDatabase mSQLiteDatabase = dbHelper.openWritableDatabase();
				mSQLiteDatabase.beginTransaction();
				if (isNotif) {
					mSQLiteDatabase.execSQL("update NotifDataLog set is_down_over=? where notif_id=?", new Object[] { isDownOver, id });
				} else {
					mSQLiteDatabase.execSQL("update NotifDataLog set is_down_over=? where ad_id=?", new Object[] { isDownOver, id });
				}
				mSQLiteDatabase.setTransactionSuccessful();
				mSQLiteDatabase.endTransaction();
			} catch (Exception e) {
				// Ignore
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * 删除指定记录
	 * @param id notif_id或ad_id
	 * @param isNotif 是否为通知栏下载，是则根据notif_id删除记录，否则根据ad_id删除
	 */
	public static void deleteLog(String id, boolean isNotif) {
		// Deletes without a transaction; SQL errors are printed and the close still runs.
		synchronized (dbHelper) {
			try {
				SQLiteDatabase mSQLiteDatabase = dbHelper.openWritableDatabase();
				if (isNotif) {
					mSQLiteDatabase.execSQL("delete from NotifDataLog where notif_id=?", new Object[] { id });
				} else {
					mSQLiteDatabase.execSQL("delete from NotifDataLog where ad_id=?", new Object[] { id });
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * 查询指定URL是否存在未完成的下载记录
	 * @param url
	 * @return
	 */
	public static boolean hasPendingUrl(String url) {
		// Returns true when at least one row for the url still has is_down_over 0, and false if
		// the query fails. A null url is bound as the text null because of url + "".
		synchronized (dbHelper) {
			int count = 0;
			try {
				SQLiteDatabase mSQLiteDatabase = dbHelper.openWritableDatabase();
				Cursor cursor = dbHelper.getDatabase().rawQuery(
						"select ad_id, notif_id from NotifDataLog where url_str=? and is_down_over=?",
						new String[] {url + "", "0"});
				count = cursor.getCount();
				cursor.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}

			return count > 0;
		}
	}

	/**
	 * 查询所有下载完成状态为isDownOver的记录
	 * @param isDownOver
	 * @return
	 */
	public ArrayList queryByDownOver(int isDownOver) {
		// Returns null if the query throws before the list is created, an empty list when nothing
		// matches, and otherwise one DownloadTask per row in cursor order. Columns are read by
		// position, so the select list order must stay as written.
		ArrayList templist = null;
		synchronized (dbHelper) {
			try {
				SQLiteDatabase mSQLiteDatabase = dbHelper.openWritableDatabase();
				Cursor cursor = dbHelper.getDatabase().rawQuery(
						"select ad_id, notif_id, url_str, ad_title, group_id, group_model from NotifDataLog where is_down_over=?",
						new String[] { isDownOver + "" });
				templist = new ArrayList();
				while (cursor.moveToNext()) {
					templist.add(new DownloadTask(this, cursor.getString(0), cursor.getInt(1),
							cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor
									.getInt(5)));
				}
				cursor.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
		return templist;
	}

}
