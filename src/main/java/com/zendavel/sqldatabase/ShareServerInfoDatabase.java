/*
 * Defines the shareServerInfo table, its column names and creation SQL, plus a two-step copy of
 * its rows across a rebuild of the table. beforeUpgradeVersion reads every row into the caller's
 * list of maps, newest time-used first, and then drops the table. afterUpgradeVersion inserts each
 * map back as a row, filling any missing value with a default. The caller's list is the only state
 * the two steps share. The table must be created again between them, since the second step inserts
 * into it.
 */
package com.zendavel.sqldatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareServerInfoDatabase implements DBInterface {
    /**
     * Used by every query, insert and drop here and in the manager.
     */
    public static final String TABLENAME_SHARESERVERINFO = "shareServerInfo";

    /**
     * Autoincrement primary key. Neither copy step carries it over, so restored rows receive new
     * ids.
     */
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_SERVERNAME = "name";
    public static final String COLUMNNAME_SERVERHOSTIP = "hostip";
    public static final String COLUMNNAME_LOGINID = "login_id";
    public static final String COLUMNNAME_REMEMBERPASSWORD = "remember_password";
    public static final String COLUMNNAME_SSLLOGIN = "ssl_login";
    public static final String COLUMNNAME_USEAUTOPORT = "use_auto_port";
    public static final String COLUMNNAME_INTERNALHTTPPORT = "internal_http_port";
    public static final String COLUMNNAME_INTERNALHTTPSPORT = "internal_https_port";
    public static final String COLUMNNAME_EXTERNALHTTPPORT = "external_http_port";
    public static final String COLUMNNAME_EXTERNALHTTPSPORT = "external_https_port";
    public static final String COLUMNNAME_SERVERWEBPORT = "web_port";
    public static final String COLUMNNAME_SERVERWEBSSLPORT = "web_ssl_port";
    public static final String COLUMNNAME_USERINPUTPORTMODE = "user_input_port_mode";

    public static final String COLUMNNAME_SERVERLOCALIP = "localip";
    public static final String COLUMNNAME_SERVERMYCLOUDNAS = "mycloudnas";
    public static final String COLUMNNAME_SERVERDDNS = "ddns";
    public static final String COLUMNNAME_SERVERINTERNETIP = "internetip";

    public static final String COLUMNNAME_MAC0 = "mac0";

    public static final String COLUMNNAME_MODELNAME = "model_name";
    public static final String COLUMNNAME_DISPLAYMODELNAME = "display_model_name";
    /**
     * Declared DATETIME but read and written as a string here. The first copy step and the
     * manager's single-UID query sort on it descending.
     */
    public static final String COLUMNNAME_TIMEUSED = "time_used";

    /**
     * The column the manager's update, delete and single-UID query match on. It is not declared
     * unique, so the schema allows several rows with one value.
     */
    public static final String COLUMNNAME_GROUPUID = "group_uid";

    /**
     * "if not exists" makes running this against an existing table a no-op. Every INTEGER column,
     * plus name, hostip, time_used and group_uid, is not null with no default, so an insert
     * lacking any of them is rejected; afterUpgradeVersion supplies a value for each.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_SHARESERVERINFO + " (" +
            COLUMNNAME_ID + " INTEGER primary key autoincrement, "+
            COLUMNNAME_SERVERNAME + " text not null, "+
            COLUMNNAME_SERVERHOSTIP + " text not null, "+
            COLUMNNAME_LOGINID + " text, "+
            COLUMNNAME_REMEMBERPASSWORD + " INTEGER not null,"+
            COLUMNNAME_SSLLOGIN + " INTEGER not null,"+
            COLUMNNAME_USEAUTOPORT + " INTEGER not null,"+
            COLUMNNAME_INTERNALHTTPPORT + " INTEGER not null, "+
            COLUMNNAME_INTERNALHTTPSPORT + " INTEGER not null, "+
            COLUMNNAME_EXTERNALHTTPPORT + " INTEGER not null, "+
            COLUMNNAME_EXTERNALHTTPSPORT + " INTEGER not null, "+
            COLUMNNAME_SERVERWEBPORT + " INTEGER not null,"+
            COLUMNNAME_SERVERWEBSSLPORT + " INTEGER not null,"+
            COLUMNNAME_USERINPUTPORTMODE + " INTEGER not null,"+
            COLUMNNAME_SERVERLOCALIP + " text, "+
            COLUMNNAME_SERVERMYCLOUDNAS + " text, "+
            COLUMNNAME_SERVERDDNS + " text, "+
            COLUMNNAME_SERVERINTERNETIP + " text, "+

            COLUMNNAME_MAC0 + " text, "+
            COLUMNNAME_MODELNAME + " text, "+
            COLUMNNAME_DISPLAYMODELNAME + " text, "+
            COLUMNNAME_TIMEUSED + " DATETIME not null, "+
            COLUMNNAME_GROUPUID + " text not null"+
            ")";

    /**
     * Returns false without touching anything when db or arrayData is null. Otherwise it appends
     * one map per row to arrayData, drops the table and returns true. If anything throws, it
     * returns false. When that happens before the drop, the table is left in place but the maps
     * already appended stay in the list.
     */
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String,Object>> arrayData) {
        boolean ret = false;
        if(db != null && arrayData != null) {
            ret = true;
            Cursor shareFavoriteCursor = null;
            try {
                HashMap<String,Object> itemMap = null;
                // Reads all columns with no filter, newest time_used first, so arrayData keeps
                // that order and afterUpgradeVersion reinserts in it.
                shareFavoriteCursor = db.query(TABLENAME_SHARESERVERINFO,
                        null,
                        null,
                        null,
                        null,
                        null,
                        COLUMNNAME_TIMEUSED+" DESC");
                if (shareFavoriteCursor != null) {
                    if (shareFavoriteCursor.moveToFirst()) {
                        do{
                            // A fresh map per row keeps the list entries independent of each
                            // other.
                            itemMap = new HashMap<String,Object>();
                            // A value is copied only if its column exists in this table. A column
                            // missing from an older schema leaves no key, and afterUpgradeVersion
                            // then falls back to its default.
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_TIMEUSED)!=-1) {
                                itemMap.put(COLUMNNAME_TIMEUSED,shareFavoriteCursor.getString(shareFavoriteCursor.getColumnIndex(COLUMNNAME_TIMEUSED)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_SERVERNAME)!=-1) {
                                itemMap.put(COLUMNNAME_SERVERNAME,shareFavoriteCursor.getString(shareFavoriteCursor.getColumnIndex(COLUMNNAME_SERVERNAME)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_SERVERHOSTIP)!=-1) {
                                itemMap.put(COLUMNNAME_SERVERHOSTIP,shareFavoriteCursor.getString(shareFavoriteCursor.getColumnIndex(COLUMNNAME_SERVERHOSTIP)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_LOGINID)!=-1) {
                                itemMap.put(COLUMNNAME_LOGINID,shareFavoriteCursor.getString(shareFavoriteCursor.getColumnIndex(COLUMNNAME_LOGINID)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_REMEMBERPASSWORD)!=-1) {
                                // Flag and port columns are read with getInt and boxed as Integer,
                                // which the (Integer) casts in afterUpgradeVersion depend on. A
                                // value of another type there throws ClassCastException and ends
                                // that step with false.
                                itemMap.put(COLUMNNAME_REMEMBERPASSWORD,shareFavoriteCursor.getInt(shareFavoriteCursor.getColumnIndex(COLUMNNAME_REMEMBERPASSWORD)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_SSLLOGIN)!=-1) {
                                itemMap.put(COLUMNNAME_SSLLOGIN,shareFavoriteCursor.getInt(shareFavoriteCursor.getColumnIndex(COLUMNNAME_SSLLOGIN)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_USEAUTOPORT)!=-1) {
                                itemMap.put(COLUMNNAME_USEAUTOPORT,shareFavoriteCursor.getInt(shareFavoriteCursor.getColumnIndex(COLUMNNAME_USEAUTOPORT)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_INTERNALHTTPPORT)!=-1) {
                                itemMap.put(COLUMNNAME_INTERNALHTTPPORT,shareFavoriteCursor.getInt(shareFavoriteCursor.getColumnIndex(COLUMNNAME_INTERNALHTTPPORT)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_INTERNALHTTPSPORT)!=-1) {
                                itemMap.put(COLUMNNAME_INTERNALHTTPSPORT,shareFavoriteCursor.getInt(shareFavoriteCursor.getColumnIndex(COLUMNNAME_INTERNALHTTPSPORT)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_EXTERNALHTTPPORT)!=-1) {
                                itemMap.put(COLUMNNAME_EXTERNALHTTPPORT,shareFavoriteCursor.getInt(shareFavoriteCursor.getColumnIndex(COLUMNNAME_EXTERNALHTTPPORT)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_EXTERNALHTTPSPORT)!=-1) {
                                itemMap.put(COLUMNNAME_EXTERNALHTTPSPORT,shareFavoriteCursor.getInt(shareFavoriteCursor.getColumnIndex(COLUMNNAME_EXTERNALHTTPSPORT)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_SERVERWEBPORT)!=-1) {
                                itemMap.put(COLUMNNAME_SERVERWEBPORT,shareFavoriteCursor.getInt(shareFavoriteCursor.getColumnIndex(COLUMNNAME_SERVERWEBPORT)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_SERVERWEBSSLPORT)!=-1) {
                                itemMap.put(COLUMNNAME_SERVERWEBSSLPORT,shareFavoriteCursor.getInt(shareFavoriteCursor.getColumnIndex(COLUMNNAME_SERVERWEBSSLPORT)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_USERINPUTPORTMODE)!=-1) {
                                itemMap.put(COLUMNNAME_USERINPUTPORTMODE,shareFavoriteCursor.getInt(shareFavoriteCursor.getColumnIndex(COLUMNNAME_USERINPUTPORTMODE)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_SERVERLOCALIP)!=-1) {
                                itemMap.put(COLUMNNAME_SERVERLOCALIP,shareFavoriteCursor.getString(shareFavoriteCursor.getColumnIndex(COLUMNNAME_SERVERLOCALIP)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_SERVERMYCLOUDNAS)!=-1) {
                                itemMap.put(COLUMNNAME_SERVERMYCLOUDNAS,shareFavoriteCursor.getString(shareFavoriteCursor.getColumnIndex(COLUMNNAME_SERVERMYCLOUDNAS)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_SERVERDDNS)!=-1) {
                                itemMap.put(COLUMNNAME_SERVERDDNS,shareFavoriteCursor.getString(shareFavoriteCursor.getColumnIndex(COLUMNNAME_SERVERDDNS)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_SERVERINTERNETIP)!=-1) {
                                itemMap.put(COLUMNNAME_SERVERINTERNETIP,shareFavoriteCursor.getString(shareFavoriteCursor.getColumnIndex(COLUMNNAME_SERVERINTERNETIP)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_MAC0)!=-1) {
                                itemMap.put(COLUMNNAME_MAC0,shareFavoriteCursor.getString(shareFavoriteCursor.getColumnIndex(COLUMNNAME_MAC0)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_MODELNAME)!=-1) {
                                itemMap.put(COLUMNNAME_MODELNAME,shareFavoriteCursor.getString(shareFavoriteCursor.getColumnIndex(COLUMNNAME_MODELNAME)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(COLUMNNAME_DISPLAYMODELNAME)!=-1) {
                                itemMap.put(COLUMNNAME_DISPLAYMODELNAME,shareFavoriteCursor.getString(shareFavoriteCursor.getColumnIndex(COLUMNNAME_DISPLAYMODELNAME)));
                            }
                            if(shareFavoriteCursor.getColumnIndex(ShareServerInfoDatabase.COLUMNNAME_GROUPUID)!=-1) {
                                itemMap.put(ShareServerInfoDatabase.COLUMNNAME_GROUPUID,shareFavoriteCursor.getString(shareFavoriteCursor.getColumnIndex(ShareServerInfoDatabase.COLUMNNAME_GROUPUID)));
                            }
                            arrayData.add(itemMap);
                        }while(shareFavoriteCursor.moveToNext() && !shareFavoriteCursor.isAfterLast());
                    }
                }
                // The drop runs once the cursor has been read. It also runs when the table had no
                // rows, so the table is dropped with nothing saved.
                db.execSQL("DROP TABLE IF EXISTS "+TABLENAME_SHARESERVERINFO);

            } catch (Exception e) {
                ret = false;
                DebugLog.log(e);
            } finally {
                // Closed whether or not the drop succeeded.
                if(shareFavoriteCursor != null) {
                    shareFavoriteCursor.close();
                }
            }
        }
        return ret;
    }

    /**
     * Returns false when db or arrayData is null. It returns true without inserting for an empty
     * list, and otherwise inserts one row per map in list order. An exception stops the loop and
     * returns false, but rows inserted before it stay in the table.
     */
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String,Object>> arrayData) {
        boolean ret = false;
        if(db != null && arrayData != null) {
            ret = true;
            try {
                if(arrayData!= null && arrayData.size() > 0) {
                    HashMap<String,Object> itemMap = null;
                    for(int i=0;i<arrayData.size();i++) {
                        itemMap = arrayData.get(i);
                        ContentValues contentValues = new ContentValues();
                        // Missing text values become an empty string and missing flag values
                        // become 0, which meets the not-null constraints. An empty time_used is
                        // the lowest string, so it sorts last in a descending order.
                        contentValues.put(COLUMNNAME_TIMEUSED, itemMap.get(COLUMNNAME_TIMEUSED)!=null?(String)itemMap.get(COLUMNNAME_TIMEUSED):"");
                        contentValues.put(COLUMNNAME_SERVERNAME, itemMap.get(COLUMNNAME_SERVERNAME)!=null?(String)itemMap.get(COLUMNNAME_SERVERNAME):"");
                        contentValues.put(COLUMNNAME_SERVERHOSTIP, itemMap.get(COLUMNNAME_SERVERHOSTIP)!=null?(String)itemMap.get(COLUMNNAME_SERVERHOSTIP):"");
                        contentValues.put(COLUMNNAME_LOGINID, itemMap.get(COLUMNNAME_LOGINID)!=null?(String)itemMap.get(COLUMNNAME_LOGINID):"");
                        contentValues.put(COLUMNNAME_REMEMBERPASSWORD, itemMap.get(COLUMNNAME_REMEMBERPASSWORD)!=null?(Integer)itemMap.get(COLUMNNAME_REMEMBERPASSWORD):0);
                        contentValues.put(COLUMNNAME_SSLLOGIN, itemMap.get(COLUMNNAME_SSLLOGIN)!=null?(Integer)itemMap.get(COLUMNNAME_SSLLOGIN):0);
                        contentValues.put(COLUMNNAME_USEAUTOPORT, itemMap.get(COLUMNNAME_USEAUTOPORT)!=null?(Integer)itemMap.get(COLUMNNAME_USEAUTOPORT):0);
                        // Missing port values default to 8080 for both http ports, 443 for both
                        // https ports, 80 for web and 8081 for web ssl. For example, a map without
                        // internal_http_port yields 8080, while one holding 9000 keeps 9000.
                        contentValues.put(COLUMNNAME_INTERNALHTTPPORT, itemMap.get(COLUMNNAME_INTERNALHTTPPORT)!=null?(Integer)itemMap.get(COLUMNNAME_INTERNALHTTPPORT):8080);
                        contentValues.put(COLUMNNAME_INTERNALHTTPSPORT, itemMap.get(COLUMNNAME_INTERNALHTTPSPORT)!=null?(Integer)itemMap.get(COLUMNNAME_INTERNALHTTPSPORT):443);
                        contentValues.put(COLUMNNAME_EXTERNALHTTPPORT, itemMap.get(COLUMNNAME_EXTERNALHTTPPORT)!=null?(Integer)itemMap.get(COLUMNNAME_EXTERNALHTTPPORT):8080);
                        contentValues.put(COLUMNNAME_EXTERNALHTTPSPORT, itemMap.get(COLUMNNAME_EXTERNALHTTPSPORT)!=null?(Integer)itemMap.get(COLUMNNAME_EXTERNALHTTPSPORT):443);
                        contentValues.put(COLUMNNAME_SERVERWEBPORT, itemMap.get(COLUMNNAME_SERVERWEBPORT)!=null?(Integer)itemMap.get(COLUMNNAME_SERVERWEBPORT):80);
                        contentValues.put(COLUMNNAME_SERVERWEBSSLPORT, itemMap.get(COLUMNNAME_SERVERWEBSSLPORT)!=null?(Integer)itemMap.get(COLUMNNAME_SERVERWEBSSLPORT):8081);
                        contentValues.put(COLUMNNAME_USERINPUTPORTMODE, itemMap.get(COLUMNNAME_USERINPUTPORTMODE)!=null?(Integer)itemMap.get(COLUMNNAME_USERINPUTPORTMODE):0);
                        contentValues.put(COLUMNNAME_SERVERLOCALIP, itemMap.get(COLUMNNAME_SERVERLOCALIP)!=null?(String)itemMap.get(COLUMNNAME_SERVERLOCALIP):"");
                        contentValues.put(COLUMNNAME_SERVERMYCLOUDNAS, itemMap.get(COLUMNNAME_SERVERMYCLOUDNAS)!=null?(String)itemMap.get(COLUMNNAME_SERVERMYCLOUDNAS):"");
                        contentValues.put(COLUMNNAME_SERVERDDNS, itemMap.get(COLUMNNAME_SERVERDDNS)!=null?(String)itemMap.get(COLUMNNAME_SERVERDDNS):"");
                        contentValues.put(COLUMNNAME_SERVERINTERNETIP, itemMap.get(COLUMNNAME_SERVERINTERNETIP)!=null?(String)itemMap.get(COLUMNNAME_SERVERINTERNETIP):"");
                        contentValues.put(COLUMNNAME_MAC0, itemMap.get(COLUMNNAME_MAC0)!=null?(String)itemMap.get(COLUMNNAME_MAC0):"");
                        contentValues.put(COLUMNNAME_MODELNAME, itemMap.get(COLUMNNAME_MODELNAME)!=null?(String)itemMap.get(COLUMNNAME_MODELNAME):"");
                        contentValues.put(COLUMNNAME_DISPLAYMODELNAME, itemMap.get(COLUMNNAME_DISPLAYMODELNAME)!=null?(String)itemMap.get(COLUMNNAME_DISPLAYMODELNAME):"");
                        // Rows restored without a saved group UID all get the empty string, so
                        // they share one UID.
                        contentValues.put(ShareServerInfoDatabase.COLUMNNAME_GROUPUID, itemMap.get(ShareServerInfoDatabase.COLUMNNAME_GROUPUID)!=null?(String)itemMap.get(ShareServerInfoDatabase.COLUMNNAME_GROUPUID):"");
                        // SQLiteDatabase.insert returns -1 rather than throwing when a row is
                        // rejected. Such a row is skipped and ret stays true.
                        db.insert(TABLENAME_SHARESERVERINFO, null, contentValues);
                    }
                }
            } catch (Exception e) {
                ret = false;
                DebugLog.log(e);
            }
        }
        return ret;
    }

}
