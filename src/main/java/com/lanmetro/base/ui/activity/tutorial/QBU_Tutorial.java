/*
 * Keeps one boolean in a private SharedPreferences file; this class only ever writes false to it,
 * so once disabled the flag stays off.
 */
package com.lanmetro.base.ui.activity.tutorial;

import android.content.Context;

/**
 * First-run mode: on until disabled, kept in the qbu preferences.
 */
public class QBU_Tutorial
{
    private static final String PREFERENCES_NAME = "qbu_preferences";
    private static final String PREFERENCE_FIRST_TIME_RUN_MODE = "tutorial_first_time_run_mode";

    public static boolean isFirstTimeRunMode(Context context)
    {
        // true when the key was never written.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean(PREFERENCE_FIRST_TIME_RUN_MODE, true);
    }

    public static void disableFirstTimeRunMode(Context context)
    {
        // apply updates the in-memory value at once and writes to disk in the background.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PREFERENCE_FIRST_TIME_RUN_MODE, false)
                .apply();
    }
}
