/*
 * Stores and queries transfer-task rows in one SQLite table, transferStatus, where each row is
 * identified per file by server, NAS and user ids, source path and file name, plus an
 * autoincrement _id. The helper opens the shared default database and ensures the table both on
 * create and on every open. Most methods then get a readable or writable handle, run one query or
 * change, and close the helper afterwards. Most writes run inside the inherited mDatabaseLock.
 * Methods that return a Cursor leave the database open and hand the cursor to the caller. Status
 * filters arrive as ready-made SQL lists and go straight into IN or NOT IN clauses, and a row's
 * status can be saved into its _prev columns and later restored.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.base.QCL_QsyncBaseDatabase;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class QCL_QsyncTransferDatabaseManager extends QCL_QsyncBaseDatabase
{
	/**
	 * Schema version handed to the base helper's constructor.
	 */
	private final static int DATABASEVERSION_QSYNC_TRANSFER = 4;

	public QCL_QsyncTransferDatabaseManager(Context context)
	{
		// Uses the default database name from QCL_SQLiteDatabaseManager, so this table lives in
		// the same file as whatever else is created under that name.
		super(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, DATABASEVERSION_QSYNC_TRANSFER);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{	
		// The "if not exists" clause makes the statement a no-op when the table is already there;
		// it is repeated in onOpen below.
		synchronized(mDatabaseLock)
		{
		  db.execSQL("CREATE TABLE if not exists transferStatus (_id INTEGER primary key autoincrement, server_unique_id text not null, server_name text, file_name text not null, "+"extension"+" text not null, "+
		  "file_size text, from_path text, to_path text, display_path text, new_remotePath text DEFAULT '', new_localPath text DEFAULT '', download_dest text, task_status text, task_todo text, action_type INTEGER, "+
		  "task_status_prev text, task_todo_prev text, action_type_prev INTEGER, content_type text, "+
		  "insert_time DATETIME, modify_time DATETIME, complete_time DATETIME, image_url text, file_id text, "+"type"+" text, "+
		  "local_file_last_modify_time"+" DATETIME, "+"nas_uid"+" text, "+"NasUserUid"+" text, "+
		  "device_wiped text, upload_id text, folder_sync_type INTEGER default 0);");
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{
		// Runs on every open. The table is therefore ensured even when the database file already
		// existed at this version and onCreate was skipped.
		synchronized(mDatabaseLock)
		{
		  db.execSQL("CREATE TABLE if not exists transferStatus (_id INTEGER primary key autoincrement, server_unique_id text not null, server_name text, file_name text not null, "+"extension"+" text not null, "+
		  "file_size text, from_path text, to_path text, display_path text, new_remotePath text DEFAULT '', new_localPath text DEFAULT '', download_dest text, task_status text, task_todo text, action_type INTEGER, "+
		  "task_status_prev text, task_todo_prev text, action_type_prev INTEGER, content_type text, "+
		  "insert_time DATETIME, modify_time DATETIME, complete_time DATETIME, image_url text, file_id text, "+"type"+" text, "+
		  "local_file_last_modify_time"+" DATETIME, "+"nas_uid"+" text, "+"NasUserUid"+" text, "+
		  "device_wiped text, upload_id text, folder_sync_type INTEGER default 0);");
		}
	}
	
	@Override
	public synchronized void close() {
        super.close();
    }
	
	/**
	 * Opens the database once so that onCreate or onOpen run and the table exists, then releases
	 * the helper straight away; the returned handle is not kept.
	 */
	public void initDatabase()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		close();
	}
	
	/**
	 * Returns an open Cursor that the caller must close; the helper is not closed here, and null
	 * comes back if the query throws. transferCondition must be a comma-separated SQL list, such
	 * as quoted status values, because it is pasted into the IN or NOT IN clause.
	 */
	public Cursor getTransferStatus(String NasId, String NasUserUid, int action_type, String transferCondition, boolean isCompleted)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;
		String condition = "Not in";	  	
		String orderBy = "";
		
		// Completed rows are those whose task_status is in the list, and they come
		// newest-completed first. Pending rows are those not in the list, and they come
		// oldest-inserted first. Both orders put higher folder_sync_type values ahead.
		if(isCompleted)
		{
			condition = "in";
			orderBy = "folder_sync_type"+" DESC, "+"complete_time"+" DESC";
		}
		else
		{
			orderBy = "folder_sync_type"+" DESC, "+"insert_time"+" ASC";
		}
		
		try
		{
			// Without a NAS id every row of the action type matches. With one, folder-sync rows
			// match whatever their owner, and all other rows must also match both nas_uid and
			// NasUserUid.
			if(NasId == null)
			{
				c = db.query("transferStatus", null, String.format("%s =? and %s %s (%s)", "action_type", "task_status", condition, transferCondition), new String[]{String.valueOf(action_type)}, null, null, orderBy);
			}
			else
			{
				c = db.query("transferStatus", null, String.format("%s =? and %s %s (%s) and (%s = %d or (%s =? and %s =?))", "action_type", "task_status", condition, transferCondition, "folder_sync_type", QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal(), "nas_uid", "NasUserUid"),
						new String[]{String.valueOf(action_type), NasId, NasUserUid}, null, null, orderBy);
			}
		}
		catch(Exception ex)
		{
			DebugLog.log(ex);
		}
		
		return c;
	}
	
	/**
	 * The method is synchronized on this object as well as reading, and it closes the helper when
	 * it finishes; on any error it returns 0.
	 */
	public synchronized int getTransferStatusCount(String server_unique_id, int action_type) 
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		int itemCount = 0;

		try
		{
			// count('action_type') counts a non-null string literal, so every row that matches the
			// where clause is counted. The fallback query's count(action_type) counts only rows
			// whose action_type is not null.
			if(server_unique_id != null && !server_unique_id.isEmpty())
			{
				cursor = db.rawQuery(String.format("Select count('%s') as %s from %s where %s =? and %s =? ", "action_type", "itemCount", "transferStatus", "action_type", "server_unique_id"), new String[]{String.valueOf(action_type), server_unique_id});
			}
			else
				cursor = db.rawQuery("Select count(action_type) as itemCount from transferStatus where action_type =?", new String[]{String.valueOf(action_type)});

			if(cursor!=null)
				if(cursor.moveToFirst())itemCount = cursor.getInt(cursor.getColumnIndexOrThrow("itemCount"));
		}
		catch(Exception ex)
		{
			DebugLog.log(ex);
		}
		finally {
			if(cursor != null)
			{
				cursor.close();
			}
			if(db != null)
			{
				this.close();
			}
		}

        return itemCount; 
	}

	/**
	 * Looks a row up by primary key and returns an open Cursor, or null on error. The caller
	 * closes it, and the helper stays open.
	 */
	public Cursor getTransferStatusItem(int itemId)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;
		
		try
		{
			c = db.query("transferStatus", null, String.format("%s =?", "_id"), new String[]{String.valueOf(itemId)}, null, null, null);
		}
		catch(Exception ex)
		{
			DebugLog.log(ex);
		}
		
		return c;
	}

	/**
	 * The lookup itself is delegated to basequery of the base class. This method returns the _id
	 * of the first row found, or -1 when there is no row or the lookup throws. Only the cursor is
	 * closed here, not the helper.
	 */
	public long queryDBid(String server_unique_id, String nas_uid, String userUid, String from_path, String file_name)
	{
		Cursor cursor = null;
		long id = -1;
		try
		{
			QCL_QsyncTransferDatabase db = new QCL_QsyncTransferDatabase();
			cursor = basequery(db, server_unique_id, nas_uid, userUid, from_path, file_name);
			if(cursor!=null)
			{
				if(cursor.moveToFirst())
				{
					id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally {
			if(cursor != null)cursor.close();
		}
		return id;
	}

	/**
	 * Copies the row's current task_status, task_todo and action_type into task_status_prev,
	 * task_todo_prev and action_type_prev, so that reStorePreviousTransferStatusInfo can put them
	 * back later. When queryDBid returns -1 no row has that _id, and the update changes nothing.
	 */
	public void storePreviousTransferStatusInfo(String server_unique_id, String nas_uid, String userUid, String from_path, String file_name)
	{
		long id = queryDBid(server_unique_id, nas_uid, userUid, from_path, file_name);  
		SQLiteDatabase db = this.getWritableDatabase();
		// Each scalar subquery reads one column from the same row, so the three copies all take
		// the values held before this statement ran.
		String sqlStr = String.format("Update %s set %s = (Select %s %s), %s = (Select %s %s), %s = (Select %s %s) where _id=%s",
				                        "transferStatus",
				                        "task_status_prev", 
				                        "task_status",
				                        String.format("from %s where _id=%s", "transferStatus", id),
				                        "task_todo_prev",
				                        "task_todo",
				                        String.format("from %s where _id=%s", "transferStatus", id),
				                        "action_type_prev",
				                        "action_type",
				                        String.format("from %s where _id=%s", "transferStatus", id),
				                        id);		  		
		
		synchronized(mDatabaseLock)
		{
		    db.execSQL(sqlStr);
		}
	}

	/**
	 * The reverse of storePreviousTransferStatusInfo: it writes the saved _prev values back into
	 * task_status, task_todo and action_type. If nothing was stored first, the _prev columns may
	 * still be null, and those nulls are then copied over the live status.
	 */
	public void reStorePreviousTransferStatusInfo(String server_unique_id, String nas_uid, String userUid, String from_path, String file_name)
	{
		long id = queryDBid(server_unique_id, nas_uid, userUid, from_path, file_name);  
		SQLiteDatabase db = this.getWritableDatabase();
		String sqlStr = String.format("Update %s set %s = (Select %s %s), %s = (Select %s %s), %s = (Select %s %s) where _id=%s",
				                        "transferStatus", 
				                        "task_status", 
				                        "task_status_prev",
				                        String.format("from %s where _id=%s", "transferStatus", id),
				                        "task_todo",
				                        "task_todo_prev",
				                        String.format("from %s where _id=%s", "transferStatus", id),
				                        "action_type",
				                        "action_type_prev",
				                        String.format("from %s where _id=%s", "transferStatus", id),
				                        id);		  		
		
		synchronized(mDatabaseLock)
		{
		    db.execSQL(sqlStr);
		}
	}
	
	/**
	 * Counts rows whose task_status is not in statusCondition. It returns 0 on error, and the
	 * finally block still runs and closes the cursor and the helper before that 0 is returned.
	 */
	public int getTransferStatusIncompleteCount(String server_unique_id, int action_type, String statusCondition) 
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		int itemCount = 0;
		
		try
		{
			if(action_type < 0) //negative action type: count every action type
		    {
				// With a server id, folder-sync rows are counted whatever their server, and other
				// rows only when server_unique_id matches.
				if(server_unique_id != null && !server_unique_id.isEmpty())
		    	{
					cursor = db.rawQuery(String.format("Select count('%s') as %s from %s where %s Not in (%s) and (%s = %d or (%s =?))", "action_type", "itemCount", "transferStatus", "task_status", statusCondition, "folder_sync_type", QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal(), "server_unique_id"), new String[]{server_unique_id});
		    	}
		    	else
		    		cursor = db.rawQuery(String.format("Select count('%s') as %s from %s where %s Not in (%s)", "action_type", "itemCount", "transferStatus", "task_status", statusCondition), null);
		    }
		    else
		    {
		    	if(server_unique_id != null && !server_unique_id.isEmpty())
		    	{
		    		cursor = db.rawQuery(String.format("Select count('%s') as %s from %s where %s =? and %s Not in (%s) and (%s = %d or (%s =?))", "action_type", "itemCount", "transferStatus", "action_type", "task_status", statusCondition, "folder_sync_type", QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal(), "server_unique_id"), new String[]{String.valueOf(action_type), server_unique_id});
		    	}
		        else
		    	    cursor = db.rawQuery(String.format("Select count('%s') as %s from %s where %s =? and %s Not in (%s)", "action_type", "itemCount", "transferStatus", "action_type", "task_status", statusCondition), new String[]{String.valueOf(action_type)});
		    }
		  
		    if(cursor!=null)
		        if(cursor.moveToFirst())itemCount = cursor.getInt(cursor.getColumnIndexOrThrow("itemCount"));
		}
		catch(Exception ex)
		{
			DebugLog.log(ex);
			return 0;
		}
		finally {
			if(cursor != null)
			{
				cursor.close();
			}
			
			if(db != null)
			{
				this.close();
			}
		}
        
        return itemCount; 
	}

	/**
	 * targetActionTypeList is pasted into an IN clause, so it must be a comma-separated list of
	 * numbers such as "1,2". It returns the number of those rows not yet in the given task
	 * statuses, or 0 on error.
	 */
	public int getTransferStatusIncompleteCountOnlyForSyncType(String targetActionTypeList, String transferCondition)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		int itemCount = 0;

		try
		{
		  cursor = db.rawQuery(String.format("select count('%s') as %s from %s where %s in (%s) and %s Not in (%s)", "action_type", "itemCount", "transferStatus", "action_type", targetActionTypeList, "task_status", transferCondition), null);
		  
		  if(cursor!=null)
			  if(cursor.moveToFirst())itemCount = cursor.getInt(cursor.getColumnIndexOrThrow("itemCount"));
		}
		catch(Exception ex)
		{
			DebugLog.log(ex);
			return 0;
		}
		finally {
			if(cursor != null)
			{
				cursor.close();
			}
			
			if(db != null)
			{
				this.close();
			}
		}
        
        return itemCount; 
	}

	/**
	 * Selects rows of one folder_sync_type whose status is outside transferCondition. The result
	 * is narrowed to one NAS user only when both nasId and nasUserUid are given. The caller owns
	 * the returned Cursor, which is null on error.
	 */
	public Cursor getItemTransferStatusFail(String nasId, String nasUserUid, int syncType, String transferCondition)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;

		try
		{
			if(nasId != null && nasUserUid != null) 
				c = db.rawQuery(String.format("Select * from %s where %s = %d and %s Not in (%s) and %s = ? and %s = ?", "transferStatus", "folder_sync_type", syncType, "task_status", transferCondition, "nas_uid", "NasUserUid"), new String[]{nasId, nasUserUid});
			else
				c = db.rawQuery(String.format("Select * from %s where %s = %d and %s Not in (%s)", "transferStatus", "folder_sync_type", syncType, "task_status", transferCondition), null);
		}
		catch(Exception ex)
		{
			DebugLog.log(ex);
		}

		return c;
	}

	@Deprecated
	public Cursor getInCompletedTransferItem(String server_unique_id, String nasId, String nasUserUid, int action_type, String transferStatusCondition)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;

		try
		{
			// With a null nasId the server and user arguments are ignored and only action_type and
			// status filter the rows.
			if(nasId == null)
			{
				c = db.query("transferStatus", null, String.format("%s =? and %s Not in(%s)", "action_type", "task_status", transferStatusCondition), new String[]{String.valueOf(action_type)}, null, null, null);
			}
			else
			{
				c = db.query("transferStatus", null, String.format("%s =? and %s =? and %s =? and %s =? and %s Not in(%s)", "server_unique_id", "nas_uid", "NasUserUid", "action_type", "task_status", transferStatusCondition), new String[]{server_unique_id, nasId, nasUserUid, String.valueOf(action_type)}, null, null, null);
			}
		}
		catch(Exception ex)
		{
			DebugLog.log(ex);
		}

		return c;
	}
	
	/**
	 * Upserts each ContentValues by its identity columns. It returns the row count of the last
	 * update attempted, which is 0 when that last item was inserted rather than updated, and -1
	 * for a null list or when no item was processed.
	 */
	public int insertTransferStatus(ArrayList<ContentValues> values)
	{
		long id = -1;
		int rc = -1;
		boolean innerTransaction = false;
		
		if(values==null)return rc;    
		SQLiteDatabase db = this.getWritableDatabase();
				
		ArrayList<ContentValues> insertItem = new ArrayList<ContentValues>();
		synchronized(mDatabaseLock)
		{
			try
			{
				// A single value runs without an explicit transaction. Two or more share one
				// transaction, and the finally block ends it.
				if(values.size() > 1)
				{
					db.beginTransaction();
					innerTransaction = true;
				}
				
				for(ContentValues value: values)
				{
					String serverUniqueId = value.getAsString("server_unique_id");
					String nasUid = value.getAsString("nas_uid");
					String nasUserUid = value.getAsString("NasUserUid");
					String fileName = value.getAsString("file_name");
					String filePath = value.getAsString("from_path");
					
					// modify_time is taken out before the update, so an existing row keeps its
					// stored modify_time. It is put back only for an insert, which means the
					// caller's object loses modify_time whenever the update path is taken.
					String modify_time = value.getAsString("modify_time");
					value.remove("modify_time");
					
					// Rows with an empty from_path are skipped, because from_path is part of the
					// identity used to match rows.
					if(filePath.isEmpty())
					{
						DebugLog.log("error: fromPath is empty");
						continue;
					}
					
					rc = db.updateWithOnConflict("transferStatus", value, "server_unique_id=? and nas_uid=? and NasUserUid=? and file_name=? and from_path=?", new String[]{serverUniqueId, nasUid, nasUserUid, fileName, filePath}, SQLiteDatabase.CONFLICT_REPLACE);
					if(rc > 0)
						continue;
					
					value.put("modify_time", modify_time);
					// A failed insert returns -1 instead of throwing under CONFLICT_ABORT. Such
					// items are collected and retried below.
					id = db.insertWithOnConflict("transferStatus", null, value, SQLiteDatabase.CONFLICT_ABORT);
					
					if(id == -1)
						insertItem.add(value);					
				}
				
				if(insertItem.size() > 0)
				{
					// Before the retry, the work so far is committed, the method pauses 100 ms,
					// and a new transaction is opened. The finally block ends that second
					// transaction.
					if(innerTransaction)
					{
					    db.setTransactionSuccessful();
					    db.endTransaction();
					    Thread.sleep(100);
					    db.beginTransaction();					
					}
					
					for(ContentValues value: insertItem)
					{
						id = db.insertWithOnConflict("transferStatus", null, value, SQLiteDatabase.CONFLICT_NONE);
					}
				}
				
				if(innerTransaction)
			        db.setTransactionSuccessful();
			}
			catch(Exception ex)
			{
				DebugLog.log(ex);
			}
			finally {
				if(innerTransaction)
					db.endTransaction();
				
				this.close();
			}
		}
		
		return rc;
	}

    /**
     * Stamps complete_time into the caller's ContentValues when asked, then updates the rows
     * matched by NAS id, user id, file name and from_path. server_unique_id is not part of this
     * match. It returns the number of rows changed, or 0 on error.
     */
    public int update(ContentValues value, String nasId, String nasUserUid, String fromPath, String fileName, boolean completeTimeUpdate)
    {
    	if(completeTimeUpdate)value.put("complete_time", QCL_HelperUtil.getUTCDateTimeNow());  
    	
		int rc = 0;
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		synchronized(mDatabaseLock)
		{		
			try
			{ 
				rc = db.updateWithOnConflict("transferStatus", value, "nas_uid=? and NasUserUid=? and file_name=? and from_path=?",
						new String[]{nasId, nasUserUid, fileName, fromPath}, SQLiteDatabase.CONFLICT_REPLACE);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally {
				this.close();
			}
		}
		
		return rc;
    }

    /**
     * The where string is used as is, with no bind arguments. A null where updates every row in
     * the table, because that is how SQLiteDatabase treats a null where clause. Only SQLException
     * is caught here.
     */
    public int updateTransferStatus(ContentValues value, String where)
    {
    	int rc = 0;
    	
		SQLiteDatabase db = this.getWritableDatabase();
				
		synchronized(mDatabaseLock)
		{
		    try
		    {
		    	rc = db.updateWithOnConflict("transferStatus", value, where, null, SQLiteDatabase.CONFLICT_REPLACE); 
		    }
		    catch(SQLException ex)
		    {
		    	DebugLog.log(ex.getMessage());
		    }
		    finally {
		    	this.close();
		    } 
		}
		
		return rc;
    }

	public int updateTransferStatusById(ContentValues value, int id)
	{
		int rc = 0;

		SQLiteDatabase db = this.getWritableDatabase();

		synchronized(mDatabaseLock)
		{
			try
			{
				rc = db.updateWithOnConflict("transferStatus", value, String.format("%s = %d", "_id", id), null, SQLiteDatabase.CONFLICT_REPLACE);
			}
			catch(SQLException ex)
			{
				DebugLog.log(ex.getMessage());
			}
			finally {
				this.close();
			}
		}

		return rc;
	}
	
	/**
	 * Builds an id list such as "(4,8)" from [4, 8]; one id gives "(5)". A null or empty list
	 * returns 0 before the database is opened.
	 */
	public int updateTransferStatusByIdList(ContentValues value, String condition, ArrayList<Integer> idList)
	{
		int rc = 0;
		String formattedIdList = "";
		
		if(idList != null && idList.size() > 0)
		{
			int idListCount = idList.size();
			for(int i = 0; i <idListCount ; i++)
			{
				if(i==0)formattedIdList+="(";
				if(i==idListCount-1)
					formattedIdList+=String.valueOf(idList.get(i))+")";
				else
					formattedIdList+=String.valueOf(idList.get(i))+",";
			}
		}
		else
			return 0;
		
		SQLiteDatabase db = this.getWritableDatabase();
				
		synchronized(mDatabaseLock)
		{
		    try
		    {
		    	// idList is never null at this point, so the first branch is always taken. For
		    	// example, condition "task_status='X'" with ids [4, 8] gives the clause
		    	// "task_status='X' and  _id in (4,8)", and an empty condition gives " _id in
		    	// (4,8)".
		    	rc = db.updateWithOnConflict("transferStatus", value, idList!=null?String.format("%s %s in %s", condition!=null&&!condition.isEmpty()?condition+" and ":"","_id", formattedIdList):String.format("%s", condition==null||condition.isEmpty()?"":condition), null, SQLiteDatabase.CONFLICT_REPLACE); 
		    }
		    catch(SQLException ex)
		    {
		    	DebugLog.log(ex.getMessage());
		    }
		    finally {
		    	this.close();
		    } 
		}
		
		return rc;
	}
    
	public int removeTransferStatusItem(int id)
	{
		int rc = 0;

		SQLiteDatabase db = this.getWritableDatabase();

		synchronized(mDatabaseLock)
		{
			try
			{
				rc = db.delete("transferStatus", "_id=?", new String[]{String.valueOf(id)});
			}
			catch(SQLException ex)
			{
				DebugLog.log(ex.getMessage());
			}
			finally {
				this.close();
			}
		}

		return rc;
	}

	/**
	 * Deletes every listed _id in one statement built the same way as the list in
	 * updateTransferStatusByIdList. It always returns 0, so the result carries no count of deleted
	 * rows.
	 */
	public int removeTransferStatusItem(ArrayList<Integer> ids)
	{
		if(ids != null && ids.size() > 0)
		{
			String formattedIdList = "";
			
			int idListCount = ids.size();
			for(int i = 0; i <idListCount ; i++)
			{
				if(i==0)formattedIdList+="(";
				if(i==idListCount-1)
					formattedIdList+=String.valueOf(ids.get(i))+")";
				else
					formattedIdList+=String.valueOf(ids.get(i))+",";
			}
			
		    String deleteHisStr = String.format("Delete from %s where %s in %s", "transferStatus", "_id", formattedIdList);
		
		    SQLiteDatabase db = this.getWritableDatabase();
		
		    synchronized(mDatabaseLock)
		    {
			    try
			    {
				  db.execSQL(deleteHisStr);
			    }
			    catch(SQLException ex)
			    {
				  DebugLog.log(ex.getMessage());
			    }
			    finally {
				  this.close();
			  }
		   }		
		}

		return 0;
	}

	/**
	 * Removes the rows matched by NAS id, user id, source path and file name, and returns how many
	 * were deleted, or 0 on error.
	 */
	public int delete(String nasId, String nasUserUid, String fromPath, String fileName)
	{
		int rc = 0;
		
		SQLiteDatabase db = this.getWritableDatabase();
				
		synchronized(mDatabaseLock)
		{
			try
			{
				rc = db.delete("transferStatus", "nas_uid=? and NasUserUid=? and from_path=? and file_name=?", new String[]{nasId, nasUserUid, fromPath, fileName});
		    }
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally {
				this.close();
			}
		}
		
		return rc;
	}

	public void delete(String nasId, String nasUserUid)
	{
		// When both ids are empty strings, none of the three branches below runs and nothing is
		// deleted. When only one id is empty, rows are removed by the other id alone.
		if(nasId == null && nasUserUid == null)return;
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		synchronized(mDatabaseLock)
		{
			try
			{
			    if(!nasId.equals("") && !nasUserUid.equals(""))
			        db.delete("transferStatus", "nas_uid=? and NasUserUid=?", new String[]{nasId, nasUserUid});
				else if(!nasId.equals("") && nasUserUid.equals(""))
				    db.delete("transferStatus", "nas_uid=?", new String[]{nasId});
			    else if(nasId.equals("") && !nasUserUid.equals(""))
			    	db.delete("transferStatus", "NasUserUid=?", new String[]{nasUserUid});
		    }
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally {
				this.close();
			}
		}
	}

	/**
	 * The deletion is delegated to the base class while mDatabaseLock is held.
	 */
	public boolean deleteByServerUniqueId(String server_unique_id)
	{
		synchronized(mDatabaseLock)
		{
		    QCL_QsyncTransferDatabase db = new QCL_QsyncTransferDatabase();
		    
		    return baseDeleteByServerUnqiueId(db, server_unique_id);
		}		
	}
	
	public void deleteAllFolderSync()
	{
		SQLiteDatabase db = this.getWritableDatabase();
				
		synchronized(mDatabaseLock)
		{
			try
			{			
				// Removes every row whose folder_sync_type equals the ordinal of FOLDER_SYNC,
				// whatever its server or user.
				db.delete("transferStatus", "folder_sync_type=?", new String[]{String.valueOf(QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal())}); 
		    }
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally {
				this.close();
			}
		}
	}
	
	/**
	 * A file is matched exactly by to_path and file_name, while a directory is matched by its path
	 * prefix. It returns the number of rows deleted, or 0 on error.
	 */
	public int deleteByLocalPath(boolean isDir, String nasId, String nasUserUid, String toPath, String fileName)
	{
		int rc = 0;
		
		SQLiteDatabase db = this.getWritableDatabase();
				
		synchronized(mDatabaseLock)
		{
			try
			{
				// For a directory, the rows of toPath and of every path below it are removed, so a
				// sibling sharing its start stays. LIKE treats '%' and '_' in toPath as wildcards.
				if(isDir)
				    rc = db.delete("transferStatus", "nas_uid=? and NasUserUid=? and (to_path=? or to_path like ?)", new String[]{nasId, nasUserUid, toPath, (toPath.endsWith("/") ? toPath : toPath+"/")+"%"}); 
				else
					rc = db.delete("transferStatus", "nas_uid=? and NasUserUid=? and to_path=? and file_name=?", new String[]{nasId, nasUserUid, toPath, fileName}); 
		    }
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally {
				this.close();
			}
		}
		
		return rc;
	} 
	
	@Deprecated
	public int renameDirectory(String server_unique_id, String oldDirectory, String newDirectory)
	{
		int rc = 0;
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		Cursor c = null; 
		
		try
		{
			// LIKE with '%' on both sides selects every row whose to_path contains oldDirectory
			// anywhere, not only at its start.
			c = db.query("transferStatus", null, "server_unique_id=? and to_path like ?", new String[]{server_unique_id, "%"+oldDirectory+"%"}, null, null, "file_name"+" ASC");
		
			if(c!=null)
			{
				if(c.moveToFirst())
				{	
					String from_path;
					String to_path;
					int id_index    = c.getColumnIndex("_id");
					int from_index  = c.getColumnIndex("from_path");
					int to_index    = c.getColumnIndex("to_path");
			
					// Returns 0 when the cursor has no _id column; the finally block still closes
					// the cursor and the helper.
					if(id_index==-1) return 0;
				
					do
					{
					    int id=c.getInt(id_index);		    
		            
					    String fromDir = from_index==-1?"":c.getString(from_index);
					    String toDir =   to_index==-1?"":c.getString(to_index);
			            
					    // String.replace rewrites every occurrence of oldDirectory. For example,
					    // oldDirectory "/a" and newDirectory "/x" turn "/a/b" into "/x/b".
					    from_path = fromDir.replace(oldDirectory, newDirectory);
					    to_path   = toDir.replace(oldDirectory, newDirectory);
		             	           
					    ContentValues newContent = new ContentValues();
					    newContent.put("from_path", from_path);
					    newContent.put("to_path", to_path);
		            
					    // Rows whose task_todo is DELETE_AT_LOCAL are left unchanged. rc keeps
					    // only the count of the last update, so it is 0 or 1.
					    rc = db.updateWithOnConflict("transferStatus", newContent, "server_unique_id=? and _id=? and task_todo!=?", new String[]{server_unique_id, String.valueOf(id), "DELETE_AT_LOCAL"}, SQLiteDatabase.CONFLICT_REPLACE);		            
					}
					while(c.moveToNext());				
				}
			}	
			
		}		
		catch(Exception ex)
		{
			ex.printStackTrace();
			return 0;
		}
		finally {
			if(c!=null)
				c.close();
			this.close();
		} 
		
		return rc;
	}
	
	/**
	 * Renames only file_name, for rows whose to_path equals the given directory exactly. Unlike
	 * the newer overload, it runs without mDatabaseLock and does not skip rows marked
	 * DELETE_AT_LOCAL.
	 */
	@Deprecated
	public int renameFile(String server_unique_id, String directory, String oldFileName, String newFileName)
	{
		int rc = 0;
		
		SQLiteDatabase db = this.getWritableDatabase();
				
		try
		{
			ContentValues values = new ContentValues();
			values.put("file_name", newFileName);
			rc = db.updateWithOnConflict("transferStatus", values, "server_unique_id=? and to_path=? and file_name=?", new String[]{server_unique_id, directory, oldFileName}, SQLiteDatabase.CONFLICT_REPLACE); 			
		}		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally {
			this.close();
		} 
		
		return rc;
	} 
	
    /**
     * Moves a row to a new name and location in one update. from_path takes newDirectoryFordb and
     * to_path takes newDirectory, and the row is matched by its old to_path and old file name.
     * Rows pending DELETE_AT_LOCAL are not touched.
     */
    public int renameFile(String server_unique_id, String newDirectoryFordb, String oldDirectory, String newDirectory, String oldFileName, String newFileName)
    {
      int rc = 0;
		
      SQLiteDatabase db = this.getWritableDatabase();
		
      synchronized(mDatabaseLock)
      {
		try
		{
			ContentValues values = new ContentValues();
			values.put("file_name", newFileName);
			values.put("from_path", newDirectoryFordb);
			values.put("to_path", newDirectory);
			rc = db.updateWithOnConflict("transferStatus", values, "server_unique_id=? and to_path=? and file_name=? and task_todo!=?", new String[]{server_unique_id, oldDirectory, oldFileName, "DELETE_AT_LOCAL"}, SQLiteDatabase.CONFLICT_REPLACE); 			
		}		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally {
			this.close();
		}
      }
		
		return rc;
    }	
	
	public void reOrgnizeTable(String fromPath, String fileName, String server_unique_id, String nasUid, String nasUserUid)
	{			
		// keeps only the most recently modified row for this item
		String itemCondition = "from_path = ? and file_name = ? and server_unique_id = ? and nas_uid = ? and NasUserUid = ? ";
		// The same five-placeholder condition appears twice, once in the outer delete and once in
		// the subquery. Rows with an empty modify_time are never chosen as the row to keep. If no
		// row has a non-empty modify_time, the subquery yields NULL, "_id != NULL" is never true,
		// and nothing is deleted.
		String deleteHisStr = String.format("Delete from %s where %s and _id != (select _id from %s where %s and %s != '' order by %s DESC limit 1)", 
				"transferStatus", 
				itemCondition,
				"transferStatus",  
				itemCondition,
				"modify_time", 
				"modify_time"
			);
		// Ten bind arguments are needed, the five item values twice, in the same order as the two
		// copies of itemCondition.
		Object[] bindArgs = new Object[]{fromPath, fileName, server_unique_id, nasUid, nasUserUid,
				fromPath, fileName, server_unique_id, nasUid, nasUserUid};
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		synchronized(mDatabaseLock)
		{
			try
			{
				// Any failure is swallowed here, and this method does not close the helper.
				db.execSQL(deleteHisStr, bindArgs);
			}
			catch(Exception ex)
			{
			}
		}	
	}
	
	/**
	 * Writes upload_id onto the row matched by server, from_path, to_path and file name. It only
	 * updates an existing row: when none matches it returns 0 and inserts nothing.
	 */
	public int insertOrUpdateUploadId(String uploadId, String serverUniqueId, String fromPath, String toPath, String fileName)
	{
		int rc = 0;
	
		SQLiteDatabase db = this.getWritableDatabase();
		
		synchronized(mDatabaseLock)
		{
			try
			{
				ContentValues values = new ContentValues();
				values.put("upload_id", uploadId);
			
				rc = db.updateWithOnConflict("transferStatus", values, String.format("%s=? and %s=? and %s=? and %s=?", "server_unique_id", "from_path", "to_path", "file_name"), new String[]{serverUniqueId, fromPath, toPath, fileName}, SQLiteDatabase.CONFLICT_REPLACE);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				this.close();
			}
		}
		
		return rc;
	}
	
	/**
	 * Reads upload_id from the first row that matches the same four columns used by
	 * insertOrUpdateUploadId. It returns null when no row matches or the query throws, and it
	 * closes both the cursor and the helper.
	 */
	public String getUploadId(String serverUnqueId, String fromPath, String toPath, String fileName)
	{	
		String uploadId = null;
		Cursor cursor = null;
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		try
		{
			cursor = db.rawQuery(String.format("Select %s from %s where %s=? and %s=? and %s=? and %s=?", "upload_id", "transferStatus", "server_unique_id", "from_path", "to_path", "file_name"), new String[]{serverUnqueId, fromPath, toPath, fileName});
		
			if(cursor!=null)
				if(cursor.moveToFirst())
				{
					uploadId = cursor.getString(cursor.getColumnIndexOrThrow("upload_id"));
				}
		}
		catch(Exception ex)
		{
			return null;
		}
		finally {
			if(cursor != null)
			{
				cursor.close();
			}
			
			if(db != null)
			{
				this.close();
			}
		}
		
		return uploadId;		
	} 
}
