/*
 * Base SQLiteOpenHelper for the library's tables. The database name and version are fixed, and the
 * context arguments of the getters are ignored.
 */
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the library's table managers. They share one database file, and each creates its own
 * table in onCreate and again in onOpen ("if not exists"), so a version change needs no migration
 * here.
 */
public abstract class QCL_SQLiteDatabaseManager extends SQLiteOpenHelper {

    private static final String DEFAULT_DATABASE_NAME = "qcl_library.db";
    private static final int DEFAULT_DATABASE_VERSION = 1;

    /**
     * Shared by every manager, as they write to the same file.
     */
    protected static final Object mDatabaseLock = new Object();

    public QCL_SQLiteDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static String getDefaultDatabaseName(Context context) {
        return DEFAULT_DATABASE_NAME;
    }

    public static int getDefaultDatabaseVersion(Context context) {
        return DEFAULT_DATABASE_VERSION;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs onCreate again; because subclasses create their tables with "if not exists", tables
        // and rows that already exist are kept as they are.
        onCreate(db);
    }
}
