/*
 * Holds the outcome of one login or NAS command. It is shared between the thread that runs the
 * command and any thread that may cancel it. The worker registers its open HttpURLConnection
 * through setHttpUrlConnection, so cancel() can disconnect it while the worker checks
 * isCancelled(). The login steps fill in the last address, port and type, the redirect target, the
 * lost-phone, emergency and security values for a second step, and the QtsHttpSystem and
 * VlinkController for later commands. reset() brings an instance back to its fresh state before
 * reuse. The connection, session and relay fields are transient, so a deserialized copy has them
 * as null.
 */
package com.lanmetro.base.wrapper.loginmanager.controller;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.tutkcontroller.VlinkController1_1;

import java.io.Serializable;
import java.net.HttpURLConnection;

/**
 * The outcome of one login or NAS command: its error code (0 success, 2 connection failed, 3 wrong
 * user or password, 6 cancelled, 41 certificate not accepted, 49 second step needed, 129 SSL
 * redirect, 116 station not installed or enabled, ...), what the login learned on the way (last
 * address, redirect target, 2-step state, the system session) and the cancel flag another thread
 * may set.
 */
public class QBW_CommandResultController implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 until a step sets it; cancel() overwrites whatever code was set before with 6.
     */
    private int mErrorCode = 0;
    /**
     * Volatile because cancel() and isCancelled() run on different threads and take no lock, so
     * the write must be visible to the other thread at once.
     */
    private volatile boolean mCancelled = false;
    /**
     * Transient because an HttpURLConnection cannot be serialized; on a deserialized copy this is
     * null, so cancel() there only sets the flag and the code.
     */
    private transient HttpURLConnection mHttpUrlConnection = null;
    private boolean mReturnNow = false;
    private boolean mContinueLogin = false;
    private boolean mCallByUi = false;
    private long mLoginProcessTime = 0;

    private String mLastConnectionIP = "";
    private String mLastConnectionPort = "";
    private int mLastConnectIPType = 0;
    private String mNewIP = "";
    private String mRedirectIpAddress = "";
    private String mRedirectPort = "";

    /**
     * 0 until the login reports one of the ways listed on getLostPhone().
     */
    private int mLostPhone = 0;
    /**
     * The try count and limit are kept as text and start as "0" rather than "", so they parse as a
     * number even before a login fills them.
     */
    private String mEmergencyTryCount = "0";
    private String mEmergencyTryLimit = "0";
    private String mSecurityCode = "";
    private String mSecurityAnswer = "";

    /**
     * Not carried through serialization, so callers of getQdkSystem() and getVlinkController()
     * must handle null on a copy as well as before a login sets them.
     */
    private transient QtsHttpSystem mQdkSystem = null;
    private transient VlinkController1_1 mVlinkController = null;

    /**
     * The station fields stay 0 until a login that checks the station sets them; reset() puts them
     * back to 0.
     */
    private int mStationStatus = 0;
    private int mStationInstallStatus = 0;
    private int mStationDownloadingProgress = 0;
    private int mStationInstallingProgress = 0;

    /**
     * Back to a new controller's state, the cancel flag included.
     */
    public void reset() {
        mErrorCode = 0;
        // A cancel() from another thread that lands before this line is undone, so reset() belongs
        // before the command starts, not while it runs.
        mCancelled = false;
        // The reference is only dropped; reset() does not disconnect a connection that is still
        // open.
        mHttpUrlConnection = null;
        mReturnNow = false;
        mContinueLogin = false;
        mCallByUi = false;
        mLoginProcessTime = 0;
        mLastConnectionIP = "";
        mLastConnectionPort = "";
        mLastConnectIPType = 0;
        mNewIP = "";
        mRedirectIpAddress = "";
        mRedirectPort = "";
        mLostPhone = 0;
        mEmergencyTryCount = "0";
        mEmergencyTryLimit = "0";
        mSecurityCode = "";
        mSecurityAnswer = "";
        mQdkSystem = null;
        mVlinkController = null;
        mStationStatus = 0;
        mStationInstallStatus = 0;
        mStationDownloadingProgress = 0;
        mStationInstallingProgress = 0;
    }

    /**
     * Marks the command cancelled (error code 6) and closes the connection it has open, so a
     * blocked read ends at once.
     */
    public void cancel() {
        // The flag is set before the disconnect, so a worker woken by the closed connection
        // already sees isCancelled() as true.
        mCancelled = true;
        mErrorCode = 6;
        // A local copy, so the null check and disconnect() use the same reference even if
        // setHttpUrlConnection(null) runs in between.
        HttpURLConnection connection = mHttpUrlConnection;
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                // A failing disconnect is only logged, so cancel() never throws; the flag and the
                // code are already set by then.
                DebugLog.log(e);
            }
        }
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /**
     * Clears only the cancel flag; the error code stays.
     */
    public void resetCancel() {
        // After this call getErrorCode() can still return 6 from an earlier cancel() until
        // setErrorCode() replaces it.
        mCancelled = false;
    }

    /**
     * The connection the command is reading from, closed by cancel(); null when it is done.
     */
    public void setHttpUrlConnection(HttpURLConnection connection) {
        mHttpUrlConnection = connection;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public void setReturnNow(boolean returnNow) {
        mReturnNow = returnNow;
    }

    /**
     * Set by a login that skipped an address already tried, so more addresses remain.
     */
    public void setContinueLogin(boolean continueLogin) {
        mContinueLogin = continueLogin;
    }

    public void setCallByUi(boolean callByUi) {
        mCallByUi = callByUi;
    }

    public void setLoginProcessTime(long time) {
        mLoginProcessTime = time;
    }

    /**
     * The address the last login attempt went to, kept for the 2-step and install steps.
     */
    public String getLastConnectionIP() {
        return mLastConnectionIP;
    }

    public void setLastConnectionIP(String ip) {
        mLastConnectionIP = ip;
    }

    public String getLastConnectionPort() {
        return mLastConnectionPort;
    }

    public void setLastConnectionPort(String port) {
        mLastConnectionPort = port;
    }

    public int getLastConnectIPType() {
        return mLastConnectIPType;
    }

    public void setLastConnectIPType(int type) {
        mLastConnectIPType = type;
    }

    /**
     * A new address of the NAS learned during the login, "" when none.
     */
    public String getNewIP() {
        return mNewIP;
    }

    public String getRedirectIpAddress() {
        return mRedirectIpAddress;
    }

    public void setRedirectIpAddress(String address) {
        mRedirectIpAddress = address;
    }

    public String getRedirectPort() {
        return mRedirectPort;
    }

    public void setRedirectPort(String port) {
        mRedirectPort = port;
    }

    /**
     * How the account can get a code without its phone: 1 by mail, 2 by the security question.
     */
    public int getLostPhone() {
        return mLostPhone;
    }

    public void setLostPhone(int lostPhone) {
        mLostPhone = lostPhone;
    }

    public String getEmergencyTryCount() {
        return mEmergencyTryCount;
    }

    public void setEmergencyTryCount(String count) {
        mEmergencyTryCount = count;
    }

    public String getEmergencyTryLimit() {
        return mEmergencyTryLimit;
    }

    public void setEmergencyTryLimit(String limit) {
        mEmergencyTryLimit = limit;
    }

    public String getSecurityCode() {
        return mSecurityCode;
    }

    public void setSecurityCode(String code) {
        mSecurityCode = code;
    }

    public String getSecurityAnswer() {
        return mSecurityAnswer;
    }

    public void setSecurityAnswer(String answer) {
        mSecurityAnswer = answer;
    }

    /**
     * The system session of the last login, for App Center commands.
     */
    public QtsHttpSystem getQdkSystem() {
        return mQdkSystem;
    }

    public void setQdkSystem(QtsHttpSystem system) {
        mQdkSystem = system;
    }

    public VlinkController1_1 getVlinkController() {
        return mVlinkController;
    }

    public void setVlinkController(VlinkController1_1 vlinkController) {
        mVlinkController = vlinkController;
    }

    public int getStationStatus() {
        return mStationStatus;
    }

    public void setStationStatus(int status) {
        mStationStatus = status;
    }

    public int getStationInstallStatus() {
        return mStationInstallStatus;
    }

    public void setStationInstallStatus(int status) {
        mStationInstallStatus = status;
    }

    public int getStationDownloadingProgress() {
        return mStationDownloadingProgress;
    }

    public void setStationDownloadingProgress(int progress) {
        mStationDownloadingProgress = progress;
    }

    public int getStationInstallingProgress() {
        return mStationInstallingProgress;
    }

    public void setStationInstallingProgress(int progress) {
        mStationInstallingProgress = progress;
    }
}
