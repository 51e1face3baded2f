/*
 * Holds one NAS as the app saves it, logs into it and passes it around: the connection settings
 * the user typed, what the NAS reports about itself, and state that only lives during a login.
 * Parceling writes every field in a fixed order, and the Parcel constructor reads them back in
 * that same order, so both must change together. The LAN IPs live in a map keyed by address, which
 * is flattened to a list for parcels and to a comma-joined string by getLocalIPstring. Tried
 * candidates are kept as "address:port" keys until the tried list is cleared. Builder fills a
 * private instance and hands out a copy.
 */
package com.lanmetro.common.library.datastruct;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * One NAS entry: what the user typed (host, account, port, SSL, remember password), what the NAS
 * reported about itself (LAN IPs, DDNS, external IP, cloud name, model, firmware) and the state of
 * the current login. Flags that the saved-server table keeps as text ("1"/"0") stay strings here.
 * It is handed between screens as a Parcelable under the intent extra "server".
 */
public class QCL_Server implements Parcelable {

    private String mID = "";
    private String mUniqueID = "";
    private String mName = "";
    private String mHost = "";
    private String mUsername = "";
    private String mPassword = "";
    private String mPort = "";
    /**
     * Starts as "0", so a new entry uses http until setSSL("1") is called; isSSL matches only the
     * exact string "1".
     */
    private String mSSL = "0";
    /**
     * Starts as "1", so a new entry keeps its password unless this is set to "0".
     */
    private String mRememberPassword = "1";
    // A NAS's own system ports until the user or the NAS gives others.
    private int mSystemPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;
    private int mSystemSSLPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_INT;
    private int mWebPort = 0;
    private int mWebSSLPort = 0;
    private String mUserInputInternalPort = "";
    private String mUserInputExternalPort = "";
    /**
     * Off by default; Builder.setTryDefaultPort or setUseAutoPort turns it on.
     */
    private boolean mUseAutoPort = false;
    private int mInternalHttpPort = 0;
    private int mInternalHttpsPort = 0;
    private int mExternalHttpPort = 0;
    private int mExternalHttpsPort = 0;
    /**
     * Key and value are the same address, so adding an address twice keeps one entry; iteration
     * follows HashMap order, not the order the addresses were given.
     */
    private HashMap<String, String> mLocalIP = new HashMap<>();
    /**
     * Never null, because every setter replaces null with an empty list; getDDNS relies on that
     * when it checks isEmpty.
     */
    private ArrayList<String> mDdnsList = new ArrayList<>();
    private String mExternalIP = "";
    private String mDeviceName = "";
    private String mCuid = "";
    private String mModelName = "";
    private String mDisplayModelName = "";
    private String mFWversion = "";
    private String mQtoken = "";
    private String mQid = "";
    private String mVlinkId = "";
    private String mLastConnectAddr = "";
    private String mLastConnectPort = "";
    /**
     * 0 here and after resetLastConnectionInfo.
     */
    private int mLastConnectType = 0;
    private int mLoginFirstPriority = 0;
    private boolean mRememberLoginFirstPriority = false;
    private boolean mSslCertificatePass = false;
    private boolean mTVRemoteServer = false;
    /**
     * Milliseconds since the Unix epoch once updateModifiedTime has run; 0 until then.
     */
    private long mModifiedTime = 0;

    // Login state below: filled while logging in, not kept in the saved-server table.
    private int mStationType = 0;
    private String mQuMagieStationAppVersion = "";
    private boolean mIsQGenie = false;
    private boolean mTVRemoteByAuto = false;
    private boolean mHasSSLLoginPass = false;
    private boolean mQsyncFolderEnable = false;
    private boolean mUserHome = false;
    private boolean mRecycle = false;
    private String mFunctionBit = "";
    private boolean mSystemCmdProcessFailed = false;
    private boolean mSameNasConfirmSuccess = false;
    /**
     * Addresses already tried in this login round, as "address:port" with the address in lower
     * case.
     */
    private ArrayList<String> mAlreadyTryList = new ArrayList<>();

    public QCL_Server() {
    }

    /**
     * A full copy; the lists are copied too, so changing the copy leaves the source alone.
     */
    public QCL_Server(QCL_Server server) {
        // A null source leaves every field at its default, as the no-argument constructor would.
        if (server == null) {
            return;
        }
        mID = server.mID;
        mUniqueID = server.mUniqueID;
        mName = server.mName;
        mHost = server.mHost;
        mUsername = server.mUsername;
        mPassword = server.mPassword;
        mPort = server.mPort;
        mSSL = server.mSSL;
        mRememberPassword = server.mRememberPassword;
        mSystemPort = server.mSystemPort;
        mSystemSSLPort = server.mSystemSSLPort;
        mWebPort = server.mWebPort;
        mWebSSLPort = server.mWebSSLPort;
        mUserInputInternalPort = server.mUserInputInternalPort;
        mUserInputExternalPort = server.mUserInputExternalPort;
        mUseAutoPort = server.mUseAutoPort;
        mInternalHttpPort = server.mInternalHttpPort;
        mInternalHttpsPort = server.mInternalHttpsPort;
        mExternalHttpPort = server.mExternalHttpPort;
        mExternalHttpsPort = server.mExternalHttpsPort;
        // Strings and numbers can be shared as they are, since strings are immutable; only these
        // collections need new instances.
        mLocalIP = new HashMap<>(server.mLocalIP);
        mDdnsList = new ArrayList<>(server.mDdnsList);
        mExternalIP = server.mExternalIP;
        mDeviceName = server.mDeviceName;
        mCuid = server.mCuid;
        mModelName = server.mModelName;
        mDisplayModelName = server.mDisplayModelName;
        mFWversion = server.mFWversion;
        mQtoken = server.mQtoken;
        mQid = server.mQid;
        mVlinkId = server.mVlinkId;
        mLastConnectAddr = server.mLastConnectAddr;
        mLastConnectPort = server.mLastConnectPort;
        mLastConnectType = server.mLastConnectType;
        mLoginFirstPriority = server.mLoginFirstPriority;
        mRememberLoginFirstPriority = server.mRememberLoginFirstPriority;
        mSslCertificatePass = server.mSslCertificatePass;
        mTVRemoteServer = server.mTVRemoteServer;
        mModifiedTime = server.mModifiedTime;
        mStationType = server.mStationType;
        mQuMagieStationAppVersion = server.mQuMagieStationAppVersion;
        mIsQGenie = server.mIsQGenie;
        mTVRemoteByAuto = server.mTVRemoteByAuto;
        mHasSSLLoginPass = server.mHasSSLLoginPass;
        mQsyncFolderEnable = server.mQsyncFolderEnable;
        mUserHome = server.mUserHome;
        mRecycle = server.mRecycle;
        mFunctionBit = server.mFunctionBit;
        mSystemCmdProcessFailed = server.mSystemCmdProcessFailed;
        mSameNasConfirmSuccess = server.mSameNasConfirmSuccess;
        mAlreadyTryList = new ArrayList<>(server.mAlreadyTryList);
    }

    /**
     * The read order must match writeToParcel field for field.
     */
    protected QCL_Server(Parcel in) {
        mID = in.readString();
        mUniqueID = in.readString();
        mName = in.readString();
        mHost = in.readString();
        mUsername = in.readString();
        mPassword = in.readString();
        mPort = in.readString();
        mSSL = in.readString();
        mRememberPassword = in.readString();
        mSystemPort = in.readInt();
        mSystemSSLPort = in.readInt();
        mWebPort = in.readInt();
        mWebSSLPort = in.readInt();
        mUserInputInternalPort = in.readString();
        mUserInputExternalPort = in.readString();
        // Booleans travel as ints: 1 reads as true, any other value as false.
        mUseAutoPort = in.readInt() == 1;
        mInternalHttpPort = in.readInt();
        mInternalHttpsPort = in.readInt();
        mExternalHttpPort = in.readInt();
        mExternalHttpsPort = in.readInt();
        // The map travels as a plain list of its keys; putLocalIPs rebuilds key and value from
        // each one and drops empty strings.
        ArrayList<String> localIPs = new ArrayList<>();
        in.readStringList(localIPs);
        putLocalIPs(localIPs);
        // Field initializers have already run, so mDdnsList is an empty list for readStringList to
        // fill.
        in.readStringList(mDdnsList);
        mExternalIP = in.readString();
        mDeviceName = in.readString();
        mCuid = in.readString();
        mModelName = in.readString();
        mDisplayModelName = in.readString();
        mFWversion = in.readString();
        mQtoken = in.readString();
        mQid = in.readString();
        mVlinkId = in.readString();
        mLastConnectAddr = in.readString();
        mLastConnectPort = in.readString();
        mLastConnectType = in.readInt();
        mLoginFirstPriority = in.readInt();
        mRememberLoginFirstPriority = in.readInt() == 1;
        mSslCertificatePass = in.readInt() == 1;
        mTVRemoteServer = in.readInt() == 1;
        mModifiedTime = in.readLong();
        mStationType = in.readInt();
        mQuMagieStationAppVersion = in.readString();
        mIsQGenie = in.readInt() == 1;
        mTVRemoteByAuto = in.readInt() == 1;
        mHasSSLLoginPass = in.readInt() == 1;
        mQsyncFolderEnable = in.readInt() == 1;
        mUserHome = in.readInt() == 1;
        mRecycle = in.readInt() == 1;
        mFunctionBit = in.readString();
        mSystemCmdProcessFailed = in.readInt() == 1;
        mSameNasConfirmSuccess = in.readInt() == 1;
        in.readStringList(mAlreadyTryList);
    }

    /**
     * Writes in the exact order the Parcel constructor reads; inserting a field in only one of the
     * two shifts every later read onto the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mID);
        dest.writeString(mUniqueID);
        dest.writeString(mName);
        dest.writeString(mHost);
        dest.writeString(mUsername);
        dest.writeString(mPassword);
        dest.writeString(mPort);
        dest.writeString(mSSL);
        dest.writeString(mRememberPassword);
        dest.writeInt(mSystemPort);
        dest.writeInt(mSystemSSLPort);
        dest.writeInt(mWebPort);
        dest.writeInt(mWebSSLPort);
        dest.writeString(mUserInputInternalPort);
        dest.writeString(mUserInputExternalPort);
        dest.writeInt(mUseAutoPort ? 1 : 0);
        dest.writeInt(mInternalHttpPort);
        dest.writeInt(mInternalHttpsPort);
        dest.writeInt(mExternalHttpPort);
        dest.writeInt(mExternalHttpsPort);
        // getLocalIPList yields the keys in HashMap order, so the LAN IP order can differ after a
        // round trip.
        dest.writeStringList(getLocalIPList());
        dest.writeStringList(mDdnsList);
        dest.writeString(mExternalIP);
        dest.writeString(mDeviceName);
        dest.writeString(mCuid);
        dest.writeString(mModelName);
        dest.writeString(mDisplayModelName);
        dest.writeString(mFWversion);
        dest.writeString(mQtoken);
        dest.writeString(mQid);
        dest.writeString(mVlinkId);
        dest.writeString(mLastConnectAddr);
        dest.writeString(mLastConnectPort);
        dest.writeInt(mLastConnectType);
        dest.writeInt(mLoginFirstPriority);
        dest.writeInt(mRememberLoginFirstPriority ? 1 : 0);
        dest.writeInt(mSslCertificatePass ? 1 : 0);
        dest.writeInt(mTVRemoteServer ? 1 : 0);
        dest.writeLong(mModifiedTime);
        dest.writeInt(mStationType);
        dest.writeString(mQuMagieStationAppVersion);
        dest.writeInt(mIsQGenie ? 1 : 0);
        dest.writeInt(mTVRemoteByAuto ? 1 : 0);
        dest.writeInt(mHasSSLLoginPass ? 1 : 0);
        dest.writeInt(mQsyncFolderEnable ? 1 : 0);
        dest.writeInt(mUserHome ? 1 : 0);
        dest.writeInt(mRecycle ? 1 : 0);
        dest.writeString(mFunctionBit);
        dest.writeInt(mSystemCmdProcessFailed ? 1 : 0);
        dest.writeInt(mSameNasConfirmSuccess ? 1 : 0);
        // The tried list is parceled too, so a rebuilt entry still knows which addresses were
        // tried.
        dest.writeStringList(mAlreadyTryList);
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild an entry, e.g. one read back from the
     * "server" intent extra.
     */
    public static final Creator<QCL_Server> CREATOR = new Creator<QCL_Server>() {
        @Override
        public QCL_Server createFromParcel(Parcel in) {
            return new QCL_Server(in);
        }

        @Override
        public QCL_Server[] newArray(int size) {
            return new QCL_Server[size];
        }
    };

    /**
     * Two entries are equal when they are the same saved NAS shown and reached the same way: unique
     * ID, name, host, user, password, port, SSL and model. The remember-password flag is not part of it.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(obj instanceof QCL_Server)) {
            return false;
        }
        QCL_Server other = (QCL_Server) obj;
        // TextUtils.equals treats two nulls as equal, but null and "" as different.
        return TextUtils.equals(mUniqueID, other.mUniqueID)
                && TextUtils.equals(mName, other.mName)
                && TextUtils.equals(mHost, other.mHost)
                && TextUtils.equals(mUsername, other.mUsername)
                && TextUtils.equals(mPassword, other.mPassword)
                && TextUtils.equals(mPort, other.mPort)
                && TextUtils.equals(mSSL, other.mSSL)
                && TextUtils.equals(mDisplayModelName, other.mDisplayModelName);
    }

    /**
     * Uses only the unique ID and host, both of which equals also compares, so equal entries
     * always get equal hashes. The "\n" keeps ID "ab" with host "c" apart from ID "a" with host
     * "bc"; a null field adds the text "null".
     */
    @Override
    public int hashCode() {
        return (mUniqueID + "\n" + mHost).hashCode();
    }

    public String getID() {
        return mID;
    }

    public void setID(String id) {
        mID = id;
    }

    public String getUniqueID() {
        return mUniqueID;
    }

    public void setUniqueID(String uniqueID) {
        mUniqueID = uniqueID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getHost() {
        return mHost;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getPort() {
        return mPort;
    }

    public void setPort(String port) {
        mPort = port;
    }

    /**
     * E.g. 8080 is stored as "8080", the same text form a typed port has.
     */
    public void setPort(int port) {
        mPort = Integer.toString(port);
    }

    /**
     * "1" for https, "0" for http.
     */
    public String getSSL() {
        return mSSL;
    }

    public void setSSL(String ssl) {
        mSSL = ssl;
    }

    /**
     * Only the exact text "1" counts; "true", " 1" or null give false.
     */
    public boolean isSSL() {
        return "1".equals(mSSL);
    }

    /**
     * "1" when the password is kept, "0" when the user has to type it at each login.
     */
    public String getDoRememberPassword() {
        return mRememberPassword;
    }

    public void setRememberPassword(String rememberPassword) {
        mRememberPassword = rememberPassword;
    }

    public int getSystemPort() {
        return mSystemPort;
    }

    /**
     * Text that does not parse leaves the current value in place, which starts as the default
     * system port.
     */
    public void setSystemPort(String port) {
        mSystemPort = parsePort(port, mSystemPort);
    }

    public int getSystemSSLPort() {
        return mSystemSSLPort;
    }

    public void setSystemSSLPort(String port) {
        mSystemSSLPort = parsePort(port, mSystemSSLPort);
    }

    public int getWebPort() {
        return mWebPort;
    }

    public int getWebSSLPort() {
        return mWebSSLPort;
    }

    public String getUserInputInternalPort() {
        return mUserInputInternalPort;
    }

    public void setUserInputInternalPort(String port) {
        mUserInputInternalPort = port;
    }

    public String getUserInputExternalPort() {
        return mUserInputExternalPort;
    }

    public void setUserInputExternalPort(String port) {
        mUserInputExternalPort = port;
    }

    /**
     * True when the login may also try the ports the NAS reports, not only the one typed in.
     */
    public boolean isUseAutoPort() {
        return mUseAutoPort;
    }

    public void setUseAutoPort(boolean useAutoPort) {
        mUseAutoPort = useAutoPort;
    }

    public int getInternalHttpPort() {
        return mInternalHttpPort;
    }

    public void setInternalHttpPort(int port) {
        mInternalHttpPort = port;
    }

    public int getInternalHttpsPort() {
        return mInternalHttpsPort;
    }

    public void setInternalHttpsPort(int port) {
        mInternalHttpsPort = port;
    }

    public int getExternalHttpPort() {
        return mExternalHttpPort;
    }

    public void setExternalHttpPort(int port) {
        mExternalHttpPort = port;
    }

    public int getExternalHttpsPort() {
        return mExternalHttpsPort;
    }

    public void setExternalHttpsPort(int port) {
        mExternalHttpsPort = port;
    }

    /**
     * LAN addresses of the NAS, each stored as key and value.
     */
    public HashMap<String, String> getLocalIP() {
        // Returns the live map, so putting into it changes this entry. setLocalIPstring and
        // setLocalIPs replace the map with a new one, so a map fetched earlier stops reflecting
        // the entry.
        return mLocalIP;
    }

    /**
     * Keeps the caller's map itself, not a copy, so later changes to it show up here. Null becomes
     * an empty map, so getLocalIP never returns null.
     */
    public void setLocalIP(HashMap<String, String> localIP) {
        mLocalIP = (localIP != null) ? localIP : new HashMap<String, String>();
    }

    /**
     * Takes the LAN addresses as one comma-separated string; an empty string clears them.
     */
    public void setLocalIPstring(String localIPs) {
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(localIPs)) {
            for (String ip : localIPs.split(",")) {
                list.add(ip.trim());
            }
        }
        putLocalIPs(list);
    }

    /**
     * Joins the keys with ",", so the result can be fed back to setLocalIPstring; the order
     * follows the HashMap, not the order the addresses were set.
     */
    public String getLocalIPstring() {
        return TextUtils.join(",", getLocalIPList());
    }

    /**
     * A new list each time, so callers cannot change the map through it.
     */
    private ArrayList<String> getLocalIPList() {
        return new ArrayList<>(mLocalIP.keySet());
    }

    /**
     * Replaces the map rather than adding to it, so addresses not in ips are gone afterwards.
     */
    private void putLocalIPs(ArrayList<String> ips) {
        mLocalIP = new HashMap<>();
        for (String ip : ips) {
            if (!ip.isEmpty()) {
                mLocalIP.put(ip, ip);
            }
        }
    }

    /**
     * Replaces the DDNS names; null clears them.
     */
    public void setAllDdnsToList(ArrayList<String> ddnsList) {
        // Copies the list, unlike setLocalIP, so later changes to the caller's list do not reach
        // this entry.
        mDdnsList = (ddnsList != null) ? new ArrayList<>(ddnsList) : new ArrayList<String>();
    }

    /**
     * Returns the live list; adding to it changes this entry and what getDDNS returns.
     */
    public ArrayList<String> getAllDdnsList() {
        return mDdnsList;
    }

    /**
     * The first DDNS name, or "" when there is none.
     */
    public String getDDNS() {
        return mDdnsList.isEmpty() ? "" : mDdnsList.get(0);
    }

    public String getExternalIP() {
        return mExternalIP;
    }

    public void setExternalIP(String externalIP) {
        mExternalIP = externalIP;
    }

    /**
     * The device name of the NAS in its cloud address.
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getCuid() {
        return mCuid;
    }

    public void setCuid(String cuid) {
        mCuid = cuid;
    }

    public String getModelName() {
        return mModelName;
    }

    public void setModelName(String modelName) {
        mModelName = modelName;
    }

    public String getDisplayModelName() {
        return mDisplayModelName;
    }

    public void setDisplayModelName(String displayModelName) {
        mDisplayModelName = displayModelName;
    }

    public String getFWversion() {
        return mFWversion;
    }

    public void setFWversoin(String fwVersion) {
        mFWversion = fwVersion;
    }

    public String getQtoken() {
        return mQtoken;
    }

    public void setQtoken(String qtoken) {
        mQtoken = qtoken;
    }

    /**
     * The cloud account the NAS is bound to, "" when none.
     */
    public String getQid() {
        return mQid;
    }

    public void setQid(String qid) {
        mQid = qid;
    }

    public String getVlinkId() {
        return mVlinkId;
    }

    public void setVlinkId(String vlinkId) {
        mVlinkId = vlinkId;
    }

    public String getLastConnectAddr() {
        return mLastConnectAddr;
    }

    public void setLastConnectAddr(String addr) {
        mLastConnectAddr = addr;
    }

    public String getLastConnectPort() {
        return mLastConnectPort;
    }

    public void setLastConnectPort(String port) {
        mLastConnectPort = port;
    }

    public int getLastConnectType() {
        return mLastConnectType;
    }

    public void setLastConnectType(int type) {
        mLastConnectType = type;
    }

    /**
     * Forgets where the last login connected, e.g. after the host was changed.
     */
    public void resetLastConnectionInfo() {
        // Back to the values a new entry starts with: "" and 0.
        mLastConnectAddr = "";
        mLastConnectPort = "";
        mLastConnectType = 0;
    }

    public int getLoginFirstPriority() {
        return mLoginFirstPriority;
    }

    public void setLoginFirstPriority(int priority) {
        mLoginFirstPriority = priority;
    }

    public boolean isRememberLoginFirstPriority() {
        return mRememberLoginFirstPriority;
    }

    public void setRememberLoginFirstPriority(boolean remember) {
        mRememberLoginFirstPriority = remember;
    }

    /**
     * True once the user accepted the NAS certificate.
     */
    public boolean isSslCertificatePass() {
        return mSslCertificatePass;
    }

    public void setSslCertificatePass(boolean pass) {
        mSslCertificatePass = pass;
    }

    public boolean isTVRemoteServer() {
        return mTVRemoteServer;
    }

    public void setTVRemoteServer(boolean tvRemoteServer) {
        mTVRemoteServer = tvRemoteServer;
    }

    public boolean isTVRemoteByAuto() {
        return mTVRemoteByAuto;
    }

    public long getModifiedTime() {
        return mModifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        mModifiedTime = modifiedTime;
    }

    public void updateModifiedTime() {
        // Wall-clock time, so the value moves backwards if the device clock is set back.
        mModifiedTime = System.currentTimeMillis();
    }

    /**
     * 2 Photo Station, 3 Video Station, 4 Music Station, 8 system, 9 QuMagie.
     */
    public int getStationType() {
        return mStationType;
    }

    public void setStationType(int stationType) {
        mStationType = stationType;
    }

    public String getQuMagieStationAppVersion() {
        return mQuMagieStationAppVersion;
    }

    public void setQuMagieStationAppVersion(String version) {
        mQuMagieStationAppVersion = version;
    }

    public boolean isQGenie() {
        return mIsQGenie;
    }

    public void setIsQGenie(boolean isQGenie) {
        mIsQGenie = isQGenie;
    }

    public void setHasSSLLoginPass(boolean pass) {
        mHasSSLLoginPass = pass;
    }

    public boolean isQsyncFolderEnable() {
        return mQsyncFolderEnable;
    }

    public void setQsyncFolderEnable(boolean enable) {
        mQsyncFolderEnable = enable;
    }

    public boolean isUserHome() {
        return mUserHome;
    }

    public void setUserHome(boolean userHome) {
        mUserHome = userHome;
    }

    /**
     * Whether the account's deleted files go to the recycle bin.
     */
    public void setRecycle(boolean recycle) {
        mRecycle = recycle;
    }

    public String getFunctionBit() {
        return mFunctionBit;
    }

    public void setFunctionBit(String functionBit) {
        mFunctionBit = functionBit;
    }

    /**
     * True when the NAS answered no system command, so its system ports are unknown.
     */
    public boolean isSystemCmdProcessFailed() {
        return mSystemCmdProcessFailed;
    }

    public void setSystemCmdProcessFailed(boolean failed) {
        mSystemCmdProcessFailed = failed;
    }

    public boolean isSameNasConfirmSuccess() {
        return mSameNasConfirmSuccess;
    }

    public void setSameNasConfirmSuccess(boolean success) {
        mSameNasConfirmSuccess = success;
    }

    public void addAlreadyTryAddress(String address, String port) {
        // E.g. ("MyNas.local", "8080") stores "mynas.local:8080"; adding the same pair again
        // changes nothing, so each pair appears once.
        String key = tryKey(address) + port;
        if (!mAlreadyTryList.contains(key)) {
            mAlreadyTryList.add(key);
        }
    }

    /**
     * Forgets the address on every port, so it can be tried again in this round.
     */
    public void removeAlreadyTryAddress(String address) {
        // Walks backwards, so removing index i does not shift the entries still to be checked.
        for (int i = mAlreadyTryList.size() - 1; i >= 0; i--) {
            if (mAlreadyTryList.get(i).startsWith(tryKey(address))) {
                mAlreadyTryList.remove(i);
            }
        }
    }

    /**
     * True when the address was tried on any port in this login round.
     */
    public boolean isAlreadyTry(String address) {
        // Same "address:" prefix test as removeAlreadyTryAddress, with the address lower-cased, so
        // "NAS.local" finds "nas.local:8080".
        for (String tried : mAlreadyTryList) {
            if (tried.startsWith(tryKey(address))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact match, so the port must be the same text: "08080" and "8080" count as different tries.
     */
    public boolean isAlreadyTry(String address, String port) {
        return mAlreadyTryList.contains(tryKey(address) + port);
    }

    /**
     * Host names are compared without case.
     */
    private static String tryKey(String address) {
        // Locale.ROOT keeps lower-casing the same under every device locale; under a Turkish
        // locale "I" would become a dotless i and no longer match.
        return address.toLowerCase(Locale.ROOT) + ":";
    }

    public void cleanAlreadyConnectList() {
        // Empties the whole list, every address and port.
        mAlreadyTryList.clear();
    }

    /**
     * Called after a successful login, so the next login starts a new round.
     */
    public void cleanLoginRelatedList() {
        // Only the tried list is cleared; the last-connection fields and the ports are left
        // untouched.
        cleanAlreadyConnectList();
    }

    private static int parsePort(String port, int oldPort) {
        // The catch covers NumberFormatException for text like "abc" or "" and
        // NullPointerException for null, so any bad input falls back to oldPort. E.g. parsePort("
        // 8443 ", 443) gives 8443, and parsePort("x", 443) gives 443.
        try {
            return Integer.parseInt(port.trim());
        } catch (Exception e) {
            return oldPort;
        }
    }

    /**
     * Builds a server from what the user typed when adding a NAS by hand.
     */
    public static class Builder {
        /**
         * Filled step by step. build hands out a copy, so a later setter call on the builder does
         * not change a server already built.
         */
        private final QCL_Server mServer = new QCL_Server();

        public Builder setName(String name) {
            mServer.setName(name);
            return this;
        }

        public Builder setHost(String host) {
            mServer.setHost(host);
            return this;
        }

        /**
         * One typed port feeds four fields: the system port, the port and both user-input ports.
         * Calling setSystemSSLPort afterwards overwrites the last three with its own port, so the
         * later call wins.
         */
        public Builder setSystemPort(String port) {
            mServer.setSystemPort(port);
            mServer.setPort(port);
            mServer.setUserInputInternalPort(port);
            mServer.setUserInputExternalPort(port);
            return this;
        }

        /**
         * Mirrors setSystemPort for the SSL system port; mSystemPort keeps its value.
         */
        public Builder setSystemSSLPort(String port) {
            mServer.setSystemSSLPort(port);
            mServer.setPort(port);
            mServer.setUserInputInternalPort(port);
            mServer.setUserInputExternalPort(port);
            return this;
        }

        public Builder setUseSSL(String ssl) {
            mServer.setSSL(ssl);
            return this;
        }

        /**
         * Lets the login fall back to the ports the NAS reports when the typed one fails.
         */
        public Builder setTryDefaultPort(boolean tryDefaultPort) {
            mServer.setUseAutoPort(tryDefaultPort);
            return this;
        }

        public QCL_Server build() {
            // Goes through the copy constructor, which also gives the built server fresh IP and
            // DDNS collections.
            return new QCL_Server(mServer);
        }
    }
}
