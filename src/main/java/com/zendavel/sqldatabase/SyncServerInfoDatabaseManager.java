/*
 * Opens the sync_server_info_db SQLite database at version 1 through SQLiteOpenHelperManager and
 * provides insert, update, delete and query on the syncServerInfo table, matching rows by
 * group_uid. onCreate builds the table from SyncServerInfoDatabase.CREATE_TABLE_SQL, and onUpgrade
 * drops and rebuilds it. Each operation fetches the writable database per call. Except deleteAll,
 * each operation catches exceptions, logs them and closes the helper instead of rethrowing, so
 * callers see no error.
 */
package com.zendavel.sqldatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.shareserverinfo.util.ServerInfoHelper;
import com.lanmetro.debugtools.DebugLog;

public class SyncServerInfoDatabaseManager extends SQLiteOpenHelperManager {
    public final static String DATABASENAME_SYNC_SERVER_INFO = "sync_server_info_db";
    public final static int DATABASEVERSION_SYNC_SERVER_INFO = 1;

    public SyncServerInfoDatabaseManager(Context context,
                                         SQLiteDatabase.CursorFactory factory) {
        super(context, DATABASENAME_SYNC_SERVER_INFO, factory, DATABASEVERSION_SYNC_SERVER_INFO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        // Table creation holds mDatabaseLock, which comes from the superclass, so it cannot
        // interleave with other code that takes the same lock.
        synchronized (mDatabaseLock) {

            // Sync server info table
            db.execSQL(SyncServerInfoDatabase.CREATE_TABLE_SQL);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // After super.onUpgrade returns, the table is dropped and onCreate recreates it, so any
        // rows it held are discarded.
        db.execSQL("DROP TABLE IF EXISTS " + SyncServerInfoDatabase.TABLENAME_SYNCSERVERINFO);
        onCreate(db);
    }


    // Delete all records in the database
    public void deleteAll() {
        // No try/catch here, so unlike the other operations, exceptions reach the caller.
        SQLiteDatabase db=this.getWritableDatabase();
        db.delete(SyncServerInfoDatabase.TABLENAME_SYNCSERVERINFO, null, null);
    }

    public void insert(ContentValues values){
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            db.insert(SyncServerInfoDatabase.TABLENAME_SYNCSERVERINFO, null, values);
        } catch (Exception e) {
            DebugLog.log(e);
            // Closing the helper means the next call's getWritableDatabase opens the database
            // again.
            super.close();
        }
    }

    /**
     * When bDateTimeUpdate is true, time_used is set to the current time in the caller's values
     * object itself before the update.
     */
    public void update(ContentValues values,String groupUID,boolean bDateTimeUpdate){
        try{
            if(bDateTimeUpdate)
                values.put(SyncServerInfoDatabase.COLUMNNAME_TIMEUSED, ServerInfoHelper.getDateTimeNow());
            SQLiteDatabase db=this.getWritableDatabase();
            // Every row whose group_uid equals groupUID is updated, and the value is passed as a
            // bound argument.
            db.update(SyncServerInfoDatabase.TABLENAME_SYNCSERVERINFO, values,
                    SyncServerInfoDatabase.COLUMNNAME_GROUPUID+"=?", new String[]{groupUID});
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
        }
    }

    /**
     * Acts like the three-argument form with bDateTimeUpdate false: time_used changes only if
     * values carries it.
     */
    public void update(ContentValues values,String groupUID) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
           db.update(SyncServerInfoDatabase.TABLENAME_SYNCSERVERINFO, values,
                    SyncServerInfoDatabase.COLUMNNAME_GROUPUID + "=?", new String[]{groupUID});
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
        }
    }

    public void delete(String groupUID){
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            // All rows with this group_uid are removed.
            db.delete(SyncServerInfoDatabase.TABLENAME_SYNCSERVERINFO,
                    SyncServerInfoDatabase.COLUMNNAME_GROUPUID+"=?",
                    new String[]{groupUID});
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
        }
    }

    public Cursor queryAll(){
        return this.query();
    }

    public Cursor query(){
        return this.query(null);
    }

    /**
     * A null groupUID returns every row in no set order; otherwise only matching rows, newest
     * time_used first. The caller must close the cursor, and null comes back after an exception.
     */
    public Cursor query(String groupUID){
        Cursor cursor=null;
        try{
            // The writable database is used even though this only reads.
            SQLiteDatabase db=this.getWritableDatabase();
            if(groupUID==null)
                cursor= db.query(SyncServerInfoDatabase.TABLENAME_SYNCSERVERINFO, null, null, null, null, null, null);
            else
                cursor= db.query(SyncServerInfoDatabase.TABLENAME_SYNCSERVERINFO, null,
                        SyncServerInfoDatabase.COLUMNNAME_GROUPUID+"=?",
                        new String[]{groupUID}, null, null, SyncServerInfoDatabase.COLUMNNAME_TIMEUSED + " DESC");
        } catch (Exception e) {
            DebugLog.log(e);
            super.close();
        }
        return cursor;
    }

}
