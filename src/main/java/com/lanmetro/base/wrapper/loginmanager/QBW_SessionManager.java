/*
 * acquireSession first looks up the kept session with getSession and reuses it only if
 * isOnCandidate matches and the API's verify accepts it. Otherwise it builds addresses with
 * getCandidateList and addCandidate, calls login once per address, and lets isAddressFailure
 * decide whether to go on. keepSession stores the winner in mSessionMap and writes its address
 * back to the server, which is where getCandidateList starts next time. mSessionMap and the
 * configuration are touched only under the instance lock, while login calls run outside it.
 */
package com.lanmetro.base.wrapper.loginmanager;

import android.text.TextUtils;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Hands out station sessions of a server. It keeps the last session of each server (by unique ID)
 * and station type and gives it out again while the station still accepts it. Otherwise it logs in
 * through the QBW_AuthenticationAPI of its configuration, one address at a time in this order: the
 * address of the last successful login, the LAN IPs, the host, the DDNS names, the external IP. The
 * next address is tried only when this one could not be reached; any other answer of the NAS (wrong
 * password, 2-step verification, certificate, ...) ends the login with its error code on the
 * controller. The cloud relay is not looked up here: an address through it only comes as the
 * caller's connectAddr, with the relay set on the controller; without a relay the direct addresses
 * are tried instead.
 */
public class QBW_SessionManager {

    private static final String TAG = "[QBW_SessionManager] ";

    // Connect types of the candidate addresses (QCL_IPInfoItem.getConnectIPType()).
    private static final int CONNECT_TYPE_LAN_IP = 1;
    private static final int CONNECT_TYPE_EXTERNAL_IP = 2;
    /**
     * Both cloud-link types count as relayed: isCloudLink tests for them, keepSession does not
     * record them, and getCandidateList skips a saved last address of either type.
     */
    private static final int CONNECT_TYPE_CLOUD_LINK = 4;
    private static final int CONNECT_TYPE_CLOUD_LINK_PROXY = 5;
    private static final int CONNECT_TYPE_HOST = 6;
    private static final int CONNECT_TYPE_DDNS = 7;

    /**
     * The station type that the two-step login keeps its session under, whatever
     * server.getStationType() says.
     */
    private static final int STATION_TYPE_SYSTEM = 8;

    private static QBW_SessionManager mInstance = null;
    private static int mBuildOemType = 0;

    /**
     * Null until init, and while it is null acquireSession throws a NullPointerException on its
     * first line.
     */
    private QBW_SessionManagerConfiguration mConfiguration = null;
    /**
     * server unique ID → station type → session
     */
    private final HashMap<String, HashMap<Integer, QCL_Session>> mSessionMap = new HashMap<>();

    public static synchronized QBW_SessionManager getSingletonObject() {
        if (mInstance == null) {
            mInstance = new QBW_SessionManager();
        }
        return mInstance;
    }

    /**
     * Which app build uses the manager; set once when the app starts.
     */
    public static void setBuildOemType(int buildOemType) {
        mBuildOemType = buildOemType;
    }

    /**
     * Takes the authentication API to log in with. The sessions kept so far stay.
     */
    public synchronized void init(QBW_SessionManagerConfiguration configuration) {
        mConfiguration = configuration;
    }

    public QCL_Session acquireSession(QCL_Server server, QBW_CommandResultController crc) {
        // A null connectAddr makes the other overload try every candidate address.
        return acquireSession(server, null, crc);
    }

    /**
     * A session for the station of server.getStationType(). With connectAddr (a non-empty address)
     * only that address is tried. Never returns null: a session without a sid is a failed login,
     * and crc tells why (a code left at 0 becomes 2, an account refused before the NAS was known to
     * be the saved one, 256, becomes 3).
     */
    public QCL_Session acquireSession(QCL_Server server, QCL_IPInfoItem connectAddr, QBW_CommandResultController crc) {
        QBW_AuthenticationAPI api = getConfiguration().getAuthenticationAPI();
        int stationType = server.getStationType();
        // Example: a cloud-link connectAddr with no relay on crc counts as automatic. The flag is
        // also handed to every login and lets error 12 move on to the next address.
        boolean isAutoConnect = (connectAddr == null) || TextUtils.isEmpty(connectAddr.getAddress())
                || (isCloudLink(connectAddr) && crc.getVlinkController() == null);
        ArrayList<QCL_IPInfoItem> candidates = isAutoConnect ? getCandidateList(server) : new ArrayList<QCL_IPInfoItem>();
        if (!isAutoConnect) {
            candidates.add(connectAddr);
        }

        // The kept session is given out again only when it is on one of these addresses and ports with the
        // server's SSL setting, and its station still accepts the sid.
        QCL_Session keptSession = getSession(server.getUniqueID(), stationType);
        // Matching is by scheme, by host ignoring case, and by port text. A session kept over http
        // is not reused once the server is set to SSL, and it stays in the map until a successful
        // login replaces it or it is removed.
        if (keptSession != null && isOnCandidate(keptSession, server, candidates)) {
            keptSession.setServer(server);
            // the server learns the firmware as a new login would tell it (the station and install pages read it)
            if (!TextUtils.isEmpty(keptSession.getFirmwareVersion())) {
                server.setFWversoin(keptSession.getFirmwareVersion());
            }
            // The code is set to 0 because crc may still hold one from an earlier call.
            if (api.verify(keptSession, crc)) {
                crc.setErrorCode(0);
                DebugLog.log(TAG + "reuse session, station type " + stationType);
                return keptSession;
            }
            // A rejected sid is dropped before logging in again, so a failed login leaves nothing
            // stale in the map.
            removeSession(keptSession);
        }

        server.cleanAlreadyConnectList();
        // Holds the last attempt's result, which is returned on failure so the caller sees what
        // the last login gave.
        QCL_Session session = null;
        for (QCL_IPInfoItem item : candidates) {
            // Cancellation is only checked between addresses; a login that is already running is
            // not cut short here.
            if (crc.isCancelled()) {
                break;
            }
            // One address per call, so the error code on crc belongs to that address alone.
            ArrayList<QCL_IPInfoItem> ipInfoList = new ArrayList<>();
            ipInfoList.add(item);
            DebugLog.log(TAG + "station type " + stationType + " login at " + item.getAddress() + ":" + item.getPort());
            session = api.login(new QBW_AuthInfo(server, ipInfoList, crc.getVlinkController(), isAutoConnect), crc);
            // All three conditions are needed: a session with a sid but a non-zero code counts as
            // failed.
            if (session != null && !TextUtils.isEmpty(session.getSid()) && crc.getErrorCode() == 0) {
                keepSession(server, stationType, item, session);
                return session;
            }
            // Example: code 2 at the first LAN IP moves on to the next candidate, while any code
            // that isAddressFailure does not list ends the loop at once.
            if (!isAddressFailure(crc.getErrorCode(), isAutoConnect)) {
                break;
            }
        }
        // Example: a server with no address at all gives an empty candidate list, so no login
        // runs, the session stays null, and the code 0 below becomes 2.
        if (session == null) {
            session = new QCL_Session();
        }
        if (!crc.isCancelled() && crc.getErrorCode() == 0) {
            crc.setErrorCode(2);
        }
        if (crc.getErrorCode() == 256) {
            crc.setErrorCode(3);
        }
        return session;
    }

    /**
     * The system login again after the NAS asked for its second step: with the security code
     * (verifyType 1) or answer (0) set on crc, at crc's last connection address. On success the
     * session is kept as the server's system session.
     */
    public QCL_Session acquireSessionTwoStepVerification(QCL_Server server, QBW_CommandResultController crc, int verifyType) {
        QBW_AuthenticationAPI api = getConfiguration().getAuthenticationAPI();
        // The second step goes to the address crc recorded for the last connection, not to a
        // candidate list.
        QCL_IPInfoItem item = new QCL_IPInfoItem(crc.getLastConnectionIP(), crc.getLastConnectionPort(), -1,
                crc.getLastConnectIPType(), 1, true, false);
        ArrayList<QCL_IPInfoItem> ipInfoList = new ArrayList<>();
        ipInfoList.add(item);
        // The two-step login is never treated as automatic.
        QCL_Session session = api.loginTwoStepVerification(new QBW_AuthInfo(server, ipInfoList, crc.getVlinkController(), false), crc, verifyType);
        // A null result comes back as an empty session, with crc untouched.
        if (session == null) {
            return new QCL_Session();
        }
        // A sid obtained after cancellation is returned but not kept. The session is stored under
        // STATION_TYPE_SYSTEM, so a later acquireSession for that station type can reuse it.
        if (!TextUtils.isEmpty(session.getSid()) && !crc.isCancelled()) {
            crc.setErrorCode(0);
            keepSession(server, STATION_TYPE_SYSTEM, item, session);
        }
        return session;
    }

    /**
     * Forgets the session (no logout).
     */
    public synchronized void removeSession(QCL_Session session) {
        // Matches by identity across every server. A server whose last session is removed keeps an
        // empty inner map, for which getSession returns null.
        for (HashMap<Integer, QCL_Session> stationSessions : mSessionMap.values()) {
            Iterator<QCL_Session> iterator = stationSessions.values().iterator();
            while (iterator.hasNext()) {
                if (iterator.next() == session) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Forgets every session of the server (no logout).
     */
    public synchronized void removeAllSession(QCL_Server server) {
        mSessionMap.remove(server.getUniqueID());
    }

    /**
     * Read under the lock, so a configuration set by init on another thread is seen here.
     */
    private synchronized QBW_SessionManagerConfiguration getConfiguration() {
        return mConfiguration;
    }

    private synchronized QCL_Session getSession(String uniqueID, int stationType) {
        HashMap<Integer, QCL_Session> stationSessions = mSessionMap.get(uniqueID);
        return (stationSessions != null) ? stationSessions.get(stationType) : null;
    }

    /**
     * Keeps the session, and records where it was reached so the next login tries there first. A
     * relayed address (its host is the local tunnel) is not recorded.
     */
    private void keepSession(QCL_Server server, int stationType, QCL_IPInfoItem item, QCL_Session session) {
        // Only the map is guarded; the server's last-connect fields below are set outside the
        // lock.
        synchronized (this) {
            HashMap<Integer, QCL_Session> stationSessions = mSessionMap.get(server.getUniqueID());
            if (stationSessions == null) {
                stationSessions = new HashMap<>();
                mSessionMap.put(server.getUniqueID(), stationSessions);
            }
            stationSessions.put(stationType, session);
        }
        int connectType = item.getConnectIPType();
        if (!TextUtils.isEmpty(session.getServerHost()) && connectType != CONNECT_TYPE_CLOUD_LINK && connectType != CONNECT_TYPE_CLOUD_LINK_PROXY) {
            server.setLastConnectAddr(session.getServerHost());
            server.setLastConnectPort(session.getPortString());
            server.setLastConnectType(connectType);
        }
        server.cleanLoginRelatedList();
    }

    /**
     * True when the next address may reach the NAS: this one was not reached (2, or nothing was
     * tried), it reached another NAS than the saved one (12, when choosing addresses freely), or it
     * redirected to SSL while the app does not handle that (129).
     */
    private boolean isAddressFailure(int errorCode, boolean isAutoConnect) {
        switch (errorCode) {
            case 0:
            case 2:
                return true;
            case 12:
                return isAutoConnect;
            case 129:
                return !getConfiguration().isSupportRedirect();
            default:
                return false;
        }
    }

    private static boolean isCloudLink(QCL_IPInfoItem item) {
        return item.getConnectIPType() == CONNECT_TYPE_CLOUD_LINK || item.getConnectIPType() == CONNECT_TYPE_CLOUD_LINK_PROXY;
    }

    private static boolean isOnCandidate(QCL_Session session, QCL_Server server, ArrayList<QCL_IPInfoItem> candidates) {
        if (!session.getSSL().equals(server.isSSL() ? "https://" : "http://")) {
            return false;
        }
        for (QCL_IPInfoItem item : candidates) {
            // The port is compared as text: the session's int 8080 becomes "8080" and must equal
            // the candidate's string exactly.
            if (item.getAddress().equalsIgnoreCase(session.getServerHost()) && item.getPort().equals(String.valueOf(session.getPortInt()))) {
                return true;
            }
        }
        return false;
    }

    private static ArrayList<QCL_IPInfoItem> getCandidateList(QCL_Server server) {
        ArrayList<QCL_IPInfoItem> list = new ArrayList<>();
        String port = server.getPort();
        int lastConnectType = server.getLastConnectType();
        // The last address is tried on the server's port, not the last connection's: the port may
        // have been edited, or switched to HTTPS, since.
        if (lastConnectType != CONNECT_TYPE_CLOUD_LINK && lastConnectType != CONNECT_TYPE_CLOUD_LINK_PROXY) {
            addCandidate(list, server.getLastConnectAddr(), port, lastConnectType, 1);
        }
        for (String ip : new TreeSet<>(server.getLocalIP().keySet())) {
            addCandidate(list, ip, port, CONNECT_TYPE_LAN_IP, 1);
        }
        // All candidates share the server's port; only the connect type and the last argument
        // differ.
        addCandidate(list, server.getHost(), port, CONNECT_TYPE_HOST, 1);
        for (String ddns : server.getAllDdnsList()) {
            addCandidate(list, ddns, port, CONNECT_TYPE_DDNS, 2);
        }
        addCandidate(list, server.getExternalIP(), port, CONNECT_TYPE_EXTERNAL_IP, 2);
        return list;
    }

    /**
     * Adds the address unless it is empty or already in the list with this port.
     */
    private static void addCandidate(ArrayList<QCL_IPInfoItem> list, String address, String port, int connectType, int networkType) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        for (QCL_IPInfoItem item : list) {
            if (item.getAddress().equalsIgnoreCase(address) && item.getPort().equals(port)) {
                return;
            }
        }
        list.add(new QCL_IPInfoItem(address, port, list.size(), connectType, networkType, true, false));
    }
}
