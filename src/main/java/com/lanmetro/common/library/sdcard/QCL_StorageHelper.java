/*
 * Finds the app's cache folder and reports free space on a volume. The two space getters only pick
 * a well-known path and hand it to getCacheAvailableSpaceInBytes, which asks StatFs about it. No
 * state is kept, so the calls can come in any order.
 */
package com.lanmetro.common.library.sdcard;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.lanmetro.debugtools.DebugLog;

import java.io.File;

/**
 * Where the app caches files and how much room is left there.
 */
public class QCL_StorageHelper {

    /**
     * The external cache folder of the app, or its internal one when there is no external storage.
     */
    public static File getCacheDirectory(Context context) {
        File cacheDir = context.getExternalCacheDir();
        // getExternalCacheDir gives null when shared storage is not mounted, so the internal cache
        // folder serves as the fallback.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return cacheDir;
    }

    public static long getExternalAvailableSpaceInBytes() {
        return getCacheAvailableSpaceInBytes(Environment.getExternalStorageDirectory().getPath());
    }

    public static long getSystemFreeSpaceInBytes() {
        return getCacheAvailableSpaceInBytes(Environment.getDataDirectory().getPath());
    }

    /**
     * Free bytes on the volume that holds the path; 0 when it cannot be read.
     */
    public static long getCacheAvailableSpaceInBytes(String path) {
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBytes();
        } catch (Exception e) {
            // StatFs throws for a path it cannot read, so callers get 0 and cannot tell an
            // unreadable volume from a full one.
            DebugLog.log(e);
            return 0;
        }
    }
}
