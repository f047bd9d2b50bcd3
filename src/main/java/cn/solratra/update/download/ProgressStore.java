/*
 * Persists per-thread download progress in the SQLite table FileDownLog, one row per download path
 * and thread id holding the bytes downloaded so far. The constructor sets the static DbManager
 * used by every static method, so an instance must be created before any of them is called; before
 * that, dbManager is null. Each method opens the database and closes the manager when done.
 */
package cn.solratra.update.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ProgressStore {
    /**
     * Static and replaced on each construction, so the context of the most recently created
     * ProgressStore is the one used.
     */
    private static cn.solratra.update.common.DbManager dbManager;

    public ProgressStore(Context c) {
        cn.solratra.update.common.DbHelper dbHelper = new cn.solratra.update.common.DbHelper("filedownlog.db");
        dbHelper.addTable("tabel_filedownlog",
                "CREATE TABLE IF NOT EXISTS FileDownLog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");

        dbManager = new cn.solratra.update.common.DbManager(c, dbHelper);
    }

    /**
     * 查询当前的下载进度
     * 
     * @return 返回每个线程已下载数据的总长度
     */
    public static Map loadThreadProgress(String path) {
        // Maps thread id to downloaded length; an unknown path gives an empty map, and if a thread
        // id has several rows, the last one read wins.
        Map data = new HashMap();
        synchronized (dbManager) {
            dbManager.openWritableDatabase();
            Cursor cursor = dbManager.getDatabase().rawQuery(
                    "select threadid, downlength" + " from FileDownLog where downpath=?",
                    new String[] { path });
            while (cursor.moveToNext()) {
                data.put(Integer.valueOf(cursor.getInt(0)), Integer.valueOf(cursor.getInt(1)));
            }
            cursor.close();
            dbManager.close();
            return data;
        }
    }

    /**
     * 加入一个新的下载项，保存每个线程已存储的下载进度
     * 
     * @param path
     *            下载的路径
     * @param map
     *            threadID， downloadLength
     */
    public static void saveThreadProgress(String path, Map map) {
        // Inserts one row per entry without checking for existing rows, so saving the same path
        // twice duplicates them; the transaction commits all inserts together, or none if an
        // exception occurs.
        SQLiteDatabase db = dbManager.openWritableDatabase();
        db.beginTransaction();
        try {
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                dbManager.getDatabase().execSQL(
                        "insert into FileDownLog(downpath, threadid, downlength) values(?,?,?)",
                        new Object[] { path, entry.getKey(), entry.getValue() });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbManager.close();
        }
    }

    /**
     * 根据URL删除指定的记录
     */
    public static void deleteThreadProgress(String path) {
        // Removes every thread's row for the path.
        dbManager.openWritableDatabase().execSQL("delete from FileDownLog where downpath=?",
                new Object[] { path });
        dbManager.close();
    }

    /**
     * 更新已经下载好的数据（某一块）
     */
    public static void updateThreadProgress(String path, Map map) {
        // Changes only existing rows, so an entry whose thread id has no row for this path changes
        // nothing. Example: save("u", {0=0, 1=0}) and then update("u", {0=512}) make
        // loadThreadProgress("u") return {0=512, 1=0}.
        SQLiteDatabase db = dbManager.openWritableDatabase();
        db.beginTransaction();
        try {
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();

                db.execSQL("update FileDownLog set downlength=? where downpath=?"
                        + " and threadid=?", new Object[] { entry.getValue(), path, entry.getKey() });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbManager.close();
        }
    }
}
