/*
 * Builds the description of one NAS from a UDP search reply. parseServerInfo checks the command id
 * in the packet header and then reads each tagged field through QCL_Protocols. Strings go into
 * fixed, zero-filled buffers and are trimmed afterwards, integer flags are read directly, and the
 * firmware version and the header's MAC address have calls of their own. A port is kept only when
 * it is positive and, for every port except the system port, when its enable flag is non-zero;
 * otherwise it is -1. Fields are read only through getters.
 */
package com.lanmetro.qdk.qtsudp;

import com.lanmetro.common.library.search.udp.protocol.QCL_Protocols;
import com.lanmetro.debugtools.DebugLog;

/**
 * A NAS that answered the LAN search, as its server basic info packet describes it. Ports that the
 * NAS reports as 0 or off are -1.
 */
public class QtsUdpRemoteNAS {

    /**
     * Prefix for every log line written during a parse.
     */
    private static final String TAG = "QtsUdpRemoteNAS - ";

    /**
     * These defaults apply only to an object created directly; parseServerInfo sets every field.
     */
    private String mName = "";
    private String mHost = "";
    private String mModelName = "";
    private String mInternalModelName = "";
    private String mDisplayModelName = "";
    private String mMycloudnas = "";
    private boolean mConfigured = false;
    private int mSystemPort = -1;
    private int mSystemSSLPort = -1;
    private int mWebPort = -1;
    private int mWebSSLPort = -1;
    private boolean mSecureWebEnable = false;
    private boolean mSecureAdminEnable = false;
    private String mFirmwareVersion = "";
    private String mMacAddress = "";

    /**
     * Reads a received packet; null unless it is a server basic info packet.
     *
     * @param host the address the packet came from
     */
    public static QtsUdpRemoteNAS parseServerInfo(byte[] receivedABytes, String host) {
        // The command id is read from the header first, so other replies on the same socket are
        // turned away without any tag parsing.
        int commandId = QCL_Protocols.getCmdHeaderCommandId( receivedABytes );

        // only server basic info packets are parsed
        if( commandId != QCL_Protocols.CMD_SERVER_BASIC_INFO )
        {
            return null;
        }
        DebugLog.log(TAG+"address: " + host);

        QtsUdpRemoteNAS nas = new QtsUdpRemoteNAS();
        // host is the sender address the caller passes in; it is not read from the packet.
        nas.mHost = host;

        //------server name part
        int serverNameTagDataSize = 23412;
        // Tag buffers are zero-filled and decoded whole, so the strings keep trailing NULs until
        // trim().
        byte[] serverNameTagData = new byte[serverNameTagDataSize];
        // Any part of the buffer that getTagData leaves unfilled stays zero, and trim() removes
        // those NUL characters because they are below the space character.
        QCL_Protocols.getTagData(receivedABytes, receivedABytes.length, QCL_Protocols.TAG_SERVER_NAME, serverNameTagData, serverNameTagData.length);
        // new String decodes with the platform default charset, which is UTF-8 on Android.
        nas.mName = new String(serverNameTagData, 0, serverNameTagData.length).trim();
        DebugLog.log(TAG+"Server name: " + nas.mName);
        //------

        //------model name part
        int modelNameTagDataSize = 1024;
        // Every string field below uses a 1024-byte buffer; only the server name above uses a
        // different size.
        byte[] modelNameTagData = new byte[modelNameTagDataSize];
        QCL_Protocols.getTagData(receivedABytes, receivedABytes.length, QCL_Protocols.TAG_MODEL_NAME, modelNameTagData, modelNameTagData.length);
        nas.mModelName = new String(modelNameTagData, 0, modelNameTagData.length).trim();
        DebugLog.log(TAG+"Model name: " + nas.mModelName);
        //------

        //------internal model name part
        int internalModelNameTagDataSize = 1024;
        byte[] internalModelNameTagData = new byte[internalModelNameTagDataSize];
        QCL_Protocols.getTagData(receivedABytes, receivedABytes.length, QCL_Protocols.TAG_INTERNAL_MODEL_NAME, internalModelNameTagData, internalModelNameTagData.length);
        nas.mInternalModelName = new String(internalModelNameTagData, 0, internalModelNameTagData.length).trim();
        DebugLog.log(TAG+"Internal model name: " + nas.mInternalModelName);
        //------

        //------user friendly model name part
        int displayModelNameTagDataSize = 1024;
        byte[] displayModelNameTagData = new byte[displayModelNameTagDataSize];
        QCL_Protocols.getTagData(receivedABytes, receivedABytes.length, QCL_Protocols.TAG_DISPLAY_MODEL_NAME, displayModelNameTagData, displayModelNameTagData.length);
        nas.mDisplayModelName = new String(displayModelNameTagData, 0, displayModelNameTagData.length).trim();
        DebugLog.log(TAG+"Display model name: " + nas.mDisplayModelName);
        //------

        int mycloudTagSize = 1024;
        byte[] mycloudTagData = new byte[mycloudTagSize];
        QCL_Protocols.getTagData(receivedABytes, receivedABytes.length, QCL_Protocols.TAG_CLOUD_NAME, mycloudTagData, mycloudTagData.length);
        nas.mMycloudnas = new String(mycloudTagData, 0, mycloudTagData.length).trim();
        // The cloud name is logged only when it is not empty.
        if(!nas.mMycloudnas.isEmpty()) {
            DebugLog.log(TAG + "Cloud name: " + nas.mMycloudnas);
        }

        // The MAC address comes from the command header, not from a tag.
        nas.mMacAddress = QCL_Protocols.getCmdHeaderMacAddress(receivedABytes);

        // --------config part
        int configurationFlags = QCL_Protocols.getTagDataInt(receivedABytes, receivedABytes.length, QCL_Protocols.TAG_CONFIGURED);
        DebugLog.log(TAG+"Server is configured: " + configurationFlags);
        // Only exactly 1 counts as configured; for example, a flag value of 2 gives false.
        nas.mConfigured = configurationFlags == 1;
        // --------end config part

        // --------version part
        nas.mFirmwareVersion = QCL_Protocols.getVersionNumber(receivedABytes, receivedABytes.length);
        DebugLog.log(TAG+"Server FW version: " + nas.mFirmwareVersion);
        // --------

        // --------web part
        int webEnableFlags = QCL_Protocols.getTagDataInt(receivedABytes, receivedABytes.length, QCL_Protocols.TAG_WEB_ENABLE);
        // The web enable flag is not stored; it is used only to decide whether the web port below
        // is kept.
        DebugLog.log(TAG+"Server is Web Enable: " + webEnableFlags);

        int secureWebEnableFlags = QCL_Protocols.getTagDataInt(receivedABytes, receivedABytes.length, QCL_Protocols.TAG_SECURE_WEB_ENABLE);
        DebugLog.log(TAG+"Server is Secure Web Enable: " + secureWebEnableFlags);
        // The secure flags follow the same rule: only exactly 1 gives true.
        nas.mSecureWebEnable = secureWebEnableFlags == 1;

        int secureAdminEnableFlags = QCL_Protocols.getTagDataInt(receivedABytes, receivedABytes.length, QCL_Protocols.TAG_SECURE_ADMIN_ENABLE);
        DebugLog.log(TAG+"Server is Secure Admin Enable: " + secureAdminEnableFlags);
        nas.mSecureAdminEnable = secureAdminEnableFlags == 1;
        // --------end web part

        // --------port part
        int systemPort = QCL_Protocols.getTagDataInt(receivedABytes, receivedABytes.length, QCL_Protocols.TAG_SYSTEM_PORT);
        // A system port of 0 or below becomes -1; unlike the other ports, it needs no enable flag.
        if(systemPort <= 0)
            systemPort = -1;
        DebugLog.log(TAG+"Server System port: " + systemPort);
        nas.mSystemPort = systemPort;

        // Example: port 443 with a secure admin flag of 1 stays 443, and with a flag of 0 it
        // becomes -1. With a flag of 2, the port is kept while isSecureAdminEnable reports false,
        // since the two tests differ.
        int systemSecurePort = QCL_Protocols.getTagDataInt(receivedABytes, receivedABytes.length, QCL_Protocols.TAG_SYSTEM_SSL_PORT);
        // A secure port counts only when its enable flag is set; otherwise -1.
        if(systemSecurePort <= 0 || secureAdminEnableFlags == 0)
            systemSecurePort = -1;
        DebugLog.log(TAG+"Server System secure port: " + systemSecurePort);
        nas.mSystemSSLPort = systemSecurePort;

        int webPort = QCL_Protocols.getTagDataInt(receivedABytes, receivedABytes.length, QCL_Protocols.TAG_WEB_PORT);
        // Example: web port 80 with a web enable flag of 0 is stored as -1, the same value as for
        // a port reported as 0.
        if(webPort <= 0 || webEnableFlags == 0)
            webPort = -1;
        DebugLog.log(TAG+"Server web port: " + webPort);
        nas.mWebPort = webPort;

        int webSecurePort = QCL_Protocols.getTagDataInt(receivedABytes, receivedABytes.length, QCL_Protocols.TAG_WEB_SSL_PORT);
        // The same rule, using the secure web flag.
        if(webSecurePort <= 0 || secureWebEnableFlags == 0)
            webSecurePort = -1;
        DebugLog.log(TAG+"Server web secure port: " + webSecurePort);
        nas.mWebSSLPort = webSecurePort;
        // --------end port part

        return nas;
    }

    public String getName() {
        return mName;
    }

    public String getHost() {
        return mHost;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getInternalModelName() {
        return mInternalModelName;
    }

    public String getDisplayModelName() {
        return mDisplayModelName;
    }

    /**
     * The NAS's name on the cloud relay, "" when it has none.
     */
    public String getMycloudnas() {
        return mMycloudnas;
    }

    public boolean isConfigured() {
        return mConfigured;
    }

    /**
     * -1 when the NAS reported no positive system port.
     */
    public int getSystemPort() {
        return mSystemPort;
    }

    /**
     * -1 when the port was not positive or the secure admin flag was 0.
     */
    public int getSystemSSLPort() {
        return mSystemSSLPort;
    }

    /**
     * -1 when the port was not positive or the web enable flag was 0.
     */
    public int getWebPort() {
        return mWebPort;
    }

    /**
     * -1 when the port was not positive or the secure web flag was 0.
     */
    public int getWebSSLPort() {
        return mWebSSLPort;
    }

    public boolean isSecureWebEnable() {
        return mSecureWebEnable;
    }

    public boolean isSecureAdminEnable() {
        return mSecureAdminEnable;
    }

    /**
     * Whatever QCL_Protocols.getVersionNumber returned, stored unchanged.
     */
    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    /**
     * The MAC address from the packet header, as "00-11-32-AA-BB-CC".
     */
    public String getMacAddress() {
        return mMacAddress;
    }
}
