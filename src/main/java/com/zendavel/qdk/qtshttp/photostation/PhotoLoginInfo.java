/*
 * Reads a parsed login reply once, in the constructor, into final fields. Only isAdmin becomes a
 * boolean; every other field stays text exactly as the NAS sent it. QtsHttpXmlParser.getValue
 * returns "" for a missing tag and keeps the first of repeated tags, so a missing field reads ""
 * and a repeated one keeps its first value. PhotoStation reads getSid on every request after
 * login, so sid is the field later calls depend on.
 */
package com.zendavel.qdk.qtshttp.photostation;

import com.zendavel.qdk.qtshttp.QtsHttpXmlParser;

/**
 * What a photo station login tells: the station session and user, the station's version and the
 * NAS fields. Strings missing from the reply are "".
 */
public class PhotoLoginInfo {

    private final String mStatus;
    private final boolean mIsAdmin;
    private final String mSid;
    private final String mUserId;
    private final String mUserName;
    private final String mAppVersion;
    private final String mRtTranscode;
    private final String mBuiltinFirmwareVersion;
    private final String mSystemModelName;
    private final String mDisplayModelName;
    private final String mCuid;
    private final String mWritable;
    private final String mDefaultUpload;
    private final String mPhotoShares;
    private final String mQsync;
    private final String mUserHome;

    public PhotoLoginInfo(QtsHttpXmlParser reply) {
        mStatus = reply.getValue("status");
        // Only the exact text "1" counts as admin; "0", "true" and a missing tag all give false.
        mIsAdmin = reply.getValue("isAdmin").equals("1");
        mSid = reply.getValue("sid");
        mUserId = reply.getValue("userId");
        mUserName = reply.getValue("userName");
        mAppVersion = reply.getValue("appVersion");
        mRtTranscode = reply.getValue("rtTranscode");
        // Version and model fields are kept as plain text; nothing here parses or compares them.
        mBuiltinFirmwareVersion = reply.getValue("builtinFirmwareVersion");
        mSystemModelName = reply.getValue("systemModelName");
        mDisplayModelName = reply.getValue("displayModelName");
        mCuid = reply.getValue("cuid");
        mWritable = reply.getValue("writable");
        mDefaultUpload = reply.getValue("defaultUpload");
        mPhotoShares = reply.getValue("photoShares");
        mQsync = reply.getValue("qsync");
        mUserHome = reply.getValue("userHome");
    }

    /**
     * "1" when logged in.
     */
    public String getStatus() {
        return mStatus;
    }

    public boolean getIsAdmin() {
        return mIsAdmin;
    }

    /**
     * This is the session id that PhotoStation URL-encodes and sends as sid with every list and
     * logout request. It is "" if the reply had none.
     */
    public String getSid() {
        return mSid;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * "TRUE" when the station transcodes videos on the fly.
     */
    public String getRtTranscode() {
        return mRtTranscode;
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

    public String getWritable() {
        return mWritable;
    }

    public String getDefaultUpload() {
        return mDefaultUpload;
    }

    /**
     * The shared folders the station takes photos from, comma separated; "" when there are none.
     */
    public String getPhotoShares() {
        return mPhotoShares;
    }

    /**
     * "TRUE" when the Qsync folder is shown.
     */
    public String getQsync() {
        return mQsync;
    }

    /**
     * "TRUE" when the user's home folder is shown.
     */
    public String getUserHome() {
        return mUserHome;
    }
}
