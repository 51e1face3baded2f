/*
 * Keeps the SyncedViewInfoTable records of files synced between a server or NAS and local paths,
 * keyed by server_unique_id, nas_uid, NasUserUid, remote from_path and local to_path. Most write
 * methods get the writable database, run one statement under mDatabaseLock and call close() in a
 * finally block, so no handle stays open between calls. Cursor and existence queries go to
 * base-class helpers with a QCL_SyncedViewDatabase descriptor. Renames rewrite path prefixes one
 * row at a time. reOrganizeTable removes duplicate rows for one file and keeps the row with the
 * latest non-empty modify_time.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.base.QCL_QsyncBaseDatabase;
import com.lanmetro.common.library.util.QCL_HelperUtil;

public class QCL_SyncedViewDatabaseManager extends QCL_QsyncBaseDatabase
{
    /**
     * Opens the database "synced_view_db" at schema version 4 with the default cursor factory.
     */
    public QCL_SyncedViewDatabaseManager(Context context)
    {
        super(context, "synced_view_db", null, 4);
    }
    /**
     * The table uses CREATE TABLE IF NOT EXISTS, so it is made on first creation and again on any
     * open where it is missing; the column names in this statement must match the literals used by
     * every query below.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        synchronized(mDatabaseLock)
        {
            String command = "CREATE TABLE if not exists SyncedViewInfoTable (_id INTEGER primary key autoincrement, server_unique_id text not null, server_name text, file_name text not null, extension text not null, file_size text, from_path text, to_path text, content_type text, insert_time DATETIME, modify_time DATETIME, complete_time DATETIME, local_file_last_modify_time DATETIME, nas_uid text, NasUserUid text, time_used DATETIME, folder_sync_type INTEGER default 0);";
            db.execSQL(command);
        }
    }
    /**
     * onOpen runs the same statement as onCreate, so an existing database file that lacks the
     * table gets it before any query runs.
     */
    @Override
    public void onOpen(SQLiteDatabase db)
    {
        synchronized(mDatabaseLock)
        {
            String command = "CREATE TABLE if not exists SyncedViewInfoTable (_id INTEGER primary key autoincrement, server_unique_id text not null, server_name text, file_name text not null, extension text not null, file_size text, from_path text, to_path text, content_type text, insert_time DATETIME, modify_time DATETIME, complete_time DATETIME, local_file_last_modify_time DATETIME, nas_uid text, NasUserUid text, time_used DATETIME, folder_sync_type INTEGER default 0);";
            db.execSQL(command);
        }
    }

    /**
     * Deletes only rows that match all five keys exactly, and returns the number of rows deleted,
     * or 0 when none matched or the delete threw.
     */
    public int delete(String serverID, String nasUid, String nasUserUid, String fromPath, String fileName)
    {
        int ret = 0;
        SQLiteDatabase db = getWritableDatabase();

        synchronized (mDatabaseLock) {
            try
            {
                // The whereArgs order below must follow the placeholder order: server_unique_id,
                // nas_uid, NasUserUid, from_path, file_name.
                String whereClause = String.format("%s =? and %s =? and %s =? and %s =? and %s =?", "server_unique_id", "nas_uid", "NasUserUid", "from_path", "file_name");
                String[] whereArgs = new String[] {serverID, nasUid, nasUserUid, fromPath, fileName };

                ret = db.delete(
                            "SyncedViewInfoTable",
                            whereClause,
                            whereArgs
                        );
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // close() runs after every call, so the next call reopens the database through
                // getWritableDatabase.
                close();
            }
		}
        return ret;
    }

    /**
     * Matches rows by local to_path rather than remote from_path, and returns the deleted row
     * count, or 0 on failure.
     */
    public int deleteByLocalPath(boolean isFolder, String nasUid, String nasUserUid, String localPath, String fileName)
    {
        int ret = 0;
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock)
        {
            String whereClause;
            String[] whereArgs;
            try
            {
                if(isFolder)
                {
                    whereClause = String.format("%s=? and %s=? and (%s=? or %s like ?)", "nas_uid", "NasUserUid", "to_path", "to_path");
                    // Folder deletes match the folder itself and every row below it, so a sibling
                    // such as "/dir2" stays for localPath "/dir"; fileName is ignored in this
                    // branch.
                    whereArgs = new String[]{nasUid, nasUserUid, localPath, (localPath.endsWith("/") ? localPath : localPath + "/") + "%"};

                }
                else
                {
                    // A file delete needs exact matches on both to_path and file_name, so other
                    // files under the same to_path stay.
                    whereClause = String.format("%s=? and %s=? and %s=? and %s=?", "nas_uid", "NasUserUid", "to_path", "file_name");
                    whereArgs = new String[]{nasUid, nasUserUid, localPath, fileName};
                }

                ret = db.delete("SyncedViewInfoTable", whereClause, whereArgs);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally {
                close();
            }
        }

        return ret;
    }

    /**
     * Picks the filter from whichever ids are non-empty. Both non-empty matches both columns, and
     * a single non-empty id matches that column alone for any value of the other. For example
     * ("N1", "") removes every row with nas_uid N1 for any user. Both empty deletes nothing.
     */
    public void delete(String nasUid, String nasUserUid)
    {
        // When both ids are null, the method returns before the database is opened.
        if(nasUid == null && nasUserUid == null)
        {
            return;
        }

        String whereClause;
        String[] whereArgs;
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock)
        {
            try
            {
                if (!nasUid.equals("") && !nasUserUid.equals("")) {
                    //both NAS uid and NAS user uid given
                    whereClause = String.format("%s=? and %s=?", "nas_uid", "NasUserUid");
                    whereArgs = new String[]{nasUid, nasUserUid};
                    db.delete("SyncedViewInfoTable", whereClause, whereArgs);
                } else if (!nasUid.equals("") && nasUserUid.equals("")) {
                    //only NAS uid given
                    whereClause = String.format("%s=?", "nas_uid");
                    whereArgs = new String[]{nasUid};
                    db.delete("SyncedViewInfoTable", whereClause, whereArgs);
                } else if (nasUid.equals("") && !nasUserUid.equals("")) {
                    //only NAS user uid given
                    whereClause = String.format("%s=?", "NasUserUid");
                    whereArgs = new String[]{nasUserUid};
                    db.delete("SyncedViewInfoTable", whereClause, whereArgs);
                } else {
                    //both empty
                    //do nothing
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                close();
            }
        }
    }

    /**
     * A null where clause removes every row of the table; the deleted count is discarded.
     */
    public void deleteAll()
    {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                db.delete("SyncedViewInfoTable", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

	/**
	 * With CONFLICT_REPLACE, the only unique key in this schema is the _id primary key, so an
	 * existing row is replaced only when values carries its _id; otherwise a new row is added.
	 */
	public void insert(ContentValues values)
	{
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock)
        {
            try
            {
                //insert even on conflict, replacing the existing row
                db.insertWithOnConflict("SyncedViewInfoTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally {
                close();
            }
		}
	}
    /**
     * Updates every row for one nas_uid and NasUserUid pair and reports no count.
     */
    public void update(ContentValues values, String nasUid, String nasUserUid, boolean bUpdateTime) {

        if(nasUid == null && nasUserUid == null)
        {
            return;
        }

        if(bUpdateTime) {
            // The timestamp goes into the caller's ContentValues object, so the caller sees
            // complete_time set after the call.
            values.put("complete_time", QCL_HelperUtil.getUTCDateTimeNow());
        }
        SQLiteDatabase db = getWritableDatabase();
        synchronized(mDatabaseLock)
        {
            try {
                String whereClause = String.format("%s=? and %s=?", "nas_uid", "NasUserUid");
                String[] whereArgs = new String[]{nasUid, nasUserUid};
                db.updateWithOnConflict("SyncedViewInfoTable", values, whereClause, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally {
                close();
            }
        }
    }
	/**
	 * Updates rows matched by NAS ids, file_name and from_path, and returns the updated count, or
	 * 0 on failure. A complete_time stamp is added to the caller's values when bUpdateTime is set.
	 */
	public int update(ContentValues values, String nasUid, String nasUserUid, String fromPath, String fileName, boolean bUpdateTime)
	{
		int ret = 0;
        if(bUpdateTime)
        {
            values.put("complete_time", QCL_HelperUtil.getUTCDateTimeNow());
        }
        SQLiteDatabase db = getWritableDatabase();
        synchronized(mDatabaseLock)
        {
            try
            {
                // The placeholder order here puts file_name before from_path, and whereArgs
                // follows the same order.
                String whereClause = String.format("%s=? and %s=? and %s=? and %s=?", "nas_uid", "NasUserUid", "file_name", "from_path");
                String[] whereArgs = new String[]{nasUid, nasUserUid, fileName, fromPath};

                ret = db.updateWithOnConflict("SyncedViewInfoTable", values, whereClause, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally {
                close();
            }
        }
		return ret;
	}
    /**
     * Returns the base-class cursor over all rows for the QCL_SyncedViewDatabase descriptor,
     * without taking mDatabaseLock.
     */
    public Cursor queryAll() {
        Cursor c = null;
        QCL_SyncedViewDatabase base = new QCL_SyncedViewDatabase();
        c = basequeryAll(base);
        return c;
    }
    /**
     * Returns the row count, or -1 if the query threw or gave no cursor. Two null ids count the
     * whole table; otherwise both columns must match. The sort order has no effect on the count,
     * and this method does not take mDatabaseLock.
     */
    public int getCount(String nasUid, String nasUserUid) {
        int ret = -1;
        SQLiteDatabase db = getReadableDatabase();
        String sortOrder = "file_name ASC";
        Cursor c = null;
        try {
            if(nasUid == null && nasUserUid == null)
            {
                c = db.query("SyncedViewInfoTable", null, null, null, null, null, sortOrder);
            }
            else
            {
                c = db.query("SyncedViewInfoTable", null, "nas_uid=? and NasUserUid=?",
                        new String[]{nasUid, nasUserUid}, null, null, sortOrder);
            }
            if(c != null) {
                ret = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c != null)
                c.close();
        }
        // This close() is outside the try, but it still runs on failure because the catch swallows
        // the exception.
        close();
        return ret;
    }
	/**
	 * The lock is held only while the base helper builds the cursor, not while the caller reads
	 * it.
	 */
	public Cursor query(String nasUid, String nasUserUid, String fromPath, String fileName) {
        synchronized (mDatabaseLock) {
            Cursor c = null;
            QCL_SyncedViewDatabase base = new QCL_SyncedViewDatabase();
            c = basequery(base, nasUid, nasUserUid, fromPath, fileName);
            return c;
        }
	}
	/**
	 * Existence check on the same five keys that delete(serverID, ...) uses, delegated to the base
	 * helper without taking the lock here.
	 */
	public boolean queryFileExist(String serverID, String nasUid, String nasUserUid, String fromPath, String fileName)
	{
        QCL_SyncedViewDatabase base = new QCL_SyncedViewDatabase();
        boolean ret = basequeryFileExist(base, serverID,nasUid,nasUserUid,fromPath, fileName);
        return ret;
	}

    /**
     * Delegates the delete by server_unique_id to the base helper and returns its result, holding
     * mDatabaseLock for the whole call.
     */
    public boolean deleteByServerUniqueId(String serverID) {
        synchronized (mDatabaseLock) {
            QCL_QsyncTransferDatabase base = new QCL_QsyncTransferDatabase();
            return baseDeleteByServerUnqiueId(base, serverID);

        }
    }

    /**
     * Removes every row whose folder_sync_type equals the ordinal of SyncType.FOLDER_SYNC, for all
     * servers.
     */
    public void deleteAllFolderSync()
    {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try
            {
                String whereClause = String.format("%s=?", "folder_sync_type");
                // The type is stored as an enum ordinal, so reordering the SyncType constants
                // changes which stored rows match.
                String argu = String.valueOf(QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal());
                db.delete("SyncedViewInfoTable", whereClause, new String[]{argu});
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                close();
            }
		}
    }

    //新名字的目錄完整路徑相對路徑(把新的名字塞到中間填空)，舊遠端路徑，新遠端路徑，舊本地路徑，新本地路徑，folderSync資料庫型態
    public int renameDirectory(String serverUniqueId, String newName, String oldRemotePath, String newRemotePath, String oldLocalPath, String newLocalPath, QCL_OfflineFileInfoDatabaseManager.SyncType offlineType)
    {
        // Each update targets a single _id and overwrites updateCount, so the method returns the
        // result of the last update (0 or 1), not a total.
        int updateCount = 0;
        SQLiteDatabase db = getWritableDatabase();

        synchronized (mDatabaseLock)
        {
            Cursor c = null;
            String sortOrder;
            try {
                // Sorting by file_name only sets the order in which rows are rewritten.
                sortOrder = "file_name ASC";
                // Rows are matched by to_path being oldLocalPath or a path below it, so neither
                // "/x/a/b/c" nor the sibling "/a/bc" matches "/a/b"; the like pattern still
                // treats any % or _ inside oldLocalPath as wildcards.
                c = db.query("SyncedViewInfoTable", null, "server_unique_id=? and folder_sync_type=? and (to_path=? or to_path like ?)",
                        new String[]{serverUniqueId, String.valueOf(offlineType.ordinal()), oldLocalPath, (oldLocalPath.endsWith("/") ? oldLocalPath : oldLocalPath + "/") + "%"}, null, null, sortOrder);

                // When no row matches, the method returns 0 before any update, and the finally
                // block still closes the cursor and the database.
                if (c == null || !c.moveToFirst())
                    return 0;

                int idIndex = c.getColumnIndex("_id");
                int fromIndex = c.getColumnIndex("from_path");
                int toIndex = c.getColumnIndex("to_path");

                // Rows cannot be targeted without the _id column, so the method stops with 0.
                if (idIndex == -1)
                    return updateCount;

                do {
                    int rowId = c.getInt(idIndex);

                    String from = fromIndex != -1 ? c.getString(fromIndex) : "";
                    String to = toIndex != -1 ? c.getString(toIndex) : "";
                    // Only the leading old path is swapped, so a path segment repeated deeper in
                    // the path stays, e.g. "/a/b/a/f" with "/a" to "/z" becomes "/z/b/a/f".
                    String newFrom = from.startsWith(oldRemotePath) ? newRemotePath + from.substring(oldRemotePath.length()) : from;
                    // to_path is known to start with oldLocalPath, so only the tail is kept:
                    // oldLocalPath "/a/b", to "/a/b/c" and newLocalPath "/a/x" give "/a/x/c".
                    String newTo = newLocalPath + to.substring(oldLocalPath.length());

                    // A row whose from_path starts with newName is left unchanged, and the rows
                    // after it are still renamed.
                    boolean isTheRenameFolder = from.startsWith(newName);

                    ContentValues values = new ContentValues();
                    if (!isTheRenameFolder) {
                        values.put("from_path", newFrom);
                        values.put("to_path", newTo);
                    }

                    // The update repeats the server and sync-type filters alongside _id, so it
                    // cannot touch a row of another server.
                    String whereClause = String.format("%s=? and %s=? and %s=?", "server_unique_id", "folder_sync_type", "_id");
                    String[] whereArgs = new String[]{serverUniqueId, String.valueOf(offlineType.ordinal()), String.valueOf(rowId)};

                    if (!isTheRenameFolder)
                        updateCount = db.updateWithOnConflict("SyncedViewInfoTable", values, whereClause, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);

                } while (c.moveToNext());
            }catch (Exception e) {
                e.printStackTrace();
                // Any exception returns 0, but the rows already updated keep their new paths
                // because the loop does not run in a transaction.
                return 0;
            } finally {
                if(c != null)
                {
                    c.close();
                }

                close();
            }
        }
        return updateCount;
    }

    /**
     * Changes only file_name for rows at to_path equal to path with the old name; both paths stay
     * unchanged. Returns the updated count, or 0 on failure.
     */
    @Deprecated
    public int renameFile(String serverUniqueId, String path, String oldName, String newName, QCL_OfflineFileInfoDatabaseManager.SyncType offlineType)
    {
        int updateCount = 0;
        SQLiteDatabase db = getWritableDatabase();

        synchronized (mDatabaseLock)
        {
            try {

                ContentValues values = new ContentValues();
                values.put("file_name", newName);
                String whereClause = String.format("%s=? and %s=? and %s=? and %s=?", "server_unique_id", "folder_sync_type", "to_path", "file_name");
                String[] whereArgs = new String[]{serverUniqueId, String.valueOf(offlineType.ordinal()), path, oldName};

                updateCount = db.updateWithOnConflict("SyncedViewInfoTable", values, whereClause, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);

            }catch (Exception e)
            {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return updateCount;
    }

    /**
     * Writes the new file_name, from_path and to_path together. fromPath is stored as given, not
     * derived from the old value. Rows are found by the old to_path and old name under one server
     * and sync type.
     */
    public int renameFile(String serverUniqueId, String fromPath, String oldToPath, String newToPath, String oldName, String newName, QCL_OfflineFileInfoDatabaseManager.SyncType offlineType)
    {
        int updateCount = 0;
        SQLiteDatabase db = getWritableDatabase();

        synchronized (mDatabaseLock)
        {
            try {

                ContentValues values = new ContentValues();
                values.put("file_name", newName);
                values.put("from_path", fromPath);
                values.put("to_path", newToPath);
                String whereClause = String.format("%s=? and %s=? and %s=? and %s=?", "server_unique_id", "folder_sync_type", "to_path", "file_name");
                String[] whereArgs = new String[]{serverUniqueId, String.valueOf(offlineType.ordinal()), oldToPath, oldName};

                updateCount = db.updateWithOnConflict("SyncedViewInfoTable", values, whereClause, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);

            }catch (Exception e)
            {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        return updateCount;
    }
    /**
     * Deletes every row for one file except the one with the greatest non-empty modify_time. If no
     * such row has a non-empty modify_time, the subquery yields NULL, the _id != NULL test is
     * never true, and nothing is deleted.
     */
    public void reOrganizeTable(String from_path, String file_name, String serverUniqueId, String nas_uid, String NasUserUid) {
        String condition1 = "from_path = ? and file_name = ? and server_unique_id = ? and nas_uid = ? and NasUserUid = ? ";
        // For example, three matching rows with modify_time "", "t1" and "t2", where t2 sorts
        // after t1, leave only the "t2" row.
        String QUERY_DELETE_DUPLICATED_ITEMS = String.format("Delete from %s where %s and _id != (select _id from %s where %s and %s != '' order by %s DESC limit 1)",
                "SyncedViewInfoTable",
                condition1,
                "SyncedViewInfoTable",
                condition1,
                "modify_time",
                "modify_time");
        // the condition appears twice, so its arguments are bound twice
        Object[] bindArgs = new Object[]{from_path, file_name, serverUniqueId, nas_uid, NasUserUid,
                from_path, file_name, serverUniqueId, nas_uid, NasUserUid};
        // The delete goes through execSQL with bound arguments, so no deleted-row count is
        // returned.
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mDatabaseLock) {
            try {
                db.execSQL(QUERY_DELETE_DUPLICATED_ITEMS, bindArgs);
            } catch (Exception e) {

            }

        }
    }
}
