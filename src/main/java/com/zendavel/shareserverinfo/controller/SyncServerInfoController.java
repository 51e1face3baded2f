/*
 * Reads and writes group UID and time-used entries through a SyncServerInfoDatabaseManager,
 * turning cursor rows into ServerInfo objects with getServerInfo. Each public method builds its
 * own manager from the stored Context for a single query, delete, update or insert, and closes it
 * on its normal path. All public methods are synchronized, so calls on one controller run one at a
 * time. newSyncServerInfo looks the group UID up before inserting and reports false when a
 * matching row is found.
 */
package com.zendavel.shareserverinfo.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zendavel.shareserverinfo.ServerInfo;
import com.zendavel.sqldatabase.ShareServerInfoDatabase;
import com.zendavel.sqldatabase.SyncServerInfoDatabaseManager;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class SyncServerInfoController {
    /**
     * Kept only so that each method can construct a new database manager.
     */
    private Context context;

    public SyncServerInfoController(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the manager yields no cursor, an empty list when the cursor has no rows,
     * and otherwise one ServerInfo per row in cursor order. If reading a row throws, the exception
     * is logged and the rows read so far are still returned.
     */
    public synchronized ArrayList<ServerInfo> getSyncServerInfoList(){
        ArrayList<ServerInfo> serverInfoList = null;
        ServerInfo serverInfo = null;
        Cursor syncServerInfoCursor = null;
        SyncServerInfoDatabaseManager syncServerInfoDatabaseManager = new SyncServerInfoDatabaseManager(context,null);
        // A null result here skips the reading block and goes straight to closing the manager.
        syncServerInfoCursor = syncServerInfoDatabaseManager.query();

        if (syncServerInfoCursor != null) {
            try {
                serverInfoList = new ArrayList<ServerInfo>();
                if (syncServerInfoCursor.moveToFirst()) {
                    // The do-while relies on moveToFirst having succeeded. The isAfterLast check
                    // ends the loop once the cursor runs past its last row.
                    do{
                        serverInfo = getServerInfo(syncServerInfoCursor);
                        serverInfoList.add(serverInfo);
                    }while(syncServerInfoCursor.moveToNext() && !syncServerInfoCursor.isAfterLast());
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                // Runs even when a row fails, so the cursor is closed before the manager is closed
                // below.
                if (syncServerInfoCursor != null) {
                    syncServerInfoCursor.close();
                }
            }
        }
        syncServerInfoDatabaseManager.close();
        return serverInfoList;
    }


    /**
     * Looks up one entry by group UID. A null or empty argument returns null without opening the
     * database. Only the first row of the result is examined, and it is returned only if its
     * stored group UID equals the argument exactly: with argument "AB", a stored "AB" gives a
     * ServerInfo and a stored "ab" gives null.
     */
    public synchronized ServerInfo getSyncServerInfo(String macaddress){
        ServerInfo serverInfo = null;
        if(macaddress!=null&&!macaddress.equals("")) {
            String dbUID = "";
            Cursor syncServerInfoCursor = null;
            SyncServerInfoDatabaseManager syncServerInfoDatabaseManager = new SyncServerInfoDatabaseManager(context, null);
            syncServerInfoCursor = syncServerInfoDatabaseManager.query(macaddress);

            if (syncServerInfoCursor != null) {

                try {
                    if (syncServerInfoCursor.moveToFirst()) {
                        dbUID = "";
                        // Without a group UID column in the result, dbUID stays empty. That can
                        // never equal the non-empty argument, so null is returned.
                        if (syncServerInfoCursor.getColumnIndex(ShareServerInfoDatabase.COLUMNNAME_GROUPUID) != -1) {
                            dbUID = syncServerInfoCursor.getString(syncServerInfoCursor.getColumnIndex(ShareServerInfoDatabase.COLUMNNAME_GROUPUID));
                        }
                        if (dbUID.equals(macaddress)) {
                            serverInfo = getServerInfo(syncServerInfoCursor);
                        }
                    }

                } catch (Exception e) {
                    DebugLog.log(e);
                } finally {
                    if (syncServerInfoCursor != null) {
                        syncServerInfoCursor.close();
                    }
                }
            }
            syncServerInfoDatabaseManager.close();
        }
        return serverInfo;
    }

    /**
     * Returns true unless an exception reaches this catch, so true does not show that any row
     * matched. Unlike getSyncServerInfo, a null or empty argument is passed on unchecked.
     */
    public synchronized boolean deleteSyncServerInfo(String macaddress){
        boolean isSuccess = true;
        try {
            SyncServerInfoDatabaseManager qidDbManager = new SyncServerInfoDatabaseManager(context, null);
            qidDbManager.delete(macaddress);
            qidDbManager.close();
        } catch (Exception e) {
            DebugLog.log(e);
            isSuccess = false;
        }
        return isSuccess;
    }


    /**
     * Writes the entry's group UID and last time into the row matched by that same group UID. A
     * null ServerInfo returns false without opening the database. True only means no exception was
     * caught here.
     */
    public synchronized boolean updateSyncServerInfo(ServerInfo serverInfo){
        if(serverInfo == null) {
            return false;
        }
        boolean isSuccess = true;
        try {
            ContentValues contentValues = new ContentValues();
            String groupUID = serverInfo.getGroupUID();
            contentValues.put(ShareServerInfoDatabase.COLUMNNAME_GROUPUID, groupUID);
            contentValues.put(ShareServerInfoDatabase.COLUMNNAME_TIMEUSED,serverInfo.getLastMTime());

            SyncServerInfoDatabaseManager qidDbManager = new SyncServerInfoDatabaseManager(context, null);
            qidDbManager.update(contentValues, groupUID,false);
            qidDbManager.close();
        } catch (Exception e) {
            DebugLog.log(e);
            isSuccess = false;
        }
        return isSuccess;
    }


    /**
     * Inserts the entry only when the lookup finds no row with the same group UID, and returns
     * false if it does. Failures inside the lookup are logged by the inner catch and leave
     * hasNewer false, so the insert still goes ahead; only a failure outside that block makes the
     * result false.
     */
    public synchronized boolean newSyncServerInfo(ServerInfo serverInfo){
        if(serverInfo == null) {
            return false;
        }
        boolean isSuccess = true;
        try {
            ContentValues contentValues = new ContentValues();
            String groupUID = serverInfo.getGroupUID();
            contentValues.put(ShareServerInfoDatabase.COLUMNNAME_GROUPUID, groupUID);
            contentValues.put(ShareServerInfoDatabase.COLUMNNAME_TIMEUSED,serverInfo.getLastMTime());

            boolean hasNewer = false;
            SyncServerInfoDatabaseManager qidDbManager = new SyncServerInfoDatabaseManager(context, null);

            Cursor syncServerInfoCursor = qidDbManager.query(groupUID);

            if (syncServerInfoCursor != null) {

                try {
                    if (syncServerInfoCursor.moveToFirst()) {
                        ServerInfo tmpInfo =  getServerInfo(syncServerInfoCursor);
                        // Only the first returned row is compared, and an exact match marks the
                        // group UID as already present.
                        if((tmpInfo.getGroupUID()).equals(groupUID)) {
                            hasNewer = true;
                        }
                    }

                } catch (Exception e) {
                    DebugLog.log(e);
                } finally {
                    if (syncServerInfoCursor != null) {
                        syncServerInfoCursor.close();
                    }
                }
            }

            // An entry with this group UID already exists: nothing is inserted
            if(!hasNewer) {
                qidDbManager.insert(contentValues);
            } else {
                isSuccess = false;
            }
            qidDbManager.close();

        } catch (Exception e) {
            DebugLog.log(e);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Copies _id, group UID and time-used from the cursor's current row; a column absent from the
     * cursor leaves its field as an empty string. The setters run only after every read, so if any
     * read throws, the returned ServerInfo carries none of this row's values. For example, a
     * failure on time-used also loses the id and group UID already read.
     */
    private ServerInfo getServerInfo(final Cursor nasTask) {
        ServerInfo serverInfo = new ServerInfo();
        String id = "";
        String groupUID = "";
        String dateTime = "";
        try {
            if (nasTask.getColumnIndex(ShareServerInfoDatabase.COLUMNNAME_ID) != -1) {
                // The integer id is stored as its decimal string, so 7 becomes "7".
                int tmpId = nasTask.getInt(nasTask.getColumnIndex(ShareServerInfoDatabase.COLUMNNAME_ID));
                id = String.valueOf(tmpId);
            }
            if (nasTask.getColumnIndex(ShareServerInfoDatabase.COLUMNNAME_GROUPUID) != -1) {
                groupUID = nasTask.getString(nasTask.getColumnIndex(ShareServerInfoDatabase.COLUMNNAME_GROUPUID));
            }
            if (nasTask.getColumnIndex(ShareServerInfoDatabase.COLUMNNAME_TIMEUSED) != -1) {
                dateTime = nasTask.getString(nasTask.getColumnIndex(ShareServerInfoDatabase.COLUMNNAME_TIMEUSED));
            }
            serverInfo.setId(id);
            serverInfo.setGroupUID(groupUID);
            serverInfo.setLastMTime(dateTime);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return serverInfo;
    }

}
