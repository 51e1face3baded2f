/*
 * Holds one shared helper for the database "CgiWrapper.db" at version 1 and hands its writable
 * database to callers such as CommInfo. createResponseTable creates the CommInfo table and then
 * one table per response item class, built by createResponseTableCmd with "responseId" as the key
 * argument. onUpgrade has an empty body, so raising ApiDbVer leaves the existing tables unchanged.
 */
package com.zendavel.nasapi.cgiwrapper.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.apiframework.db.ApiDbHelper;
import com.zendavel.nasapi.response.filemanager.ExtractedFileListResponse;
import com.zendavel.nasapi.response.filemanager.FileListResponse;
import com.zendavel.nasapi.response.filemanager.FolderListResponse;
import com.zendavel.nasapi.response.musicstation.SongListResponse;
import com.zendavel.nasapi.response.myqcloud.CloudLinkResponse;
import com.zendavel.nasapi.response.videostation.AlbumListResponse;
import com.zendavel.nasapi.response.videostation.MLSettingResponse;
import com.zendavel.nasapi.response.videostation.ShareFolderListResponse;
import com.zendavel.nasapi.response.videostation.TimeLineListResponse;

/**
 * NasApiDbHelper manages database creation and version management.
 */

public class NasApiDbHelper extends ApiDbHelper {

    // singleton instance
    public static NasApiDbHelper instance ;
    /**
     * Guards the first creation of the shared instance in getInstance.
     */
    private static Object lock = new Object() ;

    public static final int ApiDbVer = 1 ;
    public static final String ApiDbName = "CgiWrapper.db" ;

    public NasApiDbHelper(Context context) {
        super(context, ApiDbName, ApiDbVer);
    }

    /**
     * Runs each CREATE TABLE in turn; execSQL throws SQLException on a bad statement, which stops
     * the remaining tables from being created.
     */
    @Override
    public void createResponseTable(SQLiteDatabase db) {

        db.execSQL(CommInfo.CREATE_TABLE_COMMINFO);

        // Response Class create table command
        db.execSQL(createResponseTableCmd("responseId", FolderListResponse.Folder.class));
        db.execSQL(createResponseTableCmd("responseId", FileListResponse.Data.class));
        db.execSQL(createResponseTableCmd("responseId", ExtractedFileListResponse.Data.class));
        // Fully qualified because the imported FolderListResponse and FileListResponse are the
        // filemanager ones, while the musicstation and videostation classes share those names.
        db.execSQL(createResponseTableCmd("responseId", com.zendavel.nasapi.response.musicstation.FolderListResponse.Data.class));
        db.execSQL(createResponseTableCmd("responseId", SongListResponse.Data.class));

        db.execSQL(createResponseTableCmd("responseId", com.zendavel.nasapi.response.videostation.FileListResponse.FileItem.class));
        db.execSQL(createResponseTableCmd("responseId", TimeLineListResponse.TimeLine.class));
        db.execSQL(createResponseTableCmd("responseId", TimeLineListResponse.TimeLine.date.class));
        db.execSQL(createResponseTableCmd("responseId", com.zendavel.nasapi.response.videostation.FolderListResponse.FileItem.class));
        db.execSQL(createResponseTableCmd("responseId", AlbumListResponse.FileItem.class));
        db.execSQL(createResponseTableCmd("responseId", CloudLinkResponse.CloudLink.class));
        db.execSQL(createResponseTableCmd("responseId", ShareFolderListResponse.FileItem.class));
        db.execSQL(createResponseTableCmd("responseId", MLSettingResponse.FileItem.class));

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Double-checked creation: the unlocked check skips the lock once the instance exists. The
     * Context from the first call is the one kept, and contexts passed later are ignored.
     */
    private static NasApiDbHelper getInstance(Context ctx) {
        if ( instance == null ) {
            synchronized (lock) {
                if ( instance == null ) {
                    instance = new NasApiDbHelper(ctx) ;
                }
            }
        }
        return instance ;
    }

    /**
     * Synchronized on the class, so concurrent callers run this one at a time.
     */
    public static synchronized SQLiteDatabase getDatabase(Context ctx) {
        return getInstance(ctx).getWritableDatabase() ;
    }
}
