/*
 * Keeps a local SQLite table of cloud-linked devices, with one row per device record holding
 * tokens, names, identifiers and a last-used timestamp. Both onCreate and onOpen create the table
 * if it is missing. Every write first stamps time_used with the current local time, except the
 * update overload that turns this off. Reads come back newest-first through query. Most methods
 * open the database, do one statement and close it. query returns an open cursor that the caller
 * must close.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class QCL_CloudDeviceListDatabaseManager extends QCL_SQLiteDatabaseManager {

    /**
     * The schema statement runs under the lock inherited from the base class. Every column except
     * _id is declared not null, so inserted rows must supply all of them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL("CREATE TABLE if not exists " + "cloud_device_list"
                    + " (_id INTEGER primary key autoincrement, "
                    + "qid" + " text not null, "
                    + "access_token" + " text not null, "
                    + "refresh_token" + " text not null, "
                    + "model_name" + " text not null, "
                    + "display_model_name" + " text not null, "
                    + "device_name" + " text not null, "
                    + "device_id" + " text not null, "
                    + "mac0" + " text not null, "
                    + "myqnapcloud" + " text not null, "
                    + "belongtype" + " INTEGER not null,"
                    + "time_used" + " DATETIME not null,"
                    + "device_type" + " text not null" + ");");
        }
    }

    /**
     * Repeats the create-if-missing statement on every open. A database file whose table is
     * absent, for example one created by another helper with the same version, still gets the
     * table without a version change.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            db.execSQL("CREATE TABLE if not exists " + "cloud_device_list"
                    + " (_id INTEGER primary key autoincrement, "
                    + "qid" + " text not null, "
                    + "access_token" + " text not null, "
                    + "refresh_token" + " text not null, "
                    + "model_name" + " text not null, "
                    + "display_model_name" + " text not null, "
                    + "device_name" + " text not null, "
                    + "device_id" + " text not null, "
                    + "mac0" + " text not null, "
                    + "myqnapcloud" + " text not null, "
                    + "belongtype" + " INTEGER not null,"
                    + "time_used" + " DATETIME not null,"
                    + "device_type" + " text not null" + ");");
        }
    }

    public QCL_CloudDeviceListDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("cloud_device_list", null, null);
        db.close();
    }

    /**
     * Removes every row with this qid. More than one row can share a qid, because qid is not
     * declared unique.
     */
    public void delete(String qid) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("cloud_device_list", "qid" + "=?", new String[]{qid});
        db.close();
    }

    /**
     * Writes time_used into the caller's map, so the map stays modified after the call.
     */
    public void insert(ContentValues map) {
        map.put("time_used", getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();
        db.insert("cloud_device_list", null, map);
        db.close();
    }

    /**
     * A null or empty list returns before the database is opened. All rows get one shared
     * timestamp and are written in a single transaction, which is committed only after the loop
     * finishes.
     */
    public void insertList(List<ContentValues> mapList) {
        if ((mapList == null) || (mapList.isEmpty())) {
            return;
        }
        String timeUsed = getDateTimeNow();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < mapList.size(); i++) {
            mapList.get(i).put("time_used", timeUsed);
            db.insert("cloud_device_list", null, mapList.get(i));
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    public void update(ContentValues map, String qid) {
        map.put("time_used", getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();
        db.update("cloud_device_list", map, "qid" + "=?", new String[]{qid});
        db.close();
    }

    /**
     * When needTimeUsed is false, the stored time_used is kept as it is, so the row's newest-first
     * position does not change.
     */
    public void update(ContentValues map, String qid, boolean needTimeUsed) {
        if (needTimeUsed) {
            map.put("time_used", getDateTimeNow());
        }
        SQLiteDatabase db = getWritableDatabase();
        db.update("cloud_device_list", map, "qid" + "=?", new String[]{qid});
        db.close();
    }

    /**
     * Updates every row with this mac0 value and stamps each one as just used.
     */
    public void updateByMac0(ContentValues map, String mac0) {
        map.put("time_used", getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();
        db.update("cloud_device_list", map, "mac0" + "=?", new String[]{mac0});
        db.close();
    }

    /**
     * mac0 must not be null. It is lowercased with a fixed locale, so it matches only rows stored
     * in lowercase. A query error is logged and leaves count at 0, so the method returns false.
     */
    public boolean isServerLoginQid(String myqnapCloud, String mac0) {
        boolean contain = false;
        SQLiteDatabase db = getReadableDatabase();
        mac0 = mac0.toLowerCase(Locale.ENGLISH);
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.query("cloud_device_list", null, "myqnapcloud" + "=? and " + "mac0" + "=? ", new String[]{myqnapCloud, mac0}, null, null, null, null);
            count = cursor.getCount();
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (count > 0) {
            contain = true;
        } else {
            contain = false;
        }
        return contain;
    }

    public Cursor query() {
        return query(null);
    }

    /**
     * The database stays open here. The caller owns the returned cursor and must close it.
     */
    public Cursor query(String qid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        if (qid == null) {
            cursor = db.query("cloud_device_list", null, null, null, null, null, "time_used" + " DESC");
        } else {
            cursor = db.query("cloud_device_list", null, "qid" + "=?", new String[]{qid}, null, null, "time_used" + " DESC");
        }
        return cursor;
    }

    /**
     * Returns -1 when qid is null or when the query fails. Otherwise it returns the number of
     * matching rows.
     */
    public int getCount(String qid) {
        int nRet = -1;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = null;

        try {
            if (qid != null) {
                cur = db.query("cloud_device_list", null,
                        "qid" + "=?", new String[]{qid},
                        null, null, "time_used" + " DESC");
            }

            if (cur != null)
                nRet = cur.getCount();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }
        db.close();

        return nRet;
    }

    /**
     * Counts every row through query(null). Unlike the overload above, it closes only the cursor
     * and leaves the database open.
     */
    public int getCount() {
        Cursor cursor = null;
        int cnt = 0;
        try {
            cursor = query(null);
            if (cursor != null) {
                cnt = cursor.getCount();
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cnt;
    }

    /**
     * The pattern uses the default time zone, and every field is zero-padded from most to least
     * significant. Plain text ordering therefore matches time ordering, which the time_used DESC
     * sort relies on.
     */
    private String getDateTimeNow() {
        SimpleDateFormat gm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date();
        return gm.format(d);
    }
}
