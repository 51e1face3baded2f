/*
 * Holds the state of one station session: the constructors take login results as strings, replace
 * null with "", parse the port and reduce the ssl flag to a boolean. Later steps fill the
 * remaining fields through setters, and getSSL and getPortString turn the stored port and flag
 * back into text. Only the constructors replace null; the setters store whatever they are given,
 * so a getter can return null after a setter call. The extra info map lets other objects be
 * attached to the session under string keys.
 */
package com.lanmetro.common.library.datastruct;

import java.util.HashMap;

/**
 * One logged-in station session: the address it was reached on, its sid, what the station reported
 * at login, and the server entry it belongs to. Station SDK objects ride along in the extra info
 * map under their own keys ("VideoStation", "MusicStation", ...).
 */
public class QCL_Session {

    /**
     * Null until setServer is called, and only the no-argument path or a later call sets it, so
     * getServer can return null.
     */
    private QCL_Server mServer = null;
    private String mServerName = "";
    private String mServerHost = "";
    private String mUsername = "";
    private String mPassword = "";
    private boolean mIsAdmin = false;
    private String mSid = "";
    private String mSystemSid = "";
    /**
     * Stays 0 when the port string given to the constructor is missing or not a number.
     */
    private int mPortInt = 0;
    /**
     * Kept as a boolean; getSSL turns it into the scheme prefix, so there is no getter that
     * returns the flag itself.
     */
    private boolean mSSL = false;
    private String mFirmwareVersion = "";
    private String mXForwardIp = "";
    private String mWritable = "";
    private String mNASAppVersion = "";
    private String mServerUserID = "";
    private String mVideoShares = "";
    private String mPhotoShares = "";
    private String mDefaultUploadPath = "";
    private String mVlinkId = "";
    private boolean mRtTranscode = false;
    private boolean mIsToGoBox = false;
    private int mLoginMethod = 0;
    private int mConnectiveType = 0;
    private long mVerifiedPeriod = 0;
    /**
     * Any object can be stored under any key, and a HashMap also takes null keys and values; the
     * map is not synchronized.
     */
    private HashMap<String, Object> mExtraInfo = new HashMap<>();

    public QCL_Session() {
    }

    /**
     * @param ssl     "1" for https, anything else for http
     * @param localIP this device's address, sent as X-Forwarded-For with media requests
     */
    public QCL_Session(String serverName, String serverHost, String username, String password, boolean isAdmin,
                       String sid, String port, String ssl, String firmwareVersion, String localIP) {
        // Using notNull here means the getters for these fields return "" rather than null right
        // after construction.
        mServerName = notNull(serverName);
        mServerHost = notNull(serverHost);
        mUsername = notNull(username);
        mPassword = notNull(password);
        mIsAdmin = isAdmin;
        mSid = notNull(sid);
        // Integer.parseInt throws for null, "", padded text such as " 8080", non-digits or values
        // beyond int range. For example, "8080" gives 8080 and "8080a" falls through to 0.
        try {
            mPortInt = Integer.parseInt(port);
        } catch (Exception e) {
            mPortInt = 0;
        }
        // Calling equals on the literal avoids a null check: null, "true" or "01" all give http,
        // and only "1" gives https.
        mSSL = "1".equals(ssl);
        mFirmwareVersion = notNull(firmwareVersion);
        mXForwardIp = notNull(localIP);
    }

    public QCL_Session(String serverName, String serverHost, String username, String password, boolean isAdmin,
                       String sid, String port, String ssl, String firmwareVersion, String localIP, String writable) {
        // Delegates all shared setup to the ten-argument constructor and then sets writable; the
        // other constructors leave mWritable as "".
        this(serverName, serverHost, username, password, isAdmin, sid, port, ssl, firmwareVersion, localIP);
        mWritable = notNull(writable);
    }

    /**
     * Maps null to "" and returns every other value unchanged, including "".
     */
    private static String notNull(String value) {
        return (value != null) ? value : "";
    }

    public QCL_Server getServer() {
        return mServer;
    }

    public void setServer(QCL_Server server) {
        mServer = server;
    }

    public String getServerHost() {
        return mServerHost;
    }

    public void setServerHost(String serverHost) {
        mServerHost = serverHost;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getSid() {
        return mSid;
    }

    public void setSid(String sid) {
        mSid = sid;
    }

    /**
     * The sid of the system login, next to the station sid of getSid().
     */
    public String getSystemSid() {
        return mSystemSid;
    }

    public void setSystemSid(String systemSid) {
        mSystemSid = systemSid;
    }

    public int getPortInt() {
        return mPortInt;
    }

    public void setPortInt(int port) {
        mPortInt = port;
    }

    public String getPortString() {
        // A port that failed to parse comes back as "0", not as an empty string.
        return Integer.toString(mPortInt);
    }

    /**
     * The URL scheme prefix: "https://" or "http://".
     */
    public String getSSL() {
        return mSSL ? "https://" : "http://";
    }

    public void setSSL(boolean ssl) {
        mSSL = ssl;
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        mFirmwareVersion = firmwareVersion;
    }

    public String getXForwardIp() {
        return mXForwardIp;
    }

    public void setWritable(String writable) {
        mWritable = writable;
    }

    /**
     * The version of the station app on the NAS, e.g. "2.1.0".
     */
    public String getNASAppVersion() {
        return mNASAppVersion;
    }

    public void setNASAppVersion(String version) {
        mNASAppVersion = version;
    }

    public String getServerUserID() {
        return mServerUserID;
    }

    public void setServerUserID(String userID) {
        mServerUserID = userID;
    }

    public String getVideoShares() {
        return mVideoShares;
    }

    public void setVideoShares(String videoShares) {
        mVideoShares = videoShares;
    }

    /**
     * The photo source folders; empty when the station has none set.
     */
    public String getPhotoShares() {
        return mPhotoShares;
    }

    public void setPhotoShares(String photoShares) {
        mPhotoShares = photoShares;
    }

    public String getDefaultUploadPath() {
        return mDefaultUploadPath;
    }

    public void setDefaultUploadPath(String path) {
        mDefaultUploadPath = path;
    }

    public String getVlinkId() {
        return mVlinkId;
    }

    public void setVlinkId(String vlinkId) {
        mVlinkId = vlinkId;
    }

    /**
     * True when the station can transcode video in real time.
     */
    public boolean isRtTranscode() {
        return mRtTranscode;
    }

    public void setRtTranscode(boolean rtTranscode) {
        mRtTranscode = rtTranscode;
    }

    public void setIsToGoBox(boolean isToGoBox) {
        mIsToGoBox = isToGoBox;
    }

    public int getLoginMethod() {
        return mLoginMethod;
    }

    public void setLoginMethod(int loginMethod) {
        mLoginMethod = loginMethod;
    }

    public int getConnectiveType() {
        return mConnectiveType;
    }

    public void setConnectiveType(int connectiveType) {
        mConnectiveType = connectiveType;
    }

    /**
     * The uptime (ms) at which the session was last found valid.
     */
    public long getVerifiedPeriod() {
        return mVerifiedPeriod;
    }

    public void setVerifiedPeriod(long verifiedPeriod) {
        mVerifiedPeriod = verifiedPeriod;
    }

    public Object getExtraInfo(String key) {
        // Returns null both for a key that was never set and for a key stored with a null value,
        // so the two cases cannot be told apart here; callers must cast the result.
        return mExtraInfo.get(key);
    }

    public void setExtraInfo(String key, Object value) {
        // A second put under the same key replaces the earlier object.
        mExtraInfo.put(key, value);
    }
}
