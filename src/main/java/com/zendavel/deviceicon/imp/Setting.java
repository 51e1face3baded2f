package com.zendavel.deviceicon.imp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device icon debug mode and the icon list address it uses instead of the app's.
 */
public class Setting {
    private static final String PREFERENCES_NAME = "deviceicon_setting";
    private static final String KEY_DEBUG_MODE = "debug_mode";
    private static final String KEY_DEBUG_URL = "debug_url";

    public static boolean isNASIconDebugModeEnable(Context context) {
        return getPreferences(context).getBoolean(KEY_DEBUG_MODE, false);
    }

    public static void changeNASIconDebugMode(Context context, boolean enable) {
        getPreferences(context).edit().putBoolean(KEY_DEBUG_MODE, enable).apply();
    }

    public static String getDebugModeUrl(Context context) {
        return getPreferences(context).getString(KEY_DEBUG_URL, "");
    }

    public static void setDebugModeUrl(Context context, String url) {
        getPreferences(context).edit().putString(KEY_DEBUG_URL, url == null ? "" : url.trim()).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
