/*
 * Keeps what one login reply told, read once in the reply constructor. VideoStation holds the
 * instance as its session and sends getSid with every later call. The no-argument constructor
 * gives the logged-out state (status 0, every text ""), which VideoStation holds before a login
 * and after logout. Here status 1 means success, not the 0 that other replies use.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import com.zendavel.qdk.qtshttp.QtsHttpXmlParser;

/**
 * What the Video Station login told: status 1 when logged in, the station sid and user, the NAS
 * (firmware, model, cuid) and station (version, build) it runs on, and what the user may use:
 * real-time transcoding (rt_transcode "TRUE", and x_rtt 1 from station 5.0.0 on), the home folder
 * and Qsync ("TRUE"/"FALSE"), the shared folders holding videos (comma-joined, empty when none).
 */
public class VSStationInfo {

    /**
     * VideoStation.login switches on this value; only 1 together with a non-empty sid replaces the
     * session.
     */
    private int mStatus = 0;
    private String mSid = "";
    private String mUserId = "";
    private int mIsAdmin = 0;
    private String mBuiltinFirmwareVersion = "";
    private String mSystemModelName = "";
    private String mDisplayModelName = "";
    private String mCuid = "";
    private String mAppVersion = "";
    private long mAppBuildNum = 0;
    private String mRtTranscode = "";
    /**
     * Read as a number while rt_transcode stays text, so a check compares 1 here and "TRUE" there.
     */
    private int mXRtt = 0;
    private String mWritable = "";
    private String mQsync = "";
    private String mUserHome = "";
    private String mVideoShares = "";
    private String mFuncBits = "";

    /**
     * The logged-out state: every field keeps its default above.
     */
    VSStationInfo() {
    }

    /**
     * From a user.php login reply.
     */
    VSStationInfo(QtsHttpXmlParser reply) {
        // Number fields go through VideoStation's parsers. A missing or malformed status, is_admin
        // or x_rtt therefore reads as 0, and appBuildNum as 0, instead of failing the login; text
        // fields are taken as the parser returns them.
        mStatus = VideoStation.toInt(reply.getValue("status"), 0);
        mSid = reply.getValue("sid");
        mUserId = reply.getValue("usr_id");
        mIsAdmin = VideoStation.toInt(reply.getValue("is_admin"), 0);
        mBuiltinFirmwareVersion = reply.getValue("builtinFirmwareVersion");
        mSystemModelName = reply.getValue("modelName");
        mDisplayModelName = reply.getValue("displayModelName");
        mCuid = reply.getValue("cuid");
        mAppVersion = reply.getValue("appVersion");
        mAppBuildNum = VideoStation.toLong(reply.getValue("appBuildNum"));
        mRtTranscode = reply.getValue("rt_transcode");
        mXRtt = VideoStation.toInt(reply.getValue("x_rtt"), 0);
        mWritable = reply.getValue("writable");
        mQsync = reply.getValue("qsync");
        mUserHome = reply.getValue("usr_home");
        mVideoShares = reply.getValue("videoShares");
        mFuncBits = reply.getValue("funcBits");
    }

    public int getStatus() {
        return mStatus;
    }

    public String getSid() {
        return mSid;
    }

    public String getUserId() {
        return mUserId;
    }

    public int getIsAdmin() {
        return mIsAdmin;
    }

    public String getBuiltinFirmwareVersion() {
        return mBuiltinFirmwareVersion;
    }

    public String getSystemModelName() {
        return mSystemModelName;
    }

    public String getDisplayModelName() {
        return mDisplayModelName;
    }

    public String getCuid() {
        return mCuid;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public long getAppBuildNum() {
        return mAppBuildNum;
    }

    public String getRtTranscode() {
        return mRtTranscode;
    }

    public int getXRtt() {
        return mXRtt;
    }

    public String getWritable() {
        return mWritable;
    }

    public String getQsync() {
        return mQsync;
    }

    public String getUserHome() {
        return mUserHome;
    }

    public String getVideoShares() {
        return mVideoShares;
    }

    public String getFuncBits() {
        return mFuncBits;
    }
}
