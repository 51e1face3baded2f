/*
 * Stores the user's answer to the EULA and privacy page in its own preference file and passes each
 * answer to one static listener. setUserSelect writes the choice before it tells the listener, so
 * a listener that calls isUserAccept already sees the new value. setUserAcceptListener replays an
 * earlier accept, so a listener set late is not left waiting.
 */
package com.lanmetro.common.library.startupwizard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's answer to the EULA and privacy policy page: accept, or not now. Only accept lets the
 * app go on; not now, or no answer yet, shows the page again at the next start.
 */
public class QCL_NewPrivacyUtil {
    public static final String PREFERENCES_NAME = "qcl_new_privacy_preferences";
    public static final String PREFERENCE_USER_SELECT = "user_select";
    public static final int USER_SELECT_NOT_NOW = 0;
    public static final int USER_SELECT_ACCEPT = 1;
    /**
     * This default applies when nothing is stored. It differs from not now, but like not now it
     * makes isUserAccept false.
     */
    private static final int USER_SELECT_NONE = -1;

    private static final String EULA_LINK = "https://www.vendor.example/eula";
    private static final String PRIVACY_LINK = "https://www.vendor.example/privacy-policy";

    public interface OnUserAcceptListener {
        void onUserSelect(boolean isAccept);
    }

    /**
     * Only one listener is held. Each call to setUserAcceptListener replaces the previous one, and
     * passing null stops the notices.
     */
    private static OnUserAcceptListener mUserAcceptListener = null;

    /**
     * The listener hears each later choice. If the user accepted in an earlier run, it is told at
     * once, since no accept will come again.
     */
    public static void setUserAcceptListener(Context context, OnUserAcceptListener listener) {
        mUserAcceptListener = listener;
        if (listener != null && isUserAccept(context)) {
            listener.onUserSelect(true);
        }
    }

    /**
     * select is USER_SELECT_ACCEPT (1) or USER_SELECT_NOT_NOW (0).
     */
    public static void setUserSelect(Context context, int select) {
        getPreferences(context).edit().putInt(PREFERENCE_USER_SELECT, select).apply();
        if (mUserAcceptListener != null) {
            // Not now reaches the listener as false, so the listener hears every choice, not only
            // accepts.
            mUserAcceptListener.onUserSelect(select == USER_SELECT_ACCEPT);
        }
    }

    public static boolean isUserAccept(Context context) {
        return getPreferences(context).getInt(PREFERENCE_USER_SELECT, USER_SELECT_NONE) == USER_SELECT_ACCEPT;
    }

    public static String getEULAlink() {
        return EULA_LINK;
    }

    public static String getPrivacylink() {
        return PRIVACY_LINK;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
