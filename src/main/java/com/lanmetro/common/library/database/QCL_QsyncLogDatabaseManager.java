/*
 * Keeps a local SQLite log of sync events in the "qsynclog" table and provides insert, paged read
 * and several delete operations over it. Writers get a database from the base helper, hold the
 * inherited mDatabaseLock while they work, and mostly close the helper in a finally block, so each
 * call reopens the database. insertQsyncLog updates a matching row or inserts a new one, and
 * retries failed inserts after committing. For folder-sync items with a negative log id, it also
 * prunes older rows for the same path and clears mark_deleted in OfflineFileInfoTable. The static
 * mLastInsertItem is shared by every instance of this class.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class QCL_QsyncLogDatabaseManager extends QCL_SQLiteDatabaseManager {

    /**
     * Database version
     */
    private static final int DATABASEVERSION = 4;

    public QCL_QsyncLogDatabaseManager(Context context) {
        super(context, getDefaultDatabaseName(context), null, DATABASEVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CREATE TABLE "if not exists" makes this statement harmless if the table is already
        // there.
        synchronized (mDatabaseLock) {
            db.execSQL("CREATE TABLE if not exists qsynclog ("+
                    "_id INTEGER primary key autoincrement, "+
                    "log_id INTEGER, "+
                    "user text, "+
                    "old_filepath text, "+
                    "filepath text, "+
                    "file_local_path text, "+
                    "display_path text, "+
                    "file_size text, "+
                    "action INTEGER, "+
                    "is_folder INTEGER DEFAULT 0, "+
                    "device text, "+
                    "nas_uid text, "+
                    "NasUserUid text, "+
                    "server_uid text, "+
                    "sync_type INTEGER "+
                    ");"
            );
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            // Runs the same CREATE on every open, so a database file that lacks the table gets it
            // here too; keep this schema identical to the one in onCreate.
            db.execSQL("CREATE TABLE if not exists qsynclog ("+
                    "_id INTEGER primary key autoincrement, "+
                    "log_id INTEGER, "+
                    "user text, "+
                    "old_filepath text, "+
                    "filepath text, "+
                    "file_local_path text, "+
                    "display_path text, "+
                    "file_size text, "+
                    "action INTEGER, "+
                    "is_folder INTEGER DEFAULT 0, "+
                    "device text, "+
                    "nas_uid text, "+
                    "NasUserUid text, "+
                    "server_uid text, "+
                    "sync_type INTEGER "+
                    ");"
            );
        }
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * Opens and then closes the database so that onCreate or onOpen runs once and the table exists
     * before the first real call.
     */
    public void initDatabase(){
        getReadableDatabase();
        close();
    }


    /**
     * Static, so it is shared by every instance; it holds a copy of the last inserted item plus
     * the "_id" it received, and insertQsyncLog uses it to spot an insert that reports the same
     * row id twice.
     */
    private static ContentValues mLastInsertItem;
    public void insertQsyncLog(String from, ArrayList<ContentValues> items) {
        if(items == null)
            return;

        int length = items.size();
        SQLiteDatabase database = getWritableDatabase();
        ArrayList<ContentValues> failItems = new ArrayList<>();
        synchronized (mDatabaseLock) {
            // A batch of two or more items runs in one explicit transaction; a single item is
            // written without one.
            boolean needTransaction = length > 1;
            boolean needEndTransaction = false;

            try {
                if (needTransaction) {
                    database.beginTransaction();
                    needEndTransaction = true;
                }
                for (ContentValues item : items) {
                    long rowID = 0;
                    // These keys are unboxed to primitives, so an item missing log_id, action,
                    // is_folder or sync_type throws. The outer catch logs it and skips the
                    // remaining items, and in a batch the open transaction is then ended without
                    // being marked successful.
                    long logId = item.getAsLong("log_id");
                    final String user = item.getAsString("user");
                    final String oldFilepath = item.getAsString("old_filepath");
                    final String filepath = item.getAsString("filepath");
                    final String fileLocalPath = item.getAsString("file_local_path");
                    final String displayPath = item.getAsString("display_path");
                    final int action = item.getAsInteger("action");
                    final int isFolder = item.getAsInteger("is_folder");
                    final String device = item.getAsString("device");
                    final String nasUid = item.getAsString("nas_uid");
                    final String nasUser = item.getAsString("NasUserUid");
                    final String serverUid = item.getAsString("server_uid");
                    final int syncType = item.getAsInteger("sync_type");

                    // Overwrites any row that matches all ten identifying columns;
                    // file_local_path, file_size, server_uid and sync_type are not matched, so
                    // they are simply replaced. A new row is inserted only when nothing matched.
                    int updateCount = database.updateWithOnConflict("qsynclog", item, "log_id=? and user=? and old_filepath=? and filepath=? and display_path=? and action=? and is_folder=? and device=? and nas_uid=? and NasUserUid=?", new String[]{String.valueOf(logId), user, oldFilepath, filepath, displayPath, String.valueOf(action), String.valueOf(isFolder), device, nasUid, nasUser}, SQLiteDatabase.CONFLICT_REPLACE);
                    if(updateCount <= 0) {
                        // insertWithOnConflict returns -1 on failure, which the checks below treat
                        // as a failed insert.
                        rowID = database.insertWithOnConflict("qsynclog", null, item, SQLiteDatabase.CONFLICT_ABORT);
                        DebugLog.log(String.format("[SYNC] - insertQsyncLog, from:%s, Rlt:%s, logId:%s, fP:%s, fLP:%s, act:%d, isF:%d, typ:%s, sUid:%s", from, rowID, logId, filepath, fileLocalPath, action, isFolder, syncType, serverUid));
                        // "_id" is stored as a long but read with getAsInteger, which converts it;
                        // with no earlier insert the sentinel -1 never equals a real row id.
                        int lastRowId = (mLastInsertItem == null)?-1:mLastInsertItem.getAsInteger("_id");
                        // Example: the previous insert got _id 7 and this one gets 8, so the
                        // cached copy is replaced by this item with _id 8.
                        if(rowID > 0 && lastRowId != rowID) {
                            mLastInsertItem = new ContentValues(item);
                            mLastInsertItem.put("_id", rowID);
                        }
                        else if(rowID > 0){
                            // Same row id as the last insert: insert the previous item again
                            ContentValues localItem = new ContentValues(mLastInsertItem);
                            // Without "_id" the autoincrement column assigns a fresh id, so the
                            // re-inserted copy cannot collide with the reported row.
                            localItem.remove("_id");
                            long reInsertRowID = database.insert("qsynclog", null, localItem);
                            DebugLog.log(String.format("[SYNC] - re.insertQsyncLog, from:%s, Rlt:%s, logId:%s, fP:%s, fLP:%s, act:%d, isF:%d, typ:%s, sUid:%s", from, reInsertRowID, logId, filepath, fileLocalPath, action, isFolder, syncType, serverUid));
                        }

                        // Failed inserts are collected here and retried after the main loop.
                        if(rowID <= 0){
                            failItems.add(item);
                        }

                        // Pruning applies only to folder-sync items whose log id is negative.
                        if(logId < 0) {
                            if(syncType == QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal()) {
                                String uniqueIdListString = "";
                                boolean hasLocalPath = fileLocalPath != null && !fileLocalPath.isEmpty();
                                // A non-empty local path is the more specific key; otherwise rows
                                // are matched on the server filepath.
                                String whereField = (hasLocalPath)? "file_local_path" : "filepath";
                                String whereValue = (hasLocalPath)? fileLocalPath : filepath;
                                // Newest first, so the first row is the most recent entry for this
                                // path, usually the one just written.
                                String sql = String.format("SELECT %s, %s, %s, %s FROM %s WHERE %s = ? ORDER BY _id DESC" , "_id", "log_id", "file_local_path", "action", "qsynclog", whereField);
                                Cursor cursor = null;
                                try {
                                    cursor = database.rawQuery(sql, new String[]{String.valueOf(whereValue)});
                                    if (cursor != null) {
                                        if(cursor.getCount() > 1) { // if count <= 1 do nothing
                                            if(cursor.moveToFirst()) {
                                                int actionIndex = cursor.getColumnIndex("action");
                                                if(actionIndex != -1) {
                                                    int action1 = cursor.getInt(actionIndex);
                                                    // When the newest entry's action is not 10, the
                                                    // file's OfflineFileInfoTable row is un-marked.
                                                    // Example: filepath "/Sync/a/b.txt" gives dir
                                                    // "/Sync/a/" and name "b.txt".
                                                    if(action1 != 10) {
                                                        String oldDirPath = FilenameUtils.getFullPath(filepath);
                                                        String oldFileName = FilenameUtils.getName(filepath);
                                                        unMarkAsDeleted(database, serverUid, nasUid, nasUser, oldDirPath, oldFileName);
                                                    }
                                                }
                                                // Every row after the newest one is older; of these,
                                                // only rows with log_id 0 or less are gathered for
                                                // deletion.
                                                if(cursor.moveToNext()) {
                                                    int logIdIndex = cursor.getColumnIndex("_id");
                                                    int result = cursor.getColumnIndex("log_id");
                                                    if(logIdIndex != -1 && result != -1) {
                                                        do {
                                                            long id = cursor.getLong(logIdIndex);
                                                            long log = cursor.getLong(result);
                                                            if (log <= 0) {
                                                                uniqueIdListString += String.valueOf(id) + ",";
                                                            }
                                                        } while (cursor.moveToNext());
                                                    }
                                                    if (uniqueIdListString.equals("") == false) {
                                                        // Example: ids 12 and 9 build "12,9,", which becomes
                                                        // "12,9".
                                                        uniqueIdListString = uniqueIdListString.substring(0, uniqueIdListString.length() - 1); // Remove last ","
                                                    }
                                                }
                                            }
                                        }
                                        if(uniqueIdListString.equals("") == false) {
                                            // The ids come from the cursor as numbers, so they can
                                            // be written straight into the IN list.
                                            sql = String.format("DELETE FROM %s WHERE %s in (%s)", "qsynclog", "_id", uniqueIdListString);
                                            database.execSQL(sql);
                                            DebugLog.log("[SYNC] - delete qsync log id:" + uniqueIdListString);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Errors here are logged only; the loop continues with the
                                    // next item.
                                    DebugLog.log(e);
                                }finally {
                                    if(cursor != null)
                                        cursor.close();
                                }
                            }
                        }
                    }
                }
                // With a transaction, the rows written so far are committed first, then a short
                // pause, then a new transaction for the retries, so a failing retry cannot undo
                // the earlier rows.
                if(failItems.size() > 0) {
                    if(needEndTransaction) {
                        database.setTransactionSuccessful();
                        database.endTransaction();
                        Thread.sleep(100);
                        database.beginTransaction();
                    }

                    for (ContentValues failItem:failItems) {
                        long retryRowId = 0;
                        long logId = failItem.getAsLong("log_id");
                        final String filepath = failItem.getAsString("filepath");
                        final String fileLocalPath = failItem.getAsString("file_local_path");
                        final int action = failItem.getAsInteger("action");
                        final int isFolder = failItem.getAsInteger("is_folder");
                        final String serverUid = failItem.getAsString("server_uid");
                        final int syncType = failItem.getAsInteger("sync_type");

                        // A plain insert; its result is only logged and is not checked again.
                        retryRowId = database.insertWithOnConflict("qsynclog", null, failItem, SQLiteDatabase.CONFLICT_NONE   );
                        DebugLog.log(String.format("[SYNC] - retry.insertQsyncLog, from:%s, Rlt:%s, logId:%s, fP:%s, fLP:%s, act:%d, isF:%d, typ:%s, sUid:%s", from, retryRowId, logId, filepath, fileLocalPath, action, isFolder, syncType, serverUid));
                    }
                }

                // Marked successful only when the try completes; if an exception occurs, the
                // endTransaction in finally rolls back the current transaction.
                if(needEndTransaction){
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }finally {
                if(needEndTransaction){
                    database.endTransaction();
                }
                // Closes the helper after every call, so the database obtained above must not be
                // used after this method returns.
                close();
            }
        }
    }


    /**
     * Sets mark_deleted to 0 on OfflineFileInfoTable rows matching server, NAS, user, directory
     * and file name, using the caller's database, so the update joins any transaction the caller
     * has open. The lock is reentrant for the thread that already holds it. Returns the number of
     * rows updated, or 0 on error; insertQsyncLog ignores this value.
     */
    private int unMarkAsDeleted(SQLiteDatabase _database, String server_unique_id, String nasUid, String nasUserUid, String fromPath, String fileName){
        int updatedCount = 0;
        synchronized (mDatabaseLock) {
            try {
                ContentValues values = new ContentValues();
                values.put("mark_deleted", 0);
                updatedCount = _database.updateWithOnConflict("OfflineFileInfoTable", values, String.format("%s =? and %s =? and %s =? and %s =? and %s =?"
                                , "server_unique_id", "nas_uid", "NasUserUid", "from_path", "file_name")
                        , new String[]{server_unique_id, nasUid, nasUserUid, fromPath, fileName}, SQLiteDatabase.CONFLICT_REPLACE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return updatedCount;
    }

    /**
     * Returns the highest "_id" among matching rows, or -1 when host is null, nothing matches or
     * the query fails.
     */
    public long getLastQsyncLogdbId(String host, String loginNasUid) {
        if (host == null) {
            return -1;
        }

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        String selection = null;
        String[] selectionArgs = null;

        long logId = -1;
        if (loginNasUid != null) {
            // A login uid equal to host narrows the query to one NAS; a different uid widens it to
            // both.
            if (loginNasUid.equals(host)) {
                // Show logs from current HOST only
                selection = "nas_uid=?";
                selectionArgs = new String[]{host};
            } else {
                // Show logs from both HOST and the logged-in NAS
                selection = String.format("%s in (?, ?)", "nas_uid");
                selectionArgs = new String[]{host, loginNasUid};
            }
        } else {
            // With no login uid, host is not used; rows are filtered by sync type instead. The
            // ordinals are integers, so they are formatted directly into the SQL.
            selection = String.format("%s in (%d, %d, %d)", "sync_type", QCL_OfflineFileInfoDatabaseManager.SyncType.NOT_SYNC.ordinal(), QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal(), QCL_OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE.ordinal());
        }

        try {
            String orderBy = "_id DESC";
            String limit = "1";
            cursor = db.query("qsynclog", null, selection, selectionArgs, null, null, orderBy, limit);

            if (cursor == null || cursor.moveToFirst() == false) {
                // Returning here still runs the finally block, which closes the cursor and the
                // helper.
                return -1;
            }

            // getColumnIndexOrThrow throws if "_id" is missing; the catch then yields -1.
            logId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        } catch (Exception e) {
            logId = -1;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                close();
            }
        }

        return logId;
    }

    /**
     * Returns an open cursor that the caller must close; the helper is not closed here. Returns
     * null if host is null or the query fails.
     */
    public Cursor getQsyncLog(String host, String loginNasUid, long dbId) {
        if (host == null) {
            return null;
        }

        SQLiteDatabase db = getReadableDatabase();
        Cursor result = null;
        String selection = null;
        String[] selectionArgs = null;

        if (loginNasUid != null) {
            if (loginNasUid.equals(host)) {
                // Show logs from current HOST only
                selection = "nas_uid=? and _id>=?";
                selectionArgs = new String[]{host, String.valueOf(dbId)};
            } else {
                // Show logs from both HOST and the logged-in NAS
                selection = String.format("%s in (?, ?) and %s >=?", "nas_uid", "_id");
                selectionArgs = new String[]{host, loginNasUid, String.valueOf(dbId)};
            }
        } else {
            // Without a login uid, host is not used and every row from dbId upward qualifies.
            // Example: dbId 100 returns rows with _id 100 and above, capped at 50.
            selection = String.format("%s >=?", "_id");
            selectionArgs = new String[]{String.valueOf(dbId)};
        }

        try {
            // Returns at most 50 rows, oldest first. To page through, pass the next _id as dbId.
            String orderBy = "_id ASC";
            String limit = "50";
            result = db.query("qsynclog", null, selection, selectionArgs, null, null, orderBy, limit);
        }catch(Exception e){
            DebugLog.log(e);
        }

        return result;
    }


    /**
     * Matches on log_id rather than "_id", so every row sharing that log id is removed. Returns
     * the number deleted, or 0 on error.
     */
    public int deleteQsyncLog(long id)
    {
        SQLiteDatabase database = getWritableDatabase();
        synchronized (mDatabaseLock) {
            int count = 0;
            try {
                count = database.delete("qsynclog", "log_id=?", new String[] {String.valueOf(id)});
                DebugLog.log("deleteQsyncLog, logId:" + id);
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                close();
            }
            return count;
        }
    }

    /**
     * An empty string acts as "any value" for that column; if both are empty, nothing is deleted.
     */
    public void delete(String host, String loginNasInfo)
    {
        if (host == null && loginNasInfo == null)
            return;

        SQLiteDatabase database = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                // Both given: only rows for that NAS and that user are deleted.
                if (!host.equals("") && !loginNasInfo.equals("")) {
                    database.delete("qsynclog", "nas_uid=? and NasUserUid=?",
                            new String[]{host, loginNasInfo});
                } else if (!host.equals("") && loginNasInfo.equals("")) {
                    database.delete("qsynclog", "nas_uid=?",
                            new String[]{host});
                } else if (host.equals("") && !loginNasInfo.equals("")) {
                    database.delete("qsynclog", "NasUserUid=?",
                            new String[]{loginNasInfo});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                close();
            }
        }
    }

    /**
     * Does nothing unless both arguments are non-null; the sync type is matched by its ordinal.
     */
    public void deleteByFilePath(String filePath, QCL_OfflineFileInfoDatabaseManager.SyncType syncType){
        if(filePath != null && syncType != null){
            SQLiteDatabase database = getWritableDatabase();
            synchronized (mDatabaseLock) {
                try {
                    // Deletes rows whose filepath equals the given path and whose sync_type
                    // matches the given type.
                    database.delete("qsynclog", String.format("%s =? and %s =?", "filepath", "sync_type"),
                            new String[]{ filePath, String.valueOf(syncType.ordinal())});
                } catch (Exception e) {
                    e.printStackTrace();
                }finally{
                    close();
                }
            }
        }
    }

    /**
     * Returns false for a null id or when the delete throws; true otherwise, even if no row
     * matched.
     */
    public boolean deleteByServerUniqueId(String server_unique_id){
        if(server_unique_id == null)return false;

        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock){
            try{
                db.delete("qsynclog", "server_uid=?", new String[]{ server_unique_id });
            }catch(Exception e){
                DebugLog.log(e);
                return false;
            }finally{
                // Closes the SQLiteDatabase object directly instead of calling the helper's
                // close().
                if(db != null){    db.close();  }
            }
            return true;
        }
    }

    /**
     * Removes every log row whose sync_type is the folder-sync ordinal.
     */
    public void deleteAllFolderSync(){
        SQLiteDatabase database = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                database.delete("qsynclog", "sync_type=?",
                        new String[]{String.valueOf(QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal())});
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                close();
            }
        }
    }

    /**
     * Removes every log row whose sync_type is the offline-browse ordinal.
     */
    public void deleteAllOfflineBrowse(){
        SQLiteDatabase database = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                database.delete("qsynclog", "sync_type=?",
                        new String[]{String.valueOf(QCL_OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE.ordinal())});
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                close();
            }
        }
    }
}
