/*
 * Stores QCL_Server objects as rows, using toContentValues() to write them and fromCursor() to
 * read them back. Every public operation takes the shared lock, opens the database, does its work
 * and closes the database again. On an exception it logs, calls close() and returns "", 0 or an
 * empty list. Reads come back ordered by modified_time, newest first, with ties broken by the
 * higher _id.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * The saved NAS list: one row per server in the server_list table, found by its unique_id. Each
 * method opens the database, does one operation and closes it again.
 */
public class QCL_ServerListDatabaseManager extends QCL_SQLiteDatabaseManager {

    private static final String TABLE_NAME = "server_list";

    /**
     * _id is the local row number and unique_id the key every lookup uses. cloud_access_permission
     * is not written by toContentValues(), so a full update keeps it and a new row gets 0.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLE_NAME + " ("
            + "_id INTEGER primary key autoincrement, "
            + "unique_id text not null, "
            + "name text, "
            + "host text, "
            + "username text, "
            + "password text, "
            + "port text, "
            + "ssl text, "
            + "remember_password text, "
            + "system_port INTEGER, "
            + "system_ssl_port INTEGER, "
            + "user_input_internal_port text, "
            + "user_input_external_port text, "
            + "use_auto_port INTEGER, "
            + "internal_http_port INTEGER, "
            + "internal_https_port INTEGER, "
            + "external_http_port INTEGER, "
            + "external_https_port INTEGER, "
            + "local_ip text, "
            + "ddns text, "
            + "external_ip text, "
            + "device_name text, "
            + "cuid text, "
            + "model_name text, "
            + "display_model_name text, "
            + "fw_version text, "
            + "qtoken text, "
            + "cloud_qid text, "
            + "vlink_id text, "
            + "last_connect_addr text, "
            + "last_connect_port text, "
            + "last_connect_type INTEGER, "
            + "login_first_priority INTEGER, "
            + "remember_login_first_priority INTEGER, "
            + "ssl_certificate_pass INTEGER, "
            + "tv_remote_server INTEGER, "
            + "cloud_access_permission INTEGER DEFAULT 0, "
            + "modified_time INTEGER"
            + ");";

    public QCL_ServerListDatabaseManager(Context context) {
        super(context, getDefaultDatabaseName(context), null, getDefaultDatabaseVersion(context));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The shared lock keeps table creation from overlapping writes made by other managers on
        // the same file.
        synchronized (mDatabaseLock) {
            db.execSQL(CREATE_TABLE_SQL);
        }
    }

    /**
     * Same statement as onCreate, so a shared database file made by another manager gets the table
     * too.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        // Runs on every open, so the table exists even in a database file that another manager
        // created first.
        synchronized (mDatabaseLock) {
            db.execSQL(CREATE_TABLE_SQL);
        }
    }

    /**
     * Adds the server. A server without a unique ID gets a new one; a modified time of 0 becomes
     * now.
     *
     * @return the unique ID of the new row, or "" when nothing was added
     */
    public String insert(QCL_Server server) {
        String uniqueId = server.getUniqueID();
        if (TextUtils.isEmpty(uniqueId)) {
            // Example: a server with a null or "" unique ID is saved under a fresh random UUID
            // string, and that string is what is returned.
            uniqueId = UUID.randomUUID().toString();
        }
        ContentValues values = toContentValues(server);
        values.put("unique_id", uniqueId);
        // toContentValues() writes the server's own time; a 0 there is replaced with now, so a new
        // server sorts first in getServerList().
        if (server.getModifiedTime() == 0) {
            values.put("modified_time", System.currentTimeMillis());
        }
        synchronized (mDatabaseLock) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                // SQLiteDatabase.insert returns -1 when the row could not be added, which is
                // turned into "" below.
                long rowId = db.insert(TABLE_NAME, null, values);
                db.close();
                return (rowId == -1) ? "" : uniqueId;
            } catch (Exception e) {
                DebugLog.log(e);
                // close() on the helper shuts the database after a failure, so the next call opens
                // it again from a clean state.
                close();
            }
        }
        return "";
    }

    /**
     * Writes every stored field of the server to the row with the given unique ID.
     *
     * @return affected row count; 0 means no such row
     */
    public int update(String uniqueId, QCL_Server server) {
        ContentValues values = toContentValues(server);
        // The row keeps the given key even if the server object carries another ID or none.
        // modified_time is written from the object, so the list order changes only when the caller
        // changed that time.
        values.put("unique_id", uniqueId);
        return update(uniqueId, values);
    }

    /**
     * @return affected row count; 0 means no such row
     */
    public int delete(String uniqueId) {
        int ret = 0;
        synchronized (mDatabaseLock) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                // The ID is bound as a "?" argument, so its text is never read as SQL.
                ret = db.delete(TABLE_NAME, "unique_id=?", new String[]{uniqueId});
                db.close();
            } catch (Exception e) {
                DebugLog.log(e);
                close();
            }
        }
        return ret;
    }

    /**
     * @return the server with this unique ID, or null when there is none
     */
    public QCL_Server getServer(String uniqueId) {
        ArrayList<QCL_Server> list = query("unique_id=?", new String[]{uniqueId});
        // If several rows share the ID, the first one in the modified-time order is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * All saved servers, the most recently modified first.
     */
    public ArrayList<QCL_Server> getServerList() {
        // A null selection matches every row.
        return query(null, null);
    }

    /**
     * Records whether the server may be reached through the cloud.
     *
     * @return affected row count; 0 means no such row
     */
    public int setCloudAccessPermission(String uniqueId, boolean permission) {
        ContentValues values = new ContentValues();
        // Stored as 1 or 0 and left out of toContentValues(), so only this method changes the
        // permission.
        values.put("cloud_access_permission", permission ? 1 : 0);
        return update(uniqueId, values);
    }

    private int update(String uniqueId, ContentValues values) {
        int ret = 0;
        synchronized (mDatabaseLock) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                ret = db.update(TABLE_NAME, values, "unique_id=?", new String[]{uniqueId});
                db.close();
            } catch (Exception e) {
                DebugLog.log(e);
                close();
            }
        }
        return ret;
    }

    private ArrayList<QCL_Server> query(String selection, String[] selectionArgs) {
        ArrayList<QCL_Server> list = new ArrayList<>();
        synchronized (mDatabaseLock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getReadableDatabase();
                // The second sort key keeps the order stable when two rows have the same
                // modified_time.
                cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, "modified_time DESC, _id DESC");
                while (cursor.moveToNext()) {
                    list.add(fromCursor(cursor));
                }
                cursor.close();
                // Set to null so the catch block does not close the cursor a second time.
                cursor = null;
                db.close();
            } catch (Exception e) {
                DebugLog.log(e);
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
        }
        return list;
    }

    private static ContentValues toContentValues(QCL_Server server) {
        ContentValues values = new ContentValues();
        values.put("name", server.getName());
        values.put("host", server.getHost());
        values.put("username", server.getUsername());
        // a password that is not to be remembered is not stored
        values.put("password", "0".equals(server.getDoRememberPassword()) ? "" : server.getPassword());
        values.put("port", server.getPort());
        values.put("ssl", server.getSSL());
        values.put("remember_password", server.getDoRememberPassword());
        values.put("system_port", server.getSystemPort());
        values.put("system_ssl_port", server.getSystemSSLPort());
        values.put("user_input_internal_port", server.getUserInputInternalPort());
        values.put("user_input_external_port", server.getUserInputExternalPort());
        values.put("use_auto_port", server.isUseAutoPort() ? 1 : 0);
        values.put("internal_http_port", server.getInternalHttpPort());
        values.put("internal_https_port", server.getInternalHttpsPort());
        values.put("external_http_port", server.getExternalHttpPort());
        values.put("external_https_port", server.getExternalHttpsPort());
        values.put("local_ip", server.getLocalIPstring());
        // Example: DDNS names "a.example" and "b.example" are stored as "a.example,b.example";
        // fromCursor splits them back at the commas.
        values.put("ddns", TextUtils.join(",", server.getAllDdnsList()));
        values.put("external_ip", server.getExternalIP());
        values.put("device_name", server.getDeviceName());
        values.put("cuid", server.getCuid());
        values.put("model_name", server.getModelName());
        values.put("display_model_name", server.getDisplayModelName());
        values.put("fw_version", server.getFWversion());
        values.put("qtoken", server.getQtoken());
        values.put("cloud_qid", server.getQid());
        values.put("vlink_id", server.getVlinkId());
        values.put("last_connect_addr", server.getLastConnectAddr());
        values.put("last_connect_port", server.getLastConnectPort());
        values.put("last_connect_type", server.getLastConnectType());
        values.put("login_first_priority", server.getLoginFirstPriority());
        values.put("remember_login_first_priority", server.isRememberLoginFirstPriority() ? 1 : 0);
        values.put("ssl_certificate_pass", server.isSslCertificatePass() ? 1 : 0);
        values.put("tv_remote_server", server.isTVRemoteServer() ? 1 : 0);
        values.put("modified_time", server.getModifiedTime());
        return values;
    }

    private static QCL_Server fromCursor(Cursor cursor) {
        QCL_Server server = new QCL_Server();
        // The row number becomes the server's ID, which is separate from its unique ID.
        server.setID(Long.toString(getLong(cursor, "_id")));
        server.setUniqueID(getString(cursor, "unique_id"));
        server.setName(getString(cursor, "name"));
        server.setHost(getString(cursor, "host"));
        server.setUsername(getString(cursor, "username"));
        server.setPassword(getString(cursor, "password"));
        server.setPort(getString(cursor, "port"));
        server.setSSL(getString(cursor, "ssl"));
        server.setRememberPassword(getString(cursor, "remember_password"));
        // System ports are stored as integers but the server keeps them as text, so they are
        // converted through Long.toString.
        server.setSystemPort(Long.toString(getLong(cursor, "system_port")));
        server.setSystemSSLPort(Long.toString(getLong(cursor, "system_ssl_port")));
        server.setUserInputInternalPort(getString(cursor, "user_input_internal_port"));
        server.setUserInputExternalPort(getString(cursor, "user_input_external_port"));
        // Only a stored 1 reads as true; any other value reads as false.
        server.setUseAutoPort(getLong(cursor, "use_auto_port") == 1);
        server.setInternalHttpPort((int) getLong(cursor, "internal_http_port"));
        server.setInternalHttpsPort((int) getLong(cursor, "internal_https_port"));
        server.setExternalHttpPort((int) getLong(cursor, "external_http_port"));
        server.setExternalHttpsPort((int) getLong(cursor, "external_https_port"));
        server.setLocalIPstring(getString(cursor, "local_ip"));
        String ddns = getString(cursor, "ddns");
        // An empty column gives null rather than a list with one empty name, since "".split(",")
        // returns [""].
        server.setAllDdnsToList(ddns.isEmpty() ? null : new ArrayList<>(Arrays.asList(ddns.split(","))));
        server.setExternalIP(getString(cursor, "external_ip"));
        server.setDeviceName(getString(cursor, "device_name"));
        server.setCuid(getString(cursor, "cuid"));
        server.setModelName(getString(cursor, "model_name"));
        server.setDisplayModelName(getString(cursor, "display_model_name"));
        server.setFWversoin(getString(cursor, "fw_version"));
        server.setQtoken(getString(cursor, "qtoken"));
        server.setQid(getString(cursor, "cloud_qid"));
        server.setVlinkId(getString(cursor, "vlink_id"));
        server.setLastConnectAddr(getString(cursor, "last_connect_addr"));
        server.setLastConnectPort(getString(cursor, "last_connect_port"));
        server.setLastConnectType((int) getLong(cursor, "last_connect_type"));
        server.setLoginFirstPriority((int) getLong(cursor, "login_first_priority"));
        server.setRememberLoginFirstPriority(getLong(cursor, "remember_login_first_priority") == 1);
        server.setSslCertificatePass(getLong(cursor, "ssl_certificate_pass") == 1);
        server.setTVRemoteServer(getLong(cursor, "tv_remote_server") == 1);
        server.setModifiedTime(getLong(cursor, "modified_time"));
        return server;
    }

    /**
     * A NULL column reads as "".
     */
    private static String getString(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws when the column is missing, and query() catches and logs
        // that.
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return (value != null) ? value : "";
    }

    private static long getLong(Cursor cursor, String column) {
        // Unlike getString(), no special value is mapped here; whatever the cursor returns is
        // passed on as it is.
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }
}
