/*
 * Builds the User-Agent string the app sends from its package name, its version name, the Android
 * release and the device model.
 */
package com.lanmetro.common.library.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lanmetro.debugtools.DebugLog;

public class QCL_CommandHelper {
    /**
     * The User-Agent the app sends to the NAS, such as
     * "com.example.app/1.2.0 (Linux; Android 15; Model)". Only ASCII is kept, since header values
     * allow nothing else.
     */
    public static String getAPPUserAgentName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.log(e);
        }
        // versionName can be null for a package that declares none, and it would then print as
        // "null".
        if (versionName == null) {
            versionName = "";
        }
        String agent = context.getPackageName() + "/" + versionName
                + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        // The range 0x20-0x7E also drops tabs and newlines, and a model named "Café" ends up as
        // "Caf".
        return agent.replaceAll("[^\\x20-\\x7E]", "");
    }
}
