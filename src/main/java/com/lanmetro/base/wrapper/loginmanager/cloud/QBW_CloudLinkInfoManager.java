/*
 * Caches, per server, a server object and a VlinkController1_1 holding the server's cloud
 * connection data. getVlinkInfo finds or creates the cache entry under the map lock. Under the
 * entry's own lock it then replaces the server and controller when the device identity changed,
 * and calls updateVlinkPortInfo. That method signs in when needed, fetches the device's connection
 * info and writes positive ports back into the entry. The Context comes from init or, if still
 * unset, from the first configuration that carries one. The other public methods read entries or
 * drop them by qid.
 */
package com.lanmetro.base.wrapper.loginmanager.cloud;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_HashUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class QBW_CloudLinkInfoManager {
    /**
     * Created eagerly when the class loads; getInstance always returns this one instance.
     */
    private static QBW_CloudLinkInfoManager mThis = new QBW_CloudLinkInfoManager();
    public static final int VERIFY_INTERVAL_IN_SECONDS = 10 * 60;

    /**
     * Used for the server list database lookup, access token lookup and every new controller.
     */
    private Context mContext = null;

    /**
     * ConcurrentHashMap makes only single calls atomic, so the get-then-put and get-then-remove
     * sequences elsewhere also lock on this map.
     */
    private ConcurrentHashMap<String, ServerCloudLinkInfo> mServerUidToCloudLinkInfoMap = new ConcurrentHashMap<>();

    public static QBW_CloudLinkInfoManager getInstance() {
        return mThis;
    }

    public void init(Context context) {
        mContext = context;
    }

    public VlinkController1_1 getVlinkInfo(QBW_VlinkInfoConfiguration configuration, QBW_CommandResultController resultController) {
        // A first call for a server still fetches, because creating a new entry sets the force
        // flag.
        return getVlinkInfo(configuration, resultController, false);
    }

    public VlinkController1_1 getVlinkInfo(QBW_VlinkInfoConfiguration configuration,
                                           QBW_CommandResultController resultController,
                                           boolean forceFetchNewVlinkInfo) {
        QCL_Server server = configuration.getServer();
        // A context already set by init or an earlier call is kept.
        if (mContext == null && configuration.getContext() != null) {
            mContext = configuration.getContext();
        }

        // When the caller's server lacks a qid, it is read from the stored server list by unique
        // ID. On failure the exception is printed and the qid stays empty.
        if (TextUtils.isEmpty(server.getQid())) {
            try {
                QCL_ServerListDatabaseManager databaseManager = new QCL_ServerListDatabaseManager(mContext);
                server.setQid(databaseManager.getColumnValueByUniqueId(server.getUniqueID(), "cloud_qid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        boolean tryUpdateVlinkPortInfo = true;
        ServerCloudLinkInfo serverCloudLinkInfo = null;

        // Doing the lookup and insert under one lock means concurrent callers for the same key
        // share a single entry and controller.
        synchronized (mServerUidToCloudLinkInfoMap) {
            serverCloudLinkInfo = mServerUidToCloudLinkInfoMap.get(getUniqueKey(server));

            if (serverCloudLinkInfo == null) {
                DebugLog.log("~info == null!");
                serverCloudLinkInfo = new ServerCloudLinkInfo();

                serverCloudLinkInfo.setServer(server);
                serverCloudLinkInfo.setVlinkController(new VlinkController1_1(mContext));

                mServerUidToCloudLinkInfoMap.put(getUniqueKey(server), serverCloudLinkInfo);

                // A new entry has no connection info yet, so a fetch is forced.
                forceFetchNewVlinkInfo = true;
            } else {
                // An existing entry keeps its cached server for the comparison below, which
                // replaces it only for a changed device; otherwise its ports stay.
                mServerUidToCloudLinkInfoMap.put(getUniqueKey(server), serverCloudLinkInfo);
            }
        }

        // Locking the entry serialises the compare, the replace and the network fetch per server.
        // A second caller for the same server waits until the first has finished, while other
        // servers proceed.
        synchronized (serverCloudLinkInfo) {
            QCL_Server serverInLocal = serverCloudLinkInfo.getServer();

            // If the QCL_Server checks report a different device name or MAC address, the cached
            // server and controller are replaced, so data from another device is not reused.
            if (server.hasSameDeviceName(serverInLocal) == false || server.hasEmptyOrSameMacAddress(serverInLocal) == false) {
                DebugLog.log("~server.hasSameCloudLinkName(savedServer) == false || server.hasSameMacAddress(savedServer) == false!");
                serverCloudLinkInfo.setServer(server);
                serverCloudLinkInfo.setVlinkController(new VlinkController1_1(mContext));
                tryUpdateVlinkPortInfo = true;
            } else {
                tryUpdateVlinkPortInfo = forceFetchNewVlinkInfo;   //  if we need to fetch new vlink info
            }

            updateVlinkPortInfo(configuration, serverCloudLinkInfo, resultController, tryUpdateVlinkPortInfo);
            // Returns the entry's controller, which is the same object as before if the fetch
            // failed.
            return serverCloudLinkInfo.getVlinkController();
        }
    }

    private void updateVlinkPortInfo(QBW_VlinkInfoConfiguration configuration, ServerCloudLinkInfo serverCloudLinkInfo, QBW_CommandResultController resultController, boolean forceFetchNewVlinkInfo) {
        // May be null; messages are sent only when a listener is set.
        QBW_LoginStatusListener statusListener = configuration.getListener();
        try {
            // Works on a server built from the entry's server. It is stored back only after a
            // fetch that returned connection info.
            QCL_Server server = serverCloudLinkInfo.getServer();
            VlinkController1_1 vlinkController1_1 = serverCloudLinkInfo.getVlinkController();

            long current = SystemClock.uptimeMillis();
            boolean fetchSuc = false;
            // Calls without a result controller are treated as not started by the UI.
            Boolean isCalledByUi = false;
            if (resultController != null) {
                isCalledByUi = resultController.isCallByUi();
            } else {
                isCalledByUi = false;
            }

            String deviceName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);
            QCL_CloudInfo cloudInfo = new QCL_CloudInfo(server.getUniqueID(), server.getQid(), deviceName);
            String qidAccessToken = QCL_CloudUtil.getAccessToken(mContext, cloudInfo.getQid(), cloudInfo.getDeviceName());
            String information = "";
            // Without a device name or a controller, nothing is signed in or fetched, fetchSuc
            // stays false and no message is sent.
            if (deviceName != null && deviceName.length() > 0 && vlinkController1_1 != null) {
                // Client-credential sign-in runs only when the qid is empty and the token lookup
                // returned an empty, non-null string.
                if (cloudInfo.getQid().isEmpty() && qidAccessToken != null && qidAccessToken.isEmpty() == true) {
                    if (!vlinkController1_1.signInQid("client_credentials", "", "", "", cloudInfo)) {
                        information = "TUTK signInQid fail";
                    }
                } else {
                    information = "TUTK server has access token";
                }

                // Runs whether or not sign-in succeeded. A failed fetch overwrites any earlier
                // message, so the listener gets at most one message per call.
                fetchSuc = vlinkController1_1.fetchSearchAllInfo(cloudInfo, 0, isCalledByUi);
                if (!fetchSuc) {
                    information = "TUTK fetchSearchAllInfo fail";
                }
            }
            if (information.isEmpty() == false) {
                if (statusListener != null) {
                    statusListener.sendInformation(information);
                }
            }
            // fetchSuc is true only if the controller was non-null above, so the calls on it below
            // are reached only with a controller.
            if (fetchSuc) {
                if (vlinkController1_1.getCloudDeviceConnectionInfo() != null) {
                    DebugLog.log("Https External Service Port: " + vlinkController1_1.getCloudDeviceConnectionInfo().getExternalSslPort());
                    DebugLog.log("Https Internal Service Port: " + vlinkController1_1.getCloudDeviceConnectionInfo().getInternalSslPort());
                    DebugLog.log("Http External Service Port: " + vlinkController1_1.getCloudDeviceConnectionInfo().getExternalPort());
                    DebugLog.log("Http Internal Service Port: " + vlinkController1_1.getCloudDeviceConnectionInfo().getInternalPort());

                    // Each port is copied only when positive. For example, internal SSL 443 and
                    // external HTTP 0 set the internal HTTPS port to 443 and leave the external
                    // HTTP port at its previous value.
                    if (vlinkController1_1.getCloudDeviceConnectionInfo().getInternalSslPort() > 0) {
                        server.setInternalHttpsPort(vlinkController1_1.getCloudDeviceConnectionInfo().getInternalSslPort());
                    }
                    if (vlinkController1_1.getCloudDeviceConnectionInfo().getInternalPort() > 0) {
                        server.setInternalHttpPort(vlinkController1_1.getCloudDeviceConnectionInfo().getInternalPort());
                    }
                    if (vlinkController1_1.getCloudDeviceConnectionInfo().getExternalSslPort() > 0) {
                        server.setExternalHttpsPort(vlinkController1_1.getCloudDeviceConnectionInfo().getExternalSslPort());
                    }
                    if (vlinkController1_1.getCloudDeviceConnectionInfo().getExternalPort() > 0) {
                        server.setExternalHttpPort(vlinkController1_1.getCloudDeviceConnectionInfo().getExternalPort());
                    }

                    serverCloudLinkInfo.setServer(server);
                    serverCloudLinkInfo.setVlinkController(vlinkController1_1);
                    // Stores the time of this success in uptime milliseconds.
                    serverCloudLinkInfo.setVerfiedPeriod(SystemClock.uptimeMillis());
                }
            }
        } catch (Exception exception) {
            // Exceptions are logged and swallowed, and the entry keeps whatever was stored before
            // the failure.
            DebugLog.log(exception);
        }
    }

    /**
     * Locks the manager instance, not the map. It creates an entry if none exists and stores the
     * given server and controller under the server's key.
     */
    private synchronized void saveCloudLinkInfo(QCL_Server server, VlinkController1_1 vlinkController1_1) {
        ServerCloudLinkInfo serverCloudLinkInfo = mServerUidToCloudLinkInfoMap.get(getUniqueKey(server));
        if (serverCloudLinkInfo == null) {
            serverCloudLinkInfo = new ServerCloudLinkInfo();
        }

        serverCloudLinkInfo.setServer(server);
        serverCloudLinkInfo.setVlinkController(vlinkController1_1);

        mServerUidToCloudLinkInfoMap.put(getUniqueKey(server), serverCloudLinkInfo);
    }

    private String getUniqueKey(QCL_Server server) {
        if (server == null) {
            return "";
        }

        // The key is the SHA-256 hex of the unique ID joined directly to the host, so the same
        // device reached at another host gets a separate entry.
        return QCL_HashUtil.computeSha256HexString(server.getUniqueID() + server.getHost());
    }

    /**
     * Returns a server built from the cached one, carrying any fetched ports, or null when no
     * entry exists.
     */
    public QCL_Server getServerCloudLinkInfo(QCL_Server server) {
        if (server == null || mServerUidToCloudLinkInfoMap == null) {
            return null;
        }

        ServerCloudLinkInfo serverCloudLinkInfo = mServerUidToCloudLinkInfoMap.get(getUniqueKey(server));
        return serverCloudLinkInfo != null ? serverCloudLinkInfo.getServer() : null;
    }

    /**
     * Null when the server is null or has no entry.
     */
    public VlinkController1_1 getVlinkControllerByServer(QCL_Server server) {
        if (server == null || mServerUidToCloudLinkInfoMap == null) {
            return null;
        }

        ServerCloudLinkInfo serverCloudLinkInfo = mServerUidToCloudLinkInfoMap.get(getUniqueKey(server));
        return serverCloudLinkInfo != null ? serverCloudLinkInfo.getVlinkController() : null;
    }

    /**
     * Drops an entry only when both the listed server's qid and the cached server's qid are
     * non-empty and equal. Servers without a qid are skipped. An exception ends the loop, leaving
     * the later servers untouched.
     */
    public void clearServerCloudLinkInfoByQid(ArrayList<QCL_Server> serverList) {
        if (serverList != null) {
            try {
                for (int i = 0; i < serverList.size(); i++) {
                    String qid = serverList.get(i).getQid();
                    if (TextUtils.isEmpty(qid) == false) {
                        if (mServerUidToCloudLinkInfoMap != null) {
                            synchronized (mServerUidToCloudLinkInfoMap) {
                                ServerCloudLinkInfo serverCloudLinkInfo = mServerUidToCloudLinkInfoMap.get(getUniqueKey(serverList.get(i)));
                                if (serverCloudLinkInfo != null && TextUtils.isEmpty(serverCloudLinkInfo.getServer().getQid()) == false
                                        && qid.equals(serverCloudLinkInfo.getServer().getQid())) {
                                    mServerUidToCloudLinkInfoMap.remove(getUniqueKey(serverList.get(i)));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Every accessor locks on the holder, the same monitor getVlinkInfo holds during its update,
     * so reads wait until an update in progress ends.
     */
    private static class ServerCloudLinkInfo {
        private QCL_Server server;
        private VlinkController1_1 vlinkController;
        /**
         * Stays -1 until the first successful fetch with connection info; after that it holds an
         * uptime timestamp in milliseconds.
         */
        private long verfiedPeriod = -1;

        public synchronized QCL_Server getServer() {
            // Builds a new QCL_Server from the stored one on every call.
            return new QCL_Server(server);
        }

        public synchronized void setServer(QCL_Server server) {
            this.server = new QCL_Server(server);
        }

        public synchronized VlinkController1_1 getVlinkController() {
            return vlinkController;
        }

        public synchronized void setVlinkController(VlinkController1_1 vlinkController) {
            this.vlinkController = vlinkController;
        }

        public synchronized long getVerfiedPeriod() {
            return verfiedPeriod;
        }

        public synchronized void setVerfiedPeriod(long verfiedPeriod) {
            this.verfiedPeriod = verfiedPeriod;
        }
    }
}
