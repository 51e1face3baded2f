/*
 * Defines the syncServerInfo table (autoincrement _id, not-null time_used and group_uid) and
 * carries its rows across a schema upgrade. beforeUpgradeVersion copies every row, newest
 * time_used first, into a caller-supplied list of maps and then drops the table.
 * afterUpgradeVersion inserts those maps into a table that must already exist again. Both methods
 * need the same list and the order before, recreate, after; each returns false on a null argument
 * or any caught exception.
 */
package com.zendavel.sqldatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class SyncServerInfoDatabase implements DBInterface{
    public final static String TABLENAME_SYNCSERVERINFO = "syncServerInfo";
    public final static String COLUMNNAME_ID = "_id";
    public final static String COLUMNNAME_TIMEUSED = "time_used";
    public final static String COLUMNNAME_GROUPUID = "group_uid";



    /**
     * time_used is declared DATETIME, but both upgrade methods read and write it as a string.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_SYNCSERVERINFO
            + " (" + COLUMNNAME_ID + " INTEGER primary key autoincrement, "
            + COLUMNNAME_TIMEUSED + " DATETIME not null, "
            + COLUMNNAME_GROUPUID + " text not null" + ")";


    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db,ArrayList<HashMap<String, Object>> arrayData) {
        if(db == null || arrayData==null){
            return false;
        }
        Cursor c = null;
        try {
            // Ordering by time_used DESC puts the most recently used rows first in arrayData, so
            // afterUpgradeVersion reinserts them in that order.
            c = db.query(TABLENAME_SYNCSERVERINFO, null, null, null,
                    null, null, COLUMNNAME_TIMEUSED + " DESC");

            if (c != null && c.moveToFirst()) {
                do {
                    HashMap<String, Object>mListItem=new HashMap<String, Object>();
                    // A column missing from the old schema is left out of the map instead of
                    // failing the copy; afterUpgradeVersion turns a missing key into an empty
                    // string.
                    if (c.getColumnIndex(COLUMNNAME_TIMEUSED) != -1) {
                        mListItem.put(COLUMNNAME_TIMEUSED, c.getString(c.getColumnIndex(COLUMNNAME_TIMEUSED)));
                    }
                    if (c.getColumnIndex(COLUMNNAME_GROUPUID) != -1) {
                        mListItem.put(COLUMNNAME_GROUPUID, c.getString(c.getColumnIndex(COLUMNNAME_GROUPUID)));
                    }
                    arrayData.add(mListItem);
                    c.moveToNext();
                } while (!c.isAfterLast());
            }
            // The drop runs only after every row is copied; if the query or copy throws, the catch
            // skips it and the old table stays.
            db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_SYNCSERVERINFO);
        }
        catch(Exception e){
            DebugLog.log(e);
            return false;
        }
        finally {
            // The cursor is closed on both the success and the exception path.
            if(c!=null){
                c.close();
            }
        }

        return true;
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db,ArrayList<HashMap<String, Object>> arrayData) {
        if(db == null || arrayData==null){
            return false;
        }

        try {
            //Insert
            if (arrayData != null && arrayData.size() > 0) {
                for (int i = 0; i < arrayData.size(); i++) {
                    HashMap<String, Object> map = arrayData.get(i);
                    ContentValues values = new ContentValues();
                    // The empty-string fallback keeps the not-null constraints satisfied for maps
                    // that lack a key.
                    values.put(COLUMNNAME_TIMEUSED, (map.get(COLUMNNAME_TIMEUSED)!= null ? (String) map.get(COLUMNNAME_TIMEUSED) : ""));
                    values.put(COLUMNNAME_GROUPUID, (map.get(COLUMNNAME_GROUPUID)!= null ? (String) map.get(COLUMNNAME_GROUPUID) : ""));
                    // _id is not supplied, so autoincrement gives each restored row a new id.
                    db.insert(TABLENAME_SYNCSERVERINFO, null, values);
                }
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            return false;
        }
        return true;
    }
}
