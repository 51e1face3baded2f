/*
 * Holds the connection settings and credentials that every wrapper reads: where to connect, how to
 * connect (SSL flag, SSL port, timeout, user agent) and which accounts to log in with. The
 * constructors only copy values in, and the timeout is the one setting that can change afterwards.
 */
package com.zendavel.nasapi.cgiwrapper;

public class RequestConfig {
    private String host;
    private int port;
    private String clientId;
    private String clientSecret;
    private String account;
    private String password;
    private String myCloudAccount;
    private String myCloudPassword;
    private boolean isSSL;
    private int sslPort;
    /**
     * Timeout in milliseconds, used for both the connect and read timeouts; the wrapper skips
     * negative values.
     */
    private int timedout;
    private String userAgent;
    private String serverID = "";
    private boolean keepCertificate = false;


    /**
     * Convenience form for plain HTTP: isSSL false, sslPort -1 and timeout -1. The wrapper then
     * builds an http URL on port and applies no timeout of its own.
     */
    public RequestConfig(String host, int port, String clientId, String clientSecret,
                         String account, String password, String myCloudAccount, String myCloudPassword,
                         String userAgent) {
        this(host, port, clientId, clientSecret, account, password, myCloudAccount, myCloudPassword, false, -1, -1, userAgent);
    }

    /**
     * Leaves serverID empty and keepCertificate false; only the 14-argument constructor sets them.
     */
    public RequestConfig(String host, int port, String clientId, String clientSecret,
                         String account, String password, String myCloudAccount, String myCloudPassword,
                         boolean isSSL, int sslPort, int timedout, String userAgent) {
        this.host = host;
        this.port = port;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.account = account;
        this.password = password;
        this.myCloudAccount = myCloudAccount;
        this.myCloudPassword = myCloudPassword;
        this.isSSL = isSSL;
        this.sslPort = sslPort;
        this.timedout = timedout;
        this.userAgent = userAgent;
    }

    /**
     * Copies every field itself instead of delegating, so a field added to the 12-argument
     * constructor must be added here as well.
     */
    public RequestConfig(String host, int port, String clientId, String clientSecret,
                         String account, String password, String myCloudAccount, String myCloudPassword,
                         boolean isSSL, int sslPort, int timedout, String userAgent,
                         String ServerID, boolean keepCert) {
        this.host = host;
        this.port = port;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.account = account;
        this.password = password;
        this.myCloudAccount = myCloudAccount;
        this.myCloudPassword = myCloudPassword;
        this.isSSL = isSSL;
        this.sslPort = sslPort;
        this.timedout = timedout;
        this.userAgent = userAgent;
        this.serverID = ServerID;
        this.keepCertificate = keepCert;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getMyCloudAccount() {
        return myCloudAccount;
    }

    public String getMyCloudPassword() {
        return myCloudPassword;
    }

    public boolean getIsSSL() {
        return isSSL;
    }

    public int getSslPort() {
        return sslPort;
    }

    public int getTimedout() {
        return timedout;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getServerID() {
        return serverID;
    }

    /**
     * Wrappers read the timeout each time they build a template, so a change here takes effect on
     * their next request.
     */
    public void setTimedout(int timeout) {
        this.timedout = timeout;
    }

    public boolean shouldKeepCertificate() {
        return keepCertificate;
    }
}
