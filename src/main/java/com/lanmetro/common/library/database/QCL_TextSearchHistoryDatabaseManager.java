/*
 * Keeps a per-server history of search keywords in TextSearchHistoryTable and returns it newest
 * first. insert first tries update, which refreshes add_time for an existing server and keyword
 * pair. Only when no row was updated does it trim the server's oldest rows toward MAX_TABLE_COUNT
 * and add the new row. Deletes and inserts hold the static mDbLock shared by every instance, and
 * write paths close the database after use.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

public class QCL_TextSearchHistoryDatabaseManager extends QCL_SQLiteDatabaseManager {
    /**
     * The lock is static, so all instances in the process serialize on it.
     */
    private static volatile Object mDbLock = new Object();

    /**
     * The database name and version come from getDefaultDatabaseName and getDefaultDatabaseVersion
     * for the given context.
     */
    public QCL_TextSearchHistoryDatabaseManager(Context context) {
        super(context,
                getDefaultDatabaseName(context),
                null,
                getDefaultDatabaseVersion(context));
    }

    public QCL_TextSearchHistoryDatabaseManager(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int dbVersion) {
        super(context,
                dbName,
                factory,
                dbVersion);
    }

    /**
     * onOpen runs the same statement, so the table also appears in an existing database file that
     * lacks it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (mDbLock) {
            String createCommand = "CREATE TABLE if not exists TextSearchHistoryTable (_id INTEGER primary key autoincrement, server_unique_id text not null, keyword text not null, add_time DATETIME not null);";
            db.execSQL(createCommand);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDbLock) {
            String createCommand = "CREATE TABLE if not exists TextSearchHistoryTable (_id INTEGER primary key autoincrement, server_unique_id text not null, keyword text not null, add_time DATETIME not null);";
            db.execSQL(createCommand);
        }
    }

    /**
     * Removes the whole history for one server; on failure it logs the error and closes the
     * helper.
     */
    public void delete(String serverID) {
        synchronized (mDbLock) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                db.delete("TextSearchHistoryTable", "server_unique_id=?", new String[]{serverID});
                db.close();
            } catch (Exception e) {
                DebugLog.log(e);
                close();
            }
        }
    }

    /**
     * Removes a single history row by its _id.
     */
    public void delete(int rowId) {
        synchronized (mDbLock) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                db.delete("TextSearchHistoryTable", "_id=?", new String[]{String.valueOf(rowId)});
                db.close();
            } catch (Exception e) {
                DebugLog.log(e);
                close();
            }
        }
    }

    /**
     * If data already exist, will call update function
     **/
    public void insert(ContentValues values) {
        synchronized (mDbLock) {
            try {
                String serverId = values.get("server_unique_id").toString();
                // Nothing is written unless the values carry a non-empty server_unique_id.
                if (serverId != null && !serverId.isEmpty()) {
                    // A positive update count means the keyword already existed for this server;
                    // its add_time was refreshed and no new row is added.
                    if (update(values, serverId) <= 0) //if not call insert
                    {
                        SQLiteDatabase db = getWritableDatabase();
                        long count = DatabaseUtils.queryNumEntries(db, "TextSearchHistoryTable", "server_unique_id =?", new String[]{serverId});

                        // Trim example: 50 existing rows give count 0, which becomes 1, so one
                        // oldest row goes and the insert leaves 50. With 52 rows, two go, leaving
                        // 51 after the insert. With 49 rows nothing is deleted.
                        count = count - MAX_TABLE_COUNT;

                        //delete top count data where serverID
                        if (count >= 0) {
                            count = (count == 0) ? 1 : count;
                            // count is formatted into the SQL as a number, and only serverId is
                            // bound.
                            String whereClause = String.format("%s in (select %s from %s where %s =? order by %s ASC limit %s)", "_id", "_id", "TextSearchHistoryTable", "server_unique_id", "add_time", count);
                            db.delete("TextSearchHistoryTable", whereClause, new String[]{serverId});
                        }

                        // add_time is declared not null, so it is set here before the plain
                        // insert.
                        values.put("add_time", QCL_HelperUtil.getUTCDateTimeNow());
                        db.insert("TextSearchHistoryTable", null, values);
                        db.close();
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                close();
            }
        }
    }

    /**
     * @return affected row count; 0 means nothing been updated
     */
    public int update(ContentValues values, String serverID) {
        // Matches on server and keyword and puts a new add_time into the caller's values. This
        // method takes no lock itself and is covered only when called from insert.
        int ret = 0;

        try {
            String keyWord = values.get("keyword").toString();
            //update add time
            values.put("add_time", QCL_HelperUtil.getUTCDateTimeNow());

            SQLiteDatabase db = getWritableDatabase();
            String whereClause = String.format("%s =? AND %s =?", "server_unique_id", "keyword");
            String[] whereArgu = new String[]{serverID, keyWord};

            ret = db.update("TextSearchHistoryTable", values, whereClause, whereArgu);
            db.close();
        } catch (Exception e) {
            DebugLog.log(e);
            close();
        }

        return ret;
    }

    /**
     * Returns all servers' history when serverID is null or empty, otherwise one server's, newest
     * first; returns null if the query threw. The cursor and database stay open for the caller.
     */
    public Cursor query(String serverID) {
        Cursor ret = null;
        try {
            SQLiteDatabase db = getReadableDatabase();

            if (serverID == null || serverID.isEmpty()) {
                ret = db.query("TextSearchHistoryTable", null, null, null, null, null, "add_time DESC");
            } else {
                ret = db.query("TextSearchHistoryTable", null, "server_unique_id=?", new String[]{serverID}, null, null, "add_time DESC");
            }
        } catch (Exception e) {
            DebugLog.log(e);
            close();
        }
        return ret;
    }

    /**
     * An instance field, read by insert as the per-server row cap.
     */
    public final int MAX_TABLE_COUNT = 50;
}
