/*
 * Static network helpers. needCheckNetwork() decides when the network check can be skipped; the
 * other methods pass straight through to QCL_NetworkCheck.
 */
package com.lanmetro.base.wrapper.utility;

import android.content.Context;

import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_NetworkCheck;

/**
 * Network checks of the login code, on top of QCL_NetworkCheck.
 */
public class QBW_NetworkUtil {

    /**
     * False for a server on this device (the TV box's own NAS, or the loopback host), which is
     * reached without a network. Any other server, and null, needs the check.
     */
    public static boolean needCheckNetwork(QCL_Server server) {
        if (server == null) {
            return true;
        }
        return !(server.isTVRemoteServer() || QCL_BoxServerUtil.QTS_HOSTIP.equals(server.getHost()));
    }

    public static boolean networkIsAvailable(Context context) {
        return QCL_NetworkCheck.networkIsAvailable(context);
    }

    /**
     * This device's first non-loopback address, IPv4 or IPv6 as asked, or "".
     */
    public static String getIPAddress(boolean useIPv4) {
        return QCL_NetworkCheck.getIPAddress(useIPv4);
    }

    public static int getConnectiveType() {
        return QCL_NetworkCheck.getConnectiveType();
    }
}
