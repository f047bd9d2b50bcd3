/*
 * Keeps a NotifDataLog SQLite table of download notifications. The constructor lazily creates one
 * shared DbManager. The static methods insert, mark or delete rows by notification id, and each
 * one opens the writable database and closes it again while holding a lock on that manager.
 */
package cn.solratra.update.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class UpdateDataLogger {
	private static DbManager dbManager;

	public UpdateDataLogger(Context context) {
		DbHelper dbHelper = new DbHelper("UpdateDataLog.db");
		dbHelper.addTable("tabel_notifdatalog",
				"CREATE TABLE IF NOT EXISTS NotifDataLog (id integer primary key autoincrement, ad_id varchar(100), notif_id INTEGER, url_str varchar(200), ad_title varchar(300), group_id varchar(100), group_model INTEGER, is_down_over INTEGER)");
		synchronized (UpdateDataLogger.class) { // the download thread creates one at the same time
			if (dbManager == null)
				dbManager = new DbManager(context, dbHelper);
		}
	}

	public static void insertLog(int notifId, String url) {
		// The static methods lock on dbManager, so an instance must be constructed first; callers
		// create one just before calling them.
		synchronized (dbManager) {
			SQLiteDatabase db = dbManager.openWritableDatabase();
			db.beginTransaction();
			try {
				// New rows start with group_model and is_down_over at 0; markDownloaded later sets
				// is_down_over to 1.
				dbManager.getDatabase()
						.execSQL(
								"insert into NotifDataLog(notif_id, url_str, group_model, is_down_over) values(?,?,?,?)",
								new Object[] { Integer.valueOf(notifId), url,
										Integer.valueOf(0),
										Integer.valueOf(0) });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				System.out.println(dbManager
						+ " updateNotifDatanamager");
				System.out.println(dbManager.getDatabase()
						+ " updateNotifDatanamager");
			} finally {
				db.endTransaction();
				dbManager.close();
			}
		}
	}

	public static void markDownloaded(String notifId) {
		synchronized (dbManager) {
			SQLiteDatabase db = dbManager.openWritableDatabase();
			db.beginTransaction();
			try {
				// notif_id is an INTEGER column, so SQLite's type affinity converts the numeric
				// string argument before comparing.
				db.execSQL("update NotifDataLog set is_down_over=1 where notif_id=?",
						new Object[] { notifId });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				dbManager.close();
			}
		}
	}

	public static void deleteLog(String notifId) {
		synchronized (dbManager) {
			dbManager.openWritableDatabase().execSQL(
					"delete from NotifDataLog where notif_id=?",
					new Object[] { notifId });
			dbManager.close();
		}
	}
}
