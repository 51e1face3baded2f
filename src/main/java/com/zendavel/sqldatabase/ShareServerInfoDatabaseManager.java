/*
 * Opens the database file share_server_info_db at version 1 inside the folder ServerInfoHelper
 * gives for the context, and runs reads and writes on the shareServerInfo table, keyed by group
 * UID. The table is created on first open, and dropped and recreated on a version change, so an
 * upgrade discards every row. Insert, update, delete and query log any exception and close the
 * helper through the base close, which takes the shared lock. The next call then reopens the
 * database.
 */
package com.zendavel.sqldatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.shareserverinfo.util.ServerInfoHelper;
import com.lanmetro.debugtools.DebugLog;

public class ShareServerInfoDatabaseManager extends SQLiteOpenHelperManager{
    public static final String DATABASENAME_SHARE_SERVER_INFO = "share_server_info_db";
    /**
     * Raising this number sends existing databases through onUpgrade, which empties the table.
     */
    public static final int DATABASEVERSION_SHARE_SERVER_INFO = 1;

    public ShareServerInfoDatabaseManager(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context,ServerInfoHelper.getShareServerInfoFolderPath(context), DATABASENAME_SHARE_SERVER_INFO, factory,
                DATABASEVERSION_SHARE_SERVER_INFO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        // onCreate is called from inside getWritableDatabase, which already holds mDatabaseLock.
        // Java monitors are reentrant, so taking the lock again here does not block.
        synchronized (mDatabaseLock) {
            db.execSQL(ShareServerInfoDatabase.CREATE_TABLE_SQL);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // The old table must go first, because the creation SQL's "if not exists" would otherwise
        // keep its old schema.
        db.execSQL("DROP TABLE IF EXISTS " + ShareServerInfoDatabase.TABLENAME_SHARESERVERINFO);
        onCreate(db);
    }


    /**
     * Has no try/catch, so failures reach the caller and the helper is not closed.
     */
    public void deleteAll() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.delete(ShareServerInfoDatabase.TABLENAME_SHARESERVERINFO, null, null);
    }

    public void insert(ContentValues contentValues) {
        try {
            getWritableDatabase().insert(ShareServerInfoDatabase.TABLENAME_SHARESERVERINFO, null, contentValues);
        }
        catch(Exception e){
            DebugLog.log(e);
            // The base close logs and takes mDatabaseLock before closing. A later
            // getWritableDatabase reopens the file.
            super.close();
        }
    }


    public void update(ContentValues contentValues,String uid) {
        try {
            getWritableDatabase().update(
                    ShareServerInfoDatabase.TABLENAME_SHARESERVERINFO,
                    contentValues,
                    ShareServerInfoDatabase.COLUMNNAME_GROUPUID + "=?",
                    new String[]{uid});
        }
        catch(Exception e){
            DebugLog.log(e);
            super.close();
        }
    }

    /**
     * With isUpdateTime true, the current time from ServerInfoHelper is put into the caller's
     * ContentValues before the update, so that object is changed as well.
     */
    public void update(ContentValues contentValues,String uid,boolean isUpdateTime) {
        try {
            if(isUpdateTime) {
                contentValues.put(ShareServerInfoDatabase.COLUMNNAME_TIMEUSED, ServerInfoHelper.getDateTimeNow());
            }

            getWritableDatabase().update(
                    ShareServerInfoDatabase.TABLENAME_SHARESERVERINFO,
                    contentValues,
                    ShareServerInfoDatabase.COLUMNNAME_GROUPUID + "=?",
                    new String[]{uid});
        }
        catch(Exception e){
            DebugLog.log(e);
            super.close();
        }
    }

    /**
     * Removes every row whose group_uid equals uid, so all duplicates of one UID go together.
     */
    public void delete(String uid) {
        try {
            getWritableDatabase().delete(
                    ShareServerInfoDatabase.TABLENAME_SHARESERVERINFO,
                    ShareServerInfoDatabase.COLUMNNAME_GROUPUID + "=?",
                    new String[]{uid});
        }
        catch(Exception e){
            DebugLog.log(e);
            super.close();
        }
    }

    public Cursor queryAll() {
        return query();
    }

    /**
     * Both no-argument forms end in query(null), which returns all rows with no ordering.
     */
    public Cursor query() {
        return query(null);
    }

    public Cursor query(String uid){
        Cursor c = null;
        try {
            // The writable handle is used even for reads.
            SQLiteDatabase database = getWritableDatabase();
            if(uid==null) {
                c = database.query(
                        ShareServerInfoDatabase.TABLENAME_SHARESERVERINFO,
                        null, //columns to return
                        null, //columns for where clause
                        null, //value for where clause
                        null, //group by cause
                        null, //having clause
                        null //order by clause
                );
            }else {
                // Matching rows come newest time_used first, so a caller reading only the first
                // row sees the most recent one.
                c = database.query(
                        ShareServerInfoDatabase.TABLENAME_SHARESERVERINFO,
                        null, //columns to return
                        ShareServerInfoDatabase.COLUMNNAME_GROUPUID+"=?", //columns for where clause
                        new String[]{uid}, //value for where clause
                        null, //group by cause
                        null, //having clause
                        ShareServerInfoDatabase.COLUMNNAME_TIMEUSED+" DESC"
                );
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            super.close();
        }
        // Null after a failure. Otherwise the caller owns the cursor and must close it.
        return c;
    }

}
