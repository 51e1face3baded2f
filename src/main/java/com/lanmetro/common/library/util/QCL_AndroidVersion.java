/*
 * Tells whether the device runs at least a given Android release by comparing
 * Build.VERSION.SDK_INT with that release's version code, so callers can guard the use of newer
 * APIs.
 */
package com.lanmetro.common.library.util;

import android.os.Build;

public class QCL_AndroidVersion {
    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isNougatOrLatter() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
