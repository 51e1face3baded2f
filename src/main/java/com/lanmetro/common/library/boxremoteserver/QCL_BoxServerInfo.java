/*
 * Account and ports of a box server. The username and password are fixed at construction, and the
 * ports stay 0 until their setters are called.
 */
package com.lanmetro.common.library.boxremoteserver;

/**
 * The NAS account and ports a TV box serves its own media with.
 */
public class QCL_BoxServerInfo {

    private String mUsername = "";
    private String mPassword = "";
    private int mPort = 0;
    private int mSslPort = 0;

    public QCL_BoxServerInfo(String username, String password) {
        mUsername = username;
        mPassword = password;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public void setSslPort(int sslPort) {
        mSslPort = sslPort;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public int getPort() {
        return mPort;
    }

    public int getSslPort() {
        return mSslPort;
    }
}
