/*
 * Wraps the Music Station's login reply as a read-only view over a map of reply tags. Each getter
 * reads one tag through get, so a tag the reply lacks comes back as "" rather than null. Only
 * ResultController, in the same package, can build one.
 */
package com.zendavel.qdk.qtshttpapi.musicstation;

import java.util.Map;

/**
 * The Music Station's login reply: status "1" with the station sid, the user and what the NAS and
 * the station tell about themselves. Unset values are "".
 */
public class AuthLoginResultInfo {

    /**
     * The map handed to the constructor is kept as is, not copied, so later changes to it show
     * through every getter.
     */
    private final Map<String, String> mValues;

    AuthLoginResultInfo(Map<String, String> values) {
        mValues = values;
    }

    /**
     * Every getter goes through this, so callers can compare results with equals without a null
     * check, e.g. getStatus().equals("1").
     */
    private String get(String tag) {
        String value = mValues.get(tag);
        return (value != null) ? value : "";
    }

    public String getStatus() {
        return get("status");
    }

    public String getIsAdmin() {
        return get("is_admin");
    }

    public String getSid() {
        return get("sid");
    }

    public String getUserId() {
        return get("usr_id");
    }

    public String getBuiltinFirmwareVersion() {
        return get("builtinFirmwareVersion");
    }

    public String getSystemModelName() {
        return get("modelName");
    }

    public String getDisplayModelName() {
        return get("displayModelName");
    }

    public String getCuid() {
        return get("cuid");
    }

    public String getMediaFolderCounts() {
        return get("mediaFolderCounts");
    }

    /**
     * The media folders the user may write to, joined by '|'.
     */
    public String getWritable() {
        return get("writable");
    }

    public String getAppVersion() {
        return get("appVersion");
    }

    public String getHomes() {
        return get("homes");
    }

    public String getQsync() {
        return get("qsync");
    }

    public String getRecycle() {
        return get("recycle");
    }
}
