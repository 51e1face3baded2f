/*
 * Fixed answers for the case of no box: false, null, "", or the input returned unchanged. Callers
 * can rely on these without any device check. The constants still let other code recognise
 * loopback hosts and box models by name.
 */
package com.lanmetro.common.library.boxremoteserver;

import com.lanmetro.common.library.datastruct.QCL_Server;

/**
 * Answers for TV boxes that serve their own media as a NAS. This app does not run on such a box, so
 * it is never a box, has no box server and no box-local paths; host names pass through unchanged.
 */
public class QCL_BoxServerUtil {

    /**
     * The host a login through the local cloud-link tunnel ends up on.
     */
    public static final String QTS_HOSTIP = "127.0.0.1";
    /**
     * Display model names of box servers start with this.
     */
    public static final String TAS_DEVICE = "TAS-";
    /**
     * The name a box server has until the user or its model name gives it one.
     */
    public static final String TAS_DEFAULT_MODULENAME = "TAS";

    public static boolean isTASDevice() {
        return false;
    }

    /**
     * The server of this box; null, as this device is no box.
     */
    public static QCL_BoxServerInfo getTASServer() {
        return null;
    }

    /**
     * Always false, whatever server or SSL setting is passed.
     */
    public static boolean isSameBoxServer(QCL_BoxServerInfo serverInfo, boolean useSSL) {
        return false;
    }

    /**
     * Maps the box's own host name to an address; other hosts come back as they are.
     */
    public static String transferHostNameToIP(String host) {
        // Returns its argument as it is, so null stays null.
        return host;
    }

    /**
     * The root of the box's local media; "" without a box.
     */
    public static String getTASLocalPath() {
        return "";
    }

    /**
     * The local path of a file of the box server; "" without a box.
     */
    public static String getTasLocalRealTransferPath(QCL_Server server, String realPath, boolean isDir) {
        // The arguments are ignored; the result is always "".
        return "";
    }
}
