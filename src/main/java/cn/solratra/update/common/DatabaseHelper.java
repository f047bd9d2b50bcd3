/*
 * Adapts a DbHelper description to SQLiteOpenHelper: the database name, cursor factory and version
 * come from it, and its table map drives both creation and upgrade.
 */
package cn.solratra.update.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;

final class DatabaseHelper extends SQLiteOpenHelper {
	private DbHelper info;

	public DatabaseHelper(Context context, DbHelper info) {
		super(context, info.getName(), info.getCursorFactory(),
				info.getVersion());
		this.info = info;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Runs each stored CREATE statement once; the map is a HashMap with no fixed iteration
		// order, so no statement may depend on another having run first.
		Iterator<String> itr = info.getTables().keySet().iterator();
		String key;
		while (itr.hasNext()) {
			key = itr.next();
			db.execSQL((String) this.info.getTables().get(key));
		}
	}

	@Override
	public final void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Iterator<String> itr = info.getTables().keySet().iterator();
		String key;
		while (itr.hasNext()) {
			key = itr.next();
			// Upgrade drops every registered table and loses its rows, then rebuilds the tables
			// through onCreate; tables not in the map are left untouched.
			db.execSQL("DROP TABLE IF EXISTS " + key);
		}
		onCreate(db);
	}

}
