/*
 * Stores and reads the chosen region as an int in a named preference file. The file name and key
 * are public constants, so other code can open the same file. isInChina builds on the getter.
 */
package com.lanmetro.common.library.startupwizard;

import android.content.Context;

/**
 * The region the user picked: 0 global, 1 China.
 */
public class QCL_RegionUtil {
    public static final String PREFERENCES_NAME = "QBU_REGION_PROPERTY";
    public static final String PREFERENCE_CURRENT_SELECT_REGION = "current_select_region";
    public static final int REGION_GLOBAL = 0;
    public static final int REGION_CHINA = 1;

    public static void setCurrentSelectRegionToDB(Context context, int region) {
        // The value is stored as given, with no check that it is one of the two region constants.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt(PREFERENCE_CURRENT_SELECT_REGION, region).apply();
    }

    /**
     * REGION_GLOBAL until a region is stored.
     */
    public static int getCurrenttSelectRegionFromDB(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getInt(PREFERENCE_CURRENT_SELECT_REGION, REGION_GLOBAL);
    }

    /**
     * False with no context, as nothing stored can be read then.
     */
    public static boolean isInChina(Context context) {
        // Any stored value other than 1 counts as not China, an unknown region number included.
        return context != null && getCurrenttSelectRegionFromDB(context) == REGION_CHINA;
    }
}
