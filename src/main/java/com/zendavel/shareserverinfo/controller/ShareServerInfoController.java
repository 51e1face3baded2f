/*
 * Reads and writes server records in the shared-server table through
 * ShareServerInfoDatabaseManager, keyed by group UID. Each public method opens its own manager
 * with the stored context, runs one query or write, and closes it, so no database handle is kept
 * between calls. Rows become ServerInfo objects in getServerInfo, and the update and insert paths
 * build ContentValues with the same column names, so a record written here reads back field for
 * field. Every public method is synchronized on the controller, so calls on one instance run one
 * at a time. Failures are logged with DebugLog and reported as null or false rather than thrown.
 */
package com.zendavel.shareserverinfo.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zendavel.shareserverinfo.ServerInfo;
import com.zendavel.sqldatabase.ShareServerInfoDatabaseManager;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class ShareServerInfoController {
	/**
	 * Handed to each new ShareServerInfoDatabaseManager and kept for the controller's whole
	 * lifetime.
	 */
	private Context context;
	public ShareServerInfoController(Context context)
	{
		this.context=context;
	}
	/**
	 * Returns every row as a ServerInfo in cursor order. The result is null when the query gives
	 * no cursor and an empty list when the cursor has no rows. If reading a row throws, the loop
	 * stops, the error is logged and the rows already added are returned.
	 */
	public synchronized ArrayList<ServerInfo> getShareServerInfoList()
	{
		ArrayList<ServerInfo> ShareServerInfoList = null;
		ShareServerInfoDatabaseManager manager =new ShareServerInfoDatabaseManager(context, null);
		Cursor data = manager.query();
		if(data != null){
			try {
				ShareServerInfoList = new ArrayList<>();
				if (data.moveToFirst()) {
                    // moveToFirst has already placed the cursor on the first row, so the do-while
                    // reads that row before advancing. The loop ends once moveToNext steps past
                    // the last row; for a cursor of three rows the body runs three times.
                    do{
						ShareServerInfoList.add(getServerInfo(data));
                        data.moveToNext();
                    }while (!data.isAfterLast());
				}
			} catch (Exception e) {
				DebugLog.log(e);
			} finally {
                if(data != null){
                    data.close();
                }
			}
		}

        // Runs after the finally block has closed the cursor, so the cursor is released before its
        // manager.
        manager.close();

		return ShareServerInfoList;
	}

	/**
	 * Returns the record whose group_uid equals the given value. Returns null for null or empty
	 * input, no cursor, no rows, a non-matching first row, or a read error.
	 */
	public synchronized ServerInfo getShareServerInfo(String groupUID){
		if(groupUID==null || groupUID.equals(""))
		{
			return null;
		}

		ServerInfo obtainServer = null;
		ShareServerInfoDatabaseManager manager =new ShareServerInfoDatabaseManager(context, null);
		Cursor data = manager.query(groupUID);
		if(data!=null){
			try {
				// Only the first row is checked; any further rows in the cursor are ignored.
				if(data.moveToFirst()) {
					String uid = "";
					// When the column is absent, uid stays empty. Because groupUID is known to be
					// non-empty here, the match below then fails and null is returned.
					if(data.getColumnIndex("group_uid") != -1) {
						uid = data.getString(data.getColumnIndex("group_uid"));
					}
					if(uid.equals(groupUID)) {

                        obtainServer = getServerInfo(data);
					}
				}
			} catch (Exception e) {
				DebugLog.log(e);
			} finally {
                if(data != null){
                    data.close();
                }
			}
		}

        manager.close();

		return obtainServer;
	}
	/**
	 * true means only that building the manager, deleting and closing threw nothing. It does not
	 * say whether a row with that UID existed.
	 */
	public synchronized boolean deleteShareServerInfo(String groupUID){
		try {
			ShareServerInfoDatabaseManager manager =new ShareServerInfoDatabaseManager(context, null);
			manager.delete(groupUID);
            manager.close();
			return true;
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return false;

	}
	/**
	 * Overwrites the stored row for the record's group UID with all of its fields. Returns false
	 * for null input or when any step throws, and true otherwise.
	 */
	public synchronized boolean updateShareServerInfo(ServerInfo newServerInfo){
		if(newServerInfo==null)
		{
			return false;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("name", newServerInfo.getHostName());
			values.put("hostip", newServerInfo.getHostAddress());
			values.put("login_id", newServerInfo.getUserName());
			values.put("remember_password", newServerInfo.getRememberPassword());
			values.put("ssl_login", newServerInfo.getUseSSL());
			values.put("use_auto_port", newServerInfo.getUseAutoPort());
			values.put("internal_http_port", newServerInfo.getLanPort());
			values.put("internal_https_port", newServerInfo.getLanSSLPort());
			values.put("external_http_port", newServerInfo.getInternetPort());
			values.put("external_https_port", newServerInfo.getInternetSSLPort());
			values.put("web_port", newServerInfo.getWebPort());
			// web_port and web_ssl_port are written from getWebPort() and getWebSSLPort().
			values.put("web_ssl_port", newServerInfo.getWebSSLPort());
			values.put("user_input_port_mode", newServerInfo.getPortPolicy());
			values.put("localip", newServerInfo.getLanIP());
			values.put("mycloudnas", newServerInfo.getMyQNAPcloud());
			values.put("ddns", newServerInfo.getDDNS());
			values.put("internetip", newServerInfo.getExternalIP());
			values.put("mac0", newServerInfo.getMac0());
			values.put("model_name", newServerInfo.getModelName());
			values.put("display_model_name", newServerInfo.getDisplayModelName());
			// The same UID is stored as a column value and passed to update as the key that picks
			// the row.
			String uid = newServerInfo.getGroupUID();
			values.put("group_uid", uid);
			values.put("time_used", newServerInfo.getLastMTime());

			ShareServerInfoDatabaseManager manager =new ShareServerInfoDatabaseManager(context, null);
			manager.update(values, uid, false);
            manager.close();
			return true;
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return false;
	}

	/**
	 * Inserts the record only if no row with its group UID exists yet. Returns false for null
	 * input, for an existing match, or when a step throws, and true after the insert.
	 */
	public synchronized boolean newShareServerInfo(ServerInfo newServerInfo)
	{
		if(newServerInfo==null)
		{
			return false;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("name", newServerInfo.getHostName());
			values.put("hostip", newServerInfo.getHostAddress());
			values.put("login_id", newServerInfo.getUserName());
			values.put("remember_password", newServerInfo.getRememberPassword());
			values.put("ssl_login", newServerInfo.getUseSSL());
			values.put("use_auto_port", newServerInfo.getUseAutoPort());
			values.put("internal_http_port", newServerInfo.getLanPort());
			values.put("internal_https_port", newServerInfo.getLanSSLPort());
			values.put("external_http_port", newServerInfo.getInternetPort());
			values.put("external_https_port", newServerInfo.getInternetSSLPort());
			values.put("web_port", newServerInfo.getWebPort());
			values.put("web_ssl_port", newServerInfo.getWebSSLPort());
			values.put("user_input_port_mode", newServerInfo.getPortPolicy());
			values.put("localip", newServerInfo.getLanIP());
			values.put("mycloudnas", newServerInfo.getMyQNAPcloud());
			values.put("ddns", newServerInfo.getDDNS());
			values.put("internetip", newServerInfo.getExternalIP());
			values.put("mac0", newServerInfo.getMac0());
			values.put("model_name", newServerInfo.getModelName());
			values.put("display_model_name", newServerInfo.getDisplayModelName());
			String uid = newServerInfo.getGroupUID();
			values.put("group_uid", uid);
			values.put("time_used", newServerInfo.getLastMTime());

			ShareServerInfoDatabaseManager manager =new ShareServerInfoDatabaseManager(context, null);

            // Looks for an existing row first, so this method does not store the same group UID
            // twice.
            Cursor data = manager.query(uid);
			if(data!=null){
				try { 
					if(data.moveToFirst())
					{
						ServerInfo server = getServerInfo(data);
						if(server.getGroupUID().equals(uid))
						{
							// On an existing match the finally below still closes the cursor, and
							// nothing is inserted.
							return false;
						}
					}
				} catch (Exception e) {
					DebugLog.log(e);
				} finally {
                    if(data != null){
                        data.close();
                    }
				}
			}

			// Reached when there is no cursor, no row, a different UID in the first row, or the
			// check threw and was logged. In each of these cases the insert goes ahead.
			manager.insert(values);

            manager.close();
			return true;
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return false;
	}


	/**
	 * Maps the cursor's current row to a new ServerInfo without moving the cursor. Each column is
	 * read only when getColumnIndex finds it, since it returns -1 otherwise. A missing text column
	 * gives an empty string and a missing number gives 0. The integer _id becomes a string, so 42
	 * is stored as "42". All reads come before any setter, so if one read throws, the error is
	 * logged and the returned object carries only what its constructor set.
	 */
	private ServerInfo getServerInfo(Cursor data)
	{
		ServerInfo serverInfo = new ServerInfo();
		try {
			String id = "";
			if(data.getColumnIndex("_id") != -1) {
				id = String.valueOf(data.getInt(data.getColumnIndex("_id")));
			}

			String name = "";
			if(data.getColumnIndex("name") != -1) {
				name = data.getString(data.getColumnIndex("name"));
			}

			String hostip = "";
			if(data.getColumnIndex("hostip") != -1) {
				hostip = data.getString(data.getColumnIndex("hostip"));
			}

			String loginId = "";
			if(data.getColumnIndex("login_id") != -1) {
				loginId = data.getString(data.getColumnIndex("login_id"));
			}

			int remenberPassword = 0;
			if(data.getColumnIndex("remember_password") != -1) {
				remenberPassword = data.getInt(data.getColumnIndex("remember_password"));
			}

			int sslLogin = 0;
			if(data.getColumnIndex("ssl_login") != -1) {
				sslLogin = data.getInt(data.getColumnIndex("ssl_login"));
			}

			int useAutoPort = 0;
			if(data.getColumnIndex("use_auto_port") != -1) {
				useAutoPort = data.getInt(data.getColumnIndex("use_auto_port"));
			}

			int lanPort = 0;
			if(data.getColumnIndex("internal_http_port") != -1) {
				lanPort = data.getInt(data.getColumnIndex("internal_http_port"));
			}

			int lanSSLPort = 0;
			if(data.getColumnIndex("internal_https_port") != -1) {
				lanSSLPort = data.getInt(data.getColumnIndex("internal_https_port"));
			}

			int internetPort = 0;
			if(data.getColumnIndex("external_http_port") != -1) {
				internetPort = data.getInt(data.getColumnIndex("external_http_port"));
			}

			int internetSSLPort = 0;
			if(data.getColumnIndex("external_https_port") != -1) {
				internetSSLPort = data.getInt(data.getColumnIndex("external_https_port"));
			}

			int webPort = 0;
			if(data.getColumnIndex("web_port") != -1) {
				webPort = data.getInt(data.getColumnIndex("web_port"));
			}

			int webSSLPort = 0;
			if(data.getColumnIndex("web_ssl_port") != -1) {
				webSSLPort = data.getInt(data.getColumnIndex("web_ssl_port"));
			}

			int portPolicy = 0;
			if(data.getColumnIndex("user_input_port_mode") != -1) {
				portPolicy = data.getInt(data.getColumnIndex("user_input_port_mode"));
			}

			String lanIP = "";
			if(data.getColumnIndex("localip") != -1) {
				lanIP = data.getString(data.getColumnIndex("localip"));
			}

			String myqnapcloud = "";
			if(data.getColumnIndex("mycloudnas") != -1) {
				myqnapcloud = data.getString(data.getColumnIndex("mycloudnas"));
			}

			String ddns = "";
			if(data.getColumnIndex("ddns") != -1) {
				ddns = data.getString(data.getColumnIndex("ddns"));
			}

			String externalIp = "";
			if(data.getColumnIndex("internetip") != -1) {
				externalIp = data.getString(data.getColumnIndex("internetip"));
			}

			String mac0 = "";
			if(data.getColumnIndex("mac0") != -1) {
				mac0 = data.getString(data.getColumnIndex("mac0"));
			}

			String modelName = "";
			if(data.getColumnIndex("model_name") != -1) {
				modelName = data.getString(data.getColumnIndex("model_name"));
			}

			String displayModelName = "";
			if(data.getColumnIndex("display_model_name") != -1) {
				displayModelName = data.getString(data.getColumnIndex("display_model_name"));
			}

			String groupUID = "";
			if(data.getColumnIndex("group_uid") != -1) {
				groupUID = data.getString(data.getColumnIndex("group_uid"));
			}

			String lastModifiedTime = "";
			if(data.getColumnIndex("time_used") != -1) {
				// time_used is read as text; ShareServerProfileController compares these strings
				// to decide which copy of a record is newer.
				lastModifiedTime = data.getString(data.getColumnIndex("time_used"));
			}
			serverInfo.setId(id);
			serverInfo.setHostName(name);
			serverInfo.setHostAddress(hostip);
			serverInfo.setUserName(loginId);
			serverInfo.setRememberPassword(remenberPassword);
			serverInfo.setUseSSL(sslLogin);
			serverInfo.setUseAutoPort(useAutoPort);
			serverInfo.setLanPort(lanPort);
			serverInfo.setLanSSLPort(lanSSLPort);
			serverInfo.setInternetPort(internetPort);
			serverInfo.setInternetSSLPort(internetSSLPort);
			serverInfo.setWebPort(webPort);
			serverInfo.setWebSSLPort(webSSLPort);
			serverInfo.setPortPolicy(portPolicy);
			serverInfo.setLanIP(lanIP);
			serverInfo.setMyQNAPcloud(myqnapcloud);
			serverInfo.setDDNS(ddns);
			serverInfo.setExternalIP(externalIp);
			serverInfo.setMac0(mac0);
			serverInfo.setModelName(modelName);
			serverInfo.setDisplayModelName(displayModelName);
			serverInfo.setGroupUID(groupUID);
			serverInfo.setLastMTime(lastModifiedTime);
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return serverInfo;
	}
}
