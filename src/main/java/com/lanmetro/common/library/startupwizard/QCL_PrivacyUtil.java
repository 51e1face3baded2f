/*
 * Keeps the privacy choices in one preference file. The file holds a bit mask of the privacy
 * groups already asked about, plus two 0/1 switches, one for the cloud privacy option and one for
 * crash reports. isAmyPrivacyFirstLaunch and setAlreadyCheckPrivacy share the mask, so a group
 * counts as a first launch until its bit is set. The file also turns login result codes into short
 * English text.
 */
package com.lanmetro.common.library.startupwizard;

import android.content.Context;
import android.content.SharedPreferences;

public class QCL_PrivacyUtil {
    private static final String PREFERENCES_NAME = "qcl_privacy_preferences";
    private static final String PREFERENCE_ALREADY_CHECK = "already_check_privacy";
    private static final String PREFERENCE_PRIVACY_ENABLE = "privacy_enable";
    private static final String PREFERENCE_CRASH_REPORT_ENABLE = "crash_report_enable";

    /**
     * privacyKey is a bit (1 the cloud privacy group, 2 the crash report group); true until
     * setAlreadyCheckPrivacy is called with it.
     */
    public static boolean isAmyPrivacyFirstLaunch(Context context, long privacyKey) {
        // For example, with mask 1 stored, key 2 gives 1 & 2 = 0, so the crash report group still
        // counts as a first launch. A combined key of 3 is true only while neither bit is set.
        return (getPreferences(context).getLong(PREFERENCE_ALREADY_CHECK, 0L) & privacyKey) == 0;
    }

    public static void setAlreadyCheckPrivacy(Context context, long privacyKey) {
        SharedPreferences preferences = getPreferences(context);
        // OR-ing keeps the bits of the other groups, so setting key 2 over a stored 1 stores 3. No
        // method here clears a bit.
        long checked = preferences.getLong(PREFERENCE_ALREADY_CHECK, 0L) | privacyKey;
        preferences.edit().putLong(PREFERENCE_ALREADY_CHECK, checked).apply();
    }

    /**
     * status is 1 (enabled) or 0 (disabled); disabled until set.
     */
    public static void setPrivacyEnableStatus(Context context, int status) {
        getPreferences(context).edit().putInt(PREFERENCE_PRIVACY_ENABLE, status).apply();
    }

    public static boolean isMyQNAPcloudPrivacyEnable(Context context) {
        // Any stored value other than 1 counts as disabled, and so does no value at all.
        return getPreferences(context).getInt(PREFERENCE_PRIVACY_ENABLE, 0) == 1;
    }

    /**
     * status is 1 (enabled) or 0 (disabled); disabled until set.
     */
    public static void setCrashReportEnableStatus(Context context, int status) {
        getPreferences(context).edit().putInt(PREFERENCE_CRASH_REPORT_ENABLE, status).apply();
    }

    public static boolean isCrashReportEnable(Context context) {
        // Like the cloud switch, this reads 0 until setCrashReportEnableStatus has stored 1.
        return getPreferences(context).getInt(PREFERENCE_CRASH_REPORT_ENABLE, 0) == 1;
    }

    /**
     * A short English text for a login result code, as the login controllers set them.
     */
    public static String getLoginErrorResultString(int errorCode) {
        switch (errorCode) {
            case 0:
                return "Login Success";
            case 3:
                return "Login Error: wrong username or password";
            case 6:
                return "Login Error: cancelled";
            case 11:
                return "Login Error: NAS firmware not supported";
            case 12:
                return "Login Error: not the same NAS";
            case 41:
                return "Login Error: SSL certificate not trusted";
            case 49:
                return "Login Error: 2-step verification required";
            case 129:
                return "Login Error: SSL redirect";
            case 134:
                return "Login Error: 2-step verification enforced";
            case 256:
                return "Login Error: password must be changed";
            default:
                // Codes not listed fall through to the bare number, such as "Login Error: 7".
                return "Login Error: " + errorCode;
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
