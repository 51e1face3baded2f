/*
 * Stores one connection setup per host and account pair in the CommInfo SQLite table, and keeps
 * the session strings sid and mSid and the row id read back from it. Each instance wraps a
 * RequestConfig, and its insert, update, delete and query calls all pick the row by that config's
 * host and account, the table's composite primary key. fetchSidAndMsid, or isExist, loads the
 * stored sid, mSid and rowid into fields that the getters return. updateSid and updateMsid each
 * write one column and refresh the matching field. Static methods read or delete every row, and
 * all access goes through NasApiDbHelper.getDatabase.
 */
package com.zendavel.nasapi.cgiwrapper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.nasapi.cgiwrapper.RequestConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The cached fields hold only what the last addConfig, fetchSidAndMsid, updateSid or updateMsid
 * call left there; before any of these, sid and mSid are null and id is 0.
 */
public class CommInfo
{
    /**
     * Create table SQL.
     */
    public static final String CREATE_TABLE_COMMINFO = "CREATE TABLE CommInfo ( host TEXT, account TEXT, port INTEGER, password TEXT, myCloudAccount TEXT, myCloudPassword TEXT, isSSL INTEGER, sslPort INTEGER, timedout INTEGER, userAgent TEXT, sid TEXT, mSid TEXT,  PRIMARY KEY ( host, account) )";

    /**
     * Table name.
     */
    private static final String TABLE_COMMINFO = "CommInfo" ;
    /**
     * Column names.
     */
    private static final String FIELD_HOST = "host" ;
    private static final String FIELD_ACCOUNT = "account" ;
    private static final String FIELD_PORT = "port" ;
    private static final String FIELD_PASSWORD = "password" ;
    private static final String FIELD_MYCLOUDACCOUNT = "myCloudAccount" ;
    private static final String FIELD_MYCLOUDPASSWORD = "myCloudPassword" ;
    private static final String FIELD_ISSSL = "isSSL" ;
    private static final String FIELD_SSLPORT = "sslPort" ;
    private static final String FIELD_TIMEDOUT = "timedout" ;
    private static final String FIELD_USERAGENT = "userAgent" ;
    private static final String FIELD_SID = "sid" ;
    private static final String FIELD_MSID = "mSid" ;

    private Context ctx ;
    private RequestConfig config ;
    private String sid ;
    private String mSid ;
    /**
     * Set from insert's result, which is -1 when the insert fails, or from the queried rowid; it
     * stays 0 until one of those runs.
     */
    private long id ;                   // rowid of CommInfo in db


    /**
     * Only keeps the references; the database is not touched until a method is called.
     */
    public CommInfo (Context context, RequestConfig cfg) {
        ctx = context ;
        config = cfg ;
    }

    /**
     * Writes every column except sid and mSid, which stay NULL until updateSid or updateMsid.
     * isSSL is stored as 1 or 0. Returns the new rowid, or -1 from insert when the row can't be
     * added, for example when the same host and account already exist.
     */
    public long addConfig() {
        // Insert a row into table.
        ContentValues values = new ContentValues() ;
        long r = 0 ;
        values.put(FIELD_HOST, config.getHost()) ;
        values.put(FIELD_ACCOUNT, config.getAccount()) ;
        values.put(FIELD_PORT, config.getPort()) ;
        values.put(FIELD_PASSWORD, config.getPassword()) ;
        values.put(FIELD_MYCLOUDACCOUNT, config.getMyCloudAccount()) ;
        values.put(FIELD_MYCLOUDPASSWORD, config.getMyCloudPassword()) ;
        values.put(FIELD_ISSSL, config.getIsSSL() ? 1 : 0) ;
        values.put(FIELD_SSLPORT, config.getSslPort()) ;
        values.put(FIELD_TIMEDOUT, config.getTimedout()) ;
        values.put(FIELD_USERAGENT, config.getUserAgent()) ;
        r = NasApiDbHelper.getDatabase(ctx).insert(TABLE_COMMINFO, null, values) ;
        id = r ;
        return r ;
    }

    /**
     * Host and account are left out of the values because they select the row. Returns the number
     * of rows changed, so 0 means no row matched and nothing is inserted; the primary key limits
     * this to 1.
     */
    public int updateConfig() {
        // Update a row of table.
        ContentValues values = new ContentValues() ;
        int r = 0 ;
        values.put(FIELD_PORT, config.getPort()) ;
        values.put(FIELD_PASSWORD, config.getPassword()) ;
        values.put(FIELD_MYCLOUDACCOUNT, config.getMyCloudAccount()) ;
        values.put(FIELD_MYCLOUDPASSWORD, config.getMyCloudPassword()) ;
        values.put(FIELD_ISSSL, config.getIsSSL() ? 1 : 0) ;
        values.put(FIELD_SSLPORT, config.getSslPort()) ;
        values.put(FIELD_TIMEDOUT, config.getTimedout()) ;
        values.put(FIELD_USERAGENT, config.getUserAgent()) ;
        r = NasApiDbHelper.getDatabase(ctx).update(TABLE_COMMINFO, values,
                        FIELD_HOST + " = ? AND " + FIELD_ACCOUNT + " = ? ",
                        new String[] {config.getHost(), config.getAccount()}) ;
        return r ;
    }

    /**
     * Returns 0 or 1 rows deleted; the cached sid, mSid and id keep their values.
     */
    public int deleteConfig() {
        // Delete a row from table.
        int r = 0 ;
        r = NasApiDbHelper.getDatabase(ctx).delete(TABLE_COMMINFO, FIELD_HOST + " = ? AND " + FIELD_ACCOUNT + " = ? ",
                new String[] {config.getHost(), config.getAccount()}) ;
        return r ;
    }

    /**
     * Runs fetchSidAndMsid, so checking existence also loads sid, mSid and id as a side effect.
     */
    public boolean isExist() {
        return fetchSidAndMsid() ? true : false;
    }

    /**
     * rowid is named in the column list because it is not a declared column and would not come
     * back otherwise. When no row matches, the cached fields keep their old values and false is
     * returned.
     */
    public boolean fetchSidAndMsid() {
        // Query a row
        boolean ret = false ;
        Cursor cursor = NasApiDbHelper.getDatabase(ctx).query(
                true,
                TABLE_COMMINFO,
                new String[] {"rowid", FIELD_SID, FIELD_MSID},
                FIELD_HOST + " = ? AND " + FIELD_ACCOUNT + " = ? ",
                new String[] {config.getHost(), config.getAccount()},
                null, null, null, null
                ) ;
        // The primary key allows at most one matching row, so only the first one is read.
        if ( cursor.moveToFirst() ) { //result non empty.
            ret = true ;
            sid = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_SID)) ;
            mSid = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_MSID)) ;
            id = cursor.getLong(cursor.getColumnIndexOrThrow("rowid")) ;
        }
        // Closed whether or not a row matched.
        cursor.close() ;
        return ret ;
    }

    /**
     * The field is set before the write, so it changes even when no row matches and the update
     * returns 0.
     */
    public int updateSid(String sid) {
        // Update sid of a row.
        this.sid = sid ;
        int r = 0 ;
        ContentValues values = new ContentValues() ;
        values.put(FIELD_SID, sid) ;
        r = NasApiDbHelper.getDatabase(ctx).update(TABLE_COMMINFO, values,
                FIELD_HOST + " = ? AND " + FIELD_ACCOUNT + " = ? ",
                new String[] {config.getHost(), config.getAccount()}) ;
        return r ;
    }

    /**
     * Same as updateSid: the cached mSid changes even if no row is updated.
     */
    public int updateMsid(String mSid) {
        // Update mSid of a row.
        this.mSid = mSid ;
        int r = 0 ;
        ContentValues values = new ContentValues() ;
        values.put(FIELD_MSID, mSid) ;
        r = NasApiDbHelper.getDatabase(ctx).update(TABLE_COMMINFO, values,
                FIELD_HOST + " = ? AND " + FIELD_ACCOUNT + " = ? ",
                new String[] {config.getHost(), config.getAccount()}) ;
        return r ;
    }

    public String getSid() {
        return sid ;
    }

    public String getMsid() {
        return mSid ;
    }

    public long getId() {
        return id ;
    }

    /**
     * Reads every row, in no set order, into a new RequestConfig; an empty table gives an empty
     * list. sid and mSid are not read.
     */
    public static List<RequestConfig> getRequestConfigList (Context ctx) {
        List<RequestConfig> list = new ArrayList<RequestConfig>() ;
        Cursor cursor = NasApiDbHelper.getDatabase(ctx).query(
                TABLE_COMMINFO,
                new String[] {FIELD_HOST, FIELD_PORT, FIELD_ACCOUNT, FIELD_PASSWORD, FIELD_MYCLOUDACCOUNT, FIELD_MYCLOUDPASSWORD,
                        FIELD_ISSSL, FIELD_SSLPORT, FIELD_TIMEDOUT, FIELD_USERAGENT},
                null, null, null, null, null
        ) ;

        if ( cursor.moveToFirst() ) {
            do {
                String host = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_HOST)) ;
                int port = cursor.getInt(cursor.getColumnIndexOrThrow(FIELD_PORT)) ;
                String account = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_ACCOUNT)) ;
                String pass = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_PASSWORD)) ;
                String mCloudAct = cursor.getString(cursor.getColumnIndex(FIELD_MYCLOUDACCOUNT)) ;
                String mCloudPass = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_MYCLOUDPASSWORD)) ;
                // Any positive stored value maps to true and 0 to false, which matches the 1 or 0
                // that addConfig writes.
                boolean isssl = (cursor.getInt(cursor.getColumnIndexOrThrow(FIELD_ISSSL)) > 0) ?true : false ;
                int sslPort = cursor.getInt(cursor.getColumnIndexOrThrow(FIELD_SSLPORT)) ;
                int timedout = cursor.getInt(cursor.getColumnIndexOrThrow(FIELD_TIMEDOUT)) ;
                String userAgent = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_USERAGENT)) ;
                // The third and fourth constructor arguments are passed as null; argument order
                // differs from the column order, so port comes second here.
                RequestConfig rc = new RequestConfig(host, port, null, null, account, pass, mCloudAct, mCloudPass, isssl, sslPort, timedout, userAgent) ;
                list.add(rc) ;
            } while ( cursor.moveToNext() ) ;
        }
        cursor.close() ;
        return list ;
    }

    /**
     * A null where clause matches all rows; returns how many were deleted.
     */
    public static int clearRequestConfigList(Context ctx) {
        // Delete all entries.
        return NasApiDbHelper.getDatabase(ctx).delete(TABLE_COMMINFO, null, null) ;
    }
}
