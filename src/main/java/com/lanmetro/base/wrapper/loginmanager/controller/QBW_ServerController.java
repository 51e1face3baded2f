/*
 * Wraps the server-list table for the login code and keeps no copy of its own, so every read goes
 * to the database and shows writes made through any other manager. newServer() records the unique
 * ID it got, for getLatestServerUniqueID(). updateServer() and deleteServer() turn the row counts
 * into booleans. The init flag is true only while init() runs.
 */
package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.Context;

import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * The saved NAS list, kept in QCL_ServerListDatabaseManager. Every call reads or writes the
 * database, so several controllers on the same database always see the same list.
 */
public class QBW_ServerController {

    /**
     * One database manager per controller; all of them open the same library database file.
     */
    private final QCL_ServerListDatabaseManager mDatabaseManager;
    /**
     * Volatile so a thread polling isIniting() sees the change made by the thread that runs
     * init().
     */
    private volatile boolean mIsIniting = false;
    private String mLatestServerUniqueID = "";

    public QBW_ServerController(Context context) {
        mDatabaseManager = new QCL_ServerListDatabaseManager(context);
    }

    /**
     * Opens the saved list (the table is made on first use). It runs on the caller's thread, so
     * isIniting() is false again when it returns.
     */
    public void init() {
        mIsIniting = true;
        // The finally block clears the flag even if the read throws, so isIniting() cannot stay
        // true.
        try {
            // The read opens the database, and opening runs onOpen, which creates the table when
            // it is missing.
            DebugLog.log("QBW_ServerController init, saved servers: " + mDatabaseManager.getServerList().size());
        } finally {
            mIsIniting = false;
        }
    }

    public boolean isIniting() {
        return mIsIniting;
    }

    /**
     * All saved servers, the most recently modified first; a new list each call.
     */
    public ArrayList<QCL_Server> getServerList() {
        return mDatabaseManager.getServerList();
    }

    /**
     * @return the saved server, or null when there is none with this unique ID
     */
    public QCL_Server getServerByUniqueID(String uniqueID) {
        return mDatabaseManager.getServer(uniqueID);
    }

    /**
     * The TV box's own server, or null when it is not saved.
     */
    public QCL_Server getTVRemoteServer() {
        // Reads the whole list on each call; when several rows are marked, the most recently
        // modified one wins because of the list's order.
        for (QCL_Server server : mDatabaseManager.getServerList()) {
            if (server.isTVRemoteServer()) {
                return server;
            }
        }
        return null;
    }

    /**
     * Saves a new server; one without a unique ID gets a new one, which getLatestServerUniqueID()
     * then returns.
     *
     * @return the unique ID of the saved server, "" when it was not saved
     */
    public String newServer(QCL_Server server) {
        // Overwritten on every call, so a failed insert leaves "" here in place of the earlier ID.
        mLatestServerUniqueID = mDatabaseManager.insert(server);
        return mLatestServerUniqueID;
    }

    /**
     * The unique ID given by the last newServer(), "" when it failed.
     */
    public String getLatestServerUniqueID() {
        return mLatestServerUniqueID;
    }

    /**
     * @return false when no server is saved with this unique ID
     */
    public boolean updateServer(String uniqueID, QCL_Server server) {
        // The database manager also returns 0 after a database error it caught, so false means
        // either no such row or a failed write.
        return mDatabaseManager.update(uniqueID, server) > 0;
    }

    /**
     * @return false when no server is saved with this unique ID
     */
    public boolean deleteServer(String uniqueID) {
        return mDatabaseManager.delete(uniqueID) > 0;
    }
}
