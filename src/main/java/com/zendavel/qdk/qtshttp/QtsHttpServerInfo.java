/*
 * Holds one server's login parameters for the login code. Both constructors fill the same six
 * fields, so computerName and the TV-remote flag are dropped. The remember flag and qtoken start
 * as false and "" and can be changed later by the two public setters. The login code reads
 * everything through package-private getters.
 */
package com.zendavel.qdk.qtshttp;

/**
 * Who logs in where: the NAS address, the account, and whether the connection is HTTPS and its
 * certificate already accepted (sslCertificatePass) for the server with this unique id. The
 * computer name and the TV-remote flag are taken but not sent.
 */
public class QtsHttpServerInfo {

    private String mHostIP;
    private String mUsername;
    private String mPassword;
    private boolean mIsSSL;
    private String mUniqueID;
    private boolean mSslCertificatePass;
    private boolean mRemember = false;
    private String mQtoken = "";

    public QtsHttpServerInfo(String hostIP, String username, String password, boolean isSSL,
                             String computerName, String uniqueID, boolean sslCertificatePass) {
        // Passes false for the flag that the eight-argument form ignores, so both forms build
        // equal objects.
        this(hostIP, username, password, isSSL, computerName, uniqueID, sslCertificatePass, false);
    }

    public QtsHttpServerInfo(String hostIP, String username, String password, boolean isSSL,
                             String computerName, String uniqueID, boolean sslCertificatePass,
                             boolean isTVRemoteServer) {
        mHostIP = hostIP;
        mUsername = username;
        mPassword = password;
        mIsSSL = isSSL;
        mUniqueID = uniqueID;
        mSslCertificatePass = sslCertificatePass;
    }

    /**
     * Asks the NAS for a qtoken at login, so a later login from this device can skip the second
     * step.
     */
    public void setRemember(boolean remember) {
        mRemember = remember;
    }

    /**
     * Replaces the "" default with the token that getQtoken later returns; null is stored as
     * given.
     */
    public void setQtoken(String qtoken) {
        mQtoken = qtoken;
    }

    /**
     * The getters are package-private, so only this package reads the stored password and token.
     */
    String getHostIP() {
        return mHostIP;
    }

    String getUsername() {
        return mUsername;
    }

    String getPassword() {
        return mPassword;
    }

    boolean isSSL() {
        return mIsSSL;
    }

    String getUniqueID() {
        return mUniqueID;
    }

    boolean isSslCertificatePass() {
        return mSslCertificatePass;
    }

    boolean isRemember() {
        return mRemember;
    }

    String getQtoken() {
        return mQtoken;
    }
}
