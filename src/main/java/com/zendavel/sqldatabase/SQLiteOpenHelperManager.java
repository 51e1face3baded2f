/*
 * Base SQLiteOpenHelper whose open and close calls are serialized twice: by the instance's own
 * monitor and by one static lock shared by every instance and subclass. Its schema callbacks do
 * nothing, which leaves table creation to subclasses.
 */
package com.zendavel.sqldatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.lanmetro.debugtools.DebugLog;

import java.io.File;

public class SQLiteOpenHelperManager extends SQLiteOpenHelper {
    /**
     * Because this lock is static, two different helpers wait for each other when opening or
     * closing. Subclasses also take it around their schema work.
     */
    protected static volatile Object mDatabaseLock = new Object();

    public SQLiteOpenHelperManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public SQLiteOpenHelperManager(Context context, String path, String name, SQLiteDatabase.CursorFactory factory, int version) {

        // The file name joins path and name with the platform separator. The factory argument is
        // not forwarded; null is passed instead.
        super(context, path+ File.separator+name, null, version);
        // Write-ahead logging is turned on only from API 16 up, where this setter exists.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setWriteAheadLoggingEnabled(true);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        synchronized (mDatabaseLock) {
            return super.getReadableDatabase();
        }
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        synchronized (mDatabaseLock) {
            return super.getWritableDatabase();
        }
    }

    @Override
    public synchronized void close() {
        DebugLog.log("close() called");
        DebugLog.log("mDatabaseLock: "+ mDatabaseLock);
        synchronized (mDatabaseLock) {
            super.close();
        }
    }
}
