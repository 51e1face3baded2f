/*
 * Refreshes a saved NAS server record from the current access list, on a background thread. run
 * fetches the domain list through QmediaShareResource and confirms the NAS identity, unless the
 * server already records a successful confirmation. On a match, it hands the list to a second
 * thread. That inner runnable strips port suffixes from the LAN IPs, cloud link and external IP,
 * copies the nonzero ports, and saves the server twice through QBW_ServerController. interrupt
 * also cancels the command result controller that the fetch was given.
 */
package com.zendavel.qmediatv.StationWrapper;

import android.content.Context;
import android.text.TextUtils;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UpdateDomainListThread extends Thread {
    private QBW_CommandResultController mCrc = new QBW_CommandResultController();
    private Context mContext;
    private QCL_Server mServer;

    public UpdateDomainListThread(Context ct, QCL_Server ser) {
        // Only the application context is kept, so the thread holds no reference to the caller's
        // activity.
        mContext = ct.getApplicationContext();
        mServer = ser;
    }

    @Override
    public void run() {
        super.run();
        if (mCrc == null) {
            mCrc = new QBW_CommandResultController();
        }
        QCL_DomainIPList tmpDomainList = QmediaShareResource.getDomainList(mContext, mCrc);

        if (tmpDomainList != null) {
            // an empty result means the NAS is confirmed to be the same one
            String nasIdConfirmResult = "";
            // When confirmation already succeeded, the check is skipped and the empty default
            // counts as a match.
            if (mServer.isSameNasConfirmSuccess() == false) {
                nasIdConfirmResult = QCL_QNAPCommonResource.checkIsSameNAS(mContext, mServer, tmpDomainList);
            }
            if (nasIdConfirmResult.isEmpty()) {
                // The save runs on yet another thread, so this run can finish before the server
                // record is updated.
                Thread updateServerListThread = new Thread(new UpdateServerListRunnable(mContext, mServer, tmpDomainList));
                updateServerListThread.start();
            }
        }
    }

    @Override
    public void interrupt() {
        super.interrupt();
        mCrc.cancel();
    }

    private class UpdateServerListRunnable implements Runnable {
        QCL_Server server;
        QCL_DomainIPList domains;
        Context context;

        public UpdateServerListRunnable(Context ct, QCL_Server ser, QCL_DomainIPList domain) {
            context = ct;
            server = ser;
            domains = domain;
        }

        @Override
        public void run() {
            QBW_ServerController serverController = new QBW_ServerController(context);
            HashMap<String, String> lanIPs = domains.getLanIPsHashMap();
            HashMap<String, String> lanIPhash = new HashMap<String, String>();
            // Builds a map keyed and valued by the host with its port removed; for example
            // "a:8080" becomes "a". Empty entries are dropped, and repeated hosts collapse into
            // one key.
            for (Map.Entry<String, String> entry : lanIPs.entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    String tmp = entry.getValue();
                    if (tmp.contains(":")) {
                        tmp = tmp.split(":")[0];
                    }
                    lanIPhash.put(tmp, tmp);
                }
            }
            server.setLocalIP(lanIPhash);
            String cloudLink = domains.getMyCloudNas();
            // The port suffix is removed before the link is used for the device name and the DDNS
            // list. An empty link is not added to that list.
            if (cloudLink.contains(":")) {
                cloudLink = cloudLink.split(":")[0];
            }

            String deviceName = QCL_QNAPCommonResource.getDeviceNameFromMyqnapcloudDDNS(cloudLink);
            server.setDeviceName(deviceName);
            ArrayList<String> ddns = domains.getDdnsList();
            if (ddns == null) {
                ddns = new ArrayList<String>();
            }
            if (!TextUtils.isEmpty(cloudLink)) {
                ddns.add(cloudLink);
            }
            server.setAllDdnsToList(ddns);

            String extIP = domains.getExtIP();
            if (extIP.contains(":")) {
                extIP = extIP.split(":")[0];
            }
            server.setExternalIP(extIP);

            // Each port is applied only when its string is non-null, non-empty and not "0", so
            // missing ports keep the server's existing values. Integer.parseInt throws on
            // non-numeric text, which ends this runnable.
            if (domains.getInnerPort() != null && !domains.getInnerPort().isEmpty() && !domains.getInnerPort().equalsIgnoreCase("0")) {
                server.setInternalHttpPort(Integer.parseInt(domains.getInnerPort()));
            }
            if (domains.getInnerPortSsl() != null && !domains.getInnerPortSsl().isEmpty() && !domains.getInnerPortSsl().equalsIgnoreCase("0")) {
                server.setInternalHttpsPort(Integer.parseInt(domains.getInnerPortSsl()));
            }

            if (domains.getExternalPort() != null && !domains.getExternalPort().isEmpty() && !domains.getExternalPort().equalsIgnoreCase("0")) {
                server.setExternalHttpPort(Integer.parseInt(domains.getExternalPort()));
            }
            if (domains.getExternalPortSsl() != null && !domains.getExternalPortSsl().isEmpty() && !domains.getExternalPortSsl().equalsIgnoreCase("0")) {
                server.setExternalHttpsPort(Integer.parseInt(domains.getExternalPortSsl()));
            }

            server.updateModifiedTime();
            // The first save stores addresses and ports. System ports are then derived from the
            // internal ones; for example, internal HTTP port 8080 sets system port "8080". The
            // record is then saved again.
            serverController.updateServer(server.getUniqueID(), server);
            if (server.getInternalHttpPort() > 0) {
                server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
            }
            if (server.getInternalHttpsPort() > 0) {
                server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
            }
            server.updateModifiedTime();
            serverController.updateServer(server.getUniqueID(), server);
        }
    }
}
