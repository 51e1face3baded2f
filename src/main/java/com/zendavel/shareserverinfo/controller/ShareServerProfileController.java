/*
 * Keeps three lists of server records in step, matched by group UID: the app's own list passed to
 * sync, the shared table read through ShareServerInfoController, and the synced table read through
 * SyncServerInfoController. A single instance comes from getInstance and must receive a
 * configuration through init before sync, or checkConfiguration throws. For each UID, sync works
 * out which lists hold it and compares last-modified strings where copies differ. It then writes
 * the tables and tells the app about changes through the configured callback. Nothing is returned,
 * and sync itself alters a caller's entry only by giving it a group UID.
 */
package com.zendavel.shareserverinfo.controller;

import com.zendavel.shareserverinfo.ProcessListenerInterface;
import com.zendavel.shareserverinfo.ServerInfo;
import com.zendavel.shareserverinfo.util.Md5;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * In order to use shared server feature, it's necessary to initialize the ShareServerProfileController at first.
 *<br/>
 * For example, initialize at application
 *<br/>
 * ShareServerProfileConfiguration config = new ShareServerProfileConfiguration.Builder(getContext()).build();
 * ShareServerProfileController.getInstance().init(config);
 *<br/>
 * deinit() drops the singleton instance; getInstance() and init(ShareServerProfileConfiguration)
 * have to be called again before using it next time.
 */

public class ShareServerProfileController {


    private static final String ERROR_INIT_CONFIG_WITH_NULL = "ShareServerProfileController configuration can not be initialized with null";
    private static final String ERROR_NOT_INIT = "ShareServerProfileController must be init with configuration before using";
    private static final String ERROR_WRONG_ARGUMENTS = "Wrong arguments";
    private static final String WARNING_RE_INIT_CONFIG = "Try to initialize ShareServerProfileController which had already been initialized before. " +
            "To re-init ShareServerProfileController with new configuration call ShareServerProfileController.destroy() at first.";
    /**
     * Created lazily by getInstance and cleared by deinit; an instance created after deinit starts
     * without a configuration.
     */
    private static ShareServerProfileController sInstance;
    /**
     * Set only by the first init on an instance; sync reads the callback from it.
     */
    private ShareServerProfileConfiguration configuration = null;
    private ShareServerInfoController shareServerInfoCtrl = null;
    private SyncServerInfoController syncServerInfoCtrl = null;

    /**
     * Presence weights: synced adds 1, shared adds 2 and app adds 4, so each sum from 1 to 7 names
     * exactly one combination. A UID held by the app and the synced table gives 4 + 1 = 5, the
     * synced-and-app case.
     */
    private static final int ACTION_STATUS_ALL_SERVER_NOT_EXIST = 0;
    private static final int ACTION_STATUS_SYNCED_SERVER_EXIST = 1;
    private static final int ACTION_STATUS_SHARED_SERVER_EXIST = 2;
    private static final int ACTION_STATUS_SYNCED_AND_SHARED_SERVER_EXIST = 3;
    private static final int ACTION_STATUS_APP_SERVER_EXIST = 4;
    private static final int ACTION_STATUS_SYNCED_AND_APP_SERVER_EXIST = 5;
    private static final int ACTION_STATUS_SHARED_AND_APP_SERVER_EXIST = 6;
    private static final int ACTION_STATUS_ALL_SERVER_EXIST = 7;
    private static final int ACTION_STATUS_APP_SERVER_MODIFY = 8;
    private static final int ACTION_STATUS_SHARED_SERVER_MODIFY = 9;
    private static final int ACTION_STATUS_SYNCED_SERVER_MODIFY = 10;
    private static final int ACTION_STATUS_CONFLICTING_LATEST_APP_SERVER_MODIFY = 11;
    private static final int ACTION_STATUS_CONFLICTING_LATEST_SHARED_SERVER_MODIFY = 12;

    /**
     * Protected constructor.
     * Singleton's constructor should be hidden
     * but should be accessible for ShareServerProfileController successor class
     */
    protected ShareServerProfileController() {
    }

    /**
     * Returns singleton class instance
     */
    public static synchronized ShareServerProfileController getInstance() {
        if (sInstance == null) {
            sInstance = new ShareServerProfileController();
        }
        return sInstance;
    }

    /**
     * Initializes ShareServerProfileController singleton instance with configuration
     *
     * @param configuration ShareServerProfileController configuration
     * @throws IllegalArgumentException if configuration is null
     */
    public synchronized void init(ShareServerProfileConfiguration configuration) {
        // A null configuration throws before any state changes.
        if (configuration == null) {
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
        }
        // The first configuration is kept. A later init with a different one leaves the stored
        // configuration and both controllers as they are.
        if (this.configuration == null) {
            this.configuration = configuration;
        }
        // The table controllers are built once, from the context of the configuration given in
        // this call.
        if(shareServerInfoCtrl == null){
            shareServerInfoCtrl = new ShareServerInfoController(configuration.context);
        }
        if(syncServerInfoCtrl == null){
            syncServerInfoCtrl = new SyncServerInfoController(configuration.context);
        }


    }

    /**
     * Only the static reference is cleared; code still holding the old instance keeps using its
     * configuration and controllers.
     */
    public static synchronized void deinit() {
        if (sInstance != null) {
            sInstance = null;
        }
    }

    /**
     * Returns <b>true</b> - ShareServerProfileController was initialized before, <b>false</b> - is not initialized
     */
    public boolean isInited() {
        return configuration != null;
    }

    /**
     * Set while sync runs, so a call made during a sync returns without doing anything. It is
     * cleared in the finally block, so an exception does not leave it set.
     */
    private boolean operationProcessing = false;

    /**
     * Reconciles the app's list with both tables. Throws IllegalStateException before init and
     * IllegalArgumentException for a null list. Errors during the work are logged and end the pass
     * early instead of propagating.
     */
    public void sync(final ArrayList<ServerInfo> appServerList) {
        this.checkConfiguration();

        if(appServerList == null){
            throw new IllegalArgumentException(ERROR_WRONG_ARGUMENTS);
        }

        if(operationProcessing == true){
            return;
        }

        try{
            operationProcessing = true;

            final HashMap <String, ServerInfo> appServerListMapTmp = new HashMap <String, ServerInfo>();
            HashMap <String, ServerInfo> shareServerMap = new HashMap <String, ServerInfo>();
            HashMap <String, ServerInfo> syncServerMap = new HashMap <String, ServerInfo>();

            // A null list is treated as empty by the checks below.
            ArrayList<ServerInfo> shareServerInfoList = shareServerInfoCtrl.getShareServerInfoList();
            ArrayList<ServerInfo> syncServerInfoList = syncServerInfoCtrl.getSyncServerInfoList();

            // Every UID is added once, in first-seen order: app entries, then shared, then synced.
            // As a result, each UID is handled exactly once in the loop.
            ArrayList<String> union_mapkey_list = new ArrayList<String>();;

            if (appServerList.size() > 0) {
                for (ServerInfo serverInfo : appServerList) {
                    // An entry with an empty group UID gets a new one: the MD5 of its mac0
                    // followed by the current GMT time in milliseconds. For example, mac0 "AB" at
                    // 1500 ms hashes "AB1500". The caller's object is changed, so the new UID is
                    // visible in its list after sync.
                    if (serverInfo.getGroupUID().equals("")) {
                        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                        String md5Input = serverInfo.getMac0() + Long.toString(now.getTimeInMillis());
                        String md5 = Md5.getMd5(md5Input.getBytes());
                        serverInfo.setGroupUID(md5);
                    }
                    // If two app entries share a UID, the later one replaces the earlier one in
                    // the map; the same holds for the shared and synced maps.
                    appServerListMapTmp.put(serverInfo.getGroupUID(), serverInfo);
                    if (union_mapkey_list.contains(serverInfo.getGroupUID()) == false) {
                        union_mapkey_list.add(serverInfo.getGroupUID());
                    }
                }
            }

            if (shareServerInfoList != null && shareServerInfoList.size() > 0) {
                for (ServerInfo serverInfo : shareServerInfoList) {
                    shareServerMap.put(serverInfo.getGroupUID(), serverInfo);
                    if (union_mapkey_list.contains(serverInfo.getGroupUID()) == false) {
                        union_mapkey_list.add(serverInfo.getGroupUID());
                    }
                }
            }

            if (syncServerInfoList != null && syncServerInfoList.size() > 0) {
                for (ServerInfo serverInfo : syncServerInfoList) {
                    syncServerMap.put(serverInfo.getGroupUID(), serverInfo);
                    if (union_mapkey_list.contains(serverInfo.getGroupUID()) == false) {
                        union_mapkey_list.add(serverInfo.getGroupUID());
                    }
                }

            }

            for (String groupUIDTmp : union_mapkey_list) {
                // Never 0 here, since each UID came from at least one list.
                int actionStatus = 0;
                if (appServerListMapTmp.containsKey(groupUIDTmp)) {
                    actionStatus += ACTION_STATUS_APP_SERVER_EXIST;
                }
                if (shareServerMap.containsKey(groupUIDTmp)) {
                    actionStatus += ACTION_STATUS_SHARED_SERVER_EXIST;
                }
                if (syncServerMap.containsKey(groupUIDTmp)) {
                    actionStatus += ACTION_STATUS_SYNCED_SERVER_EXIST;
                }


                ServerInfo processServerInfo = null;

                switch (actionStatus) {
                    // Only the synced copy is left, so it is deleted.
                    case ACTION_STATUS_SYNCED_SERVER_EXIST:
                        syncServerInfoCtrl.deleteSyncServerInfo(groupUIDTmp);
                        break;

                    // Only the shared copy exists: it is handed to the app as new and recorded in
                    // the synced table.
                    case ACTION_STATUS_SHARED_SERVER_EXIST:
                        processServerInfo = shareServerMap.get(groupUIDTmp);
                        if (configuration.callback != null) {
                            configuration.callback.newAppServerInfo(processServerInfo);
                        }
                        syncServerInfoCtrl.newSyncServerInfo(processServerInfo);
                        break;

                    // With equal times, both the shared and synced copies are deleted. Otherwise
                    // the shared copy goes to the app as new and replaces the synced copy.
                    case ACTION_STATUS_SYNCED_AND_SHARED_SERVER_EXIST:
                        String syncedLastMTime = syncServerMap.get(groupUIDTmp).getLastMTime();
                        if (shareServerMap.get(groupUIDTmp).getLastMTime().equals(syncedLastMTime)) {
                            shareServerInfoCtrl.deleteShareServerInfo(groupUIDTmp);
                            syncServerInfoCtrl.deleteSyncServerInfo(groupUIDTmp);
                        } else {
                            processServerInfo = shareServerMap.get(groupUIDTmp);
                            if (configuration.callback != null) {
                                configuration.callback.newAppServerInfo(processServerInfo);
                            }
                            syncServerInfoCtrl.updateSyncServerInfo(processServerInfo);
                        }
                        break;

                    // An app-only entry is inserted into both tables.
                    case ACTION_STATUS_APP_SERVER_EXIST:
                        processServerInfo = appServerListMapTmp.get(groupUIDTmp);
                        shareServerInfoCtrl.newShareServerInfo(processServerInfo);
                        syncServerInfoCtrl.newSyncServerInfo(processServerInfo);
                        break;

                    // When the app and synced copies have equal times, the app is asked to delete
                    // its entry. The synced row is deleted right after that call returns, without
                    // waiting for the listener. If the deletion is later cancelled, onCancelled
                    // inserts the app copy into both tables again. With no callback, only the
                    // synced row is deleted. With differing times, the app copy is inserted into
                    // the shared table and replaces the synced copy.
                    case ACTION_STATUS_SYNCED_AND_APP_SERVER_EXIST:
                        syncedLastMTime = syncServerMap.get(groupUIDTmp).getLastMTime();
                        if (appServerListMapTmp.get(groupUIDTmp).getLastMTime().equals(syncedLastMTime)) {
                            if (configuration.callback != null) {
                                configuration.callback.deleteAppServerInfo(groupUIDTmp, new ProcessListenerInterface() {
                                    @Override
                                    public void onCancelled() {
                                        // The map is final and captured, so this lookup still
                                        // works if the listener fires after sync has returned.
                                        ServerInfo processServerInfo = appServerListMapTmp.get(groupUIDTmp);
                                        shareServerInfoCtrl.newShareServerInfo(processServerInfo);
                                        syncServerInfoCtrl.newSyncServerInfo(processServerInfo);
                                    }
                                });
                            }
                            syncServerInfoCtrl.deleteSyncServerInfo(groupUIDTmp);
                        } else {
                            processServerInfo = appServerListMapTmp.get(groupUIDTmp);
                            shareServerInfoCtrl.newShareServerInfo(processServerInfo);
                            syncServerInfoCtrl.updateSyncServerInfo(processServerInfo);
                        }
                        break;

                    // Only shared and app copies exist. With equal times, the app copy is stored
                    // in the synced table. Otherwise compareTo orders the time strings character
                    // by character, so they must sort in time order. The greater one is taken as
                    // newer and written to the other side and to the synced table.
                    case ACTION_STATUS_SHARED_AND_APP_SERVER_EXIST:

                        String appLastMTime = appServerListMapTmp.get(groupUIDTmp).getLastMTime();

                        if (shareServerMap.get(groupUIDTmp).getLastMTime().equals(appLastMTime) == true) {
                            syncServerInfoCtrl.newSyncServerInfo(appServerListMapTmp.get(groupUIDTmp));
                        }else if (shareServerMap.get(groupUIDTmp).getLastMTime().compareTo(appLastMTime) > 0) {
                            processServerInfo = shareServerMap.get(groupUIDTmp);
                            if (configuration.callback != null) {
                                configuration.callback.updateAppServerInfo(processServerInfo);
                            }

                            if (syncServerInfoCtrl != null) {
                                syncServerInfoCtrl.newSyncServerInfo(processServerInfo);
                            }
                        } else {
                            processServerInfo = appServerListMapTmp.get(groupUIDTmp);
                            if (shareServerInfoCtrl != null) {
                                shareServerInfoCtrl.updateShareServerInfo(processServerInfo);
                            }
                            if (syncServerInfoCtrl != null) {
                                syncServerInfoCtrl.newSyncServerInfo(processServerInfo);
                            }
                        }

                        break;

                    // All three copies exist. The choice is the same as in the shared-and-app
                    // case, except that the synced row is updated rather than inserted.
                    case ACTION_STATUS_ALL_SERVER_EXIST:
                        appLastMTime = appServerListMapTmp.get(groupUIDTmp).getLastMTime();

                        // Equal shared and app times only refresh the synced row from the app
                        // copy.
                        if (shareServerMap.get(groupUIDTmp).getLastMTime().equals(appLastMTime) == true) {
                            processServerInfo = appServerListMapTmp.get(groupUIDTmp);
                            if(syncServerInfoCtrl != null){
                                syncServerInfoCtrl.updateSyncServerInfo(processServerInfo);
                            }
                            //break out switch
                            break;
                        }
                        if (shareServerMap.get(groupUIDTmp).getLastMTime().compareTo(appLastMTime) > 0) {
                            processServerInfo = shareServerMap.get(groupUIDTmp);
                            if (configuration.callback != null) {
                                configuration.callback.updateAppServerInfo(processServerInfo);
                            }
                            if (syncServerInfoCtrl != null) {
                                syncServerInfoCtrl.updateSyncServerInfo(processServerInfo);
                            }
                        } else {
                            processServerInfo = appServerListMapTmp.get(groupUIDTmp);
                            if (shareServerInfoCtrl != null) {
                                shareServerInfoCtrl.updateShareServerInfo(processServerInfo);
                            }
                            if (syncServerInfoCtrl != null) {
                                syncServerInfoCtrl.updateSyncServerInfo(processServerInfo);
                            }
                        }

                        break;
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }finally {
            operationProcessing = false;
        }
    }

    /**
     * Throws IllegalStateException until init has stored a configuration.
     */
    private void checkConfiguration() {
        if (configuration == null) {
            throw new IllegalStateException(ERROR_NOT_INIT);
        }
    }
}
