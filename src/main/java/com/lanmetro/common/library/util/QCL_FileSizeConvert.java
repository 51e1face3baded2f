/*
 * Sums the bytes of a file, or of a whole folder tree by recursion, and formats a byte count with
 * the system formatter.
 */
package com.lanmetro.common.library.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

public class QCL_FileSizeConvert {
    /**
     * Total size in bytes of a file, or of every file under a folder. A missing file gives 0.
     */
    public static long getFileListSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            // A folder's own entry adds no size; only the files under it are counted.
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null when a folder cannot be read, and such a folder adds nothing to the
        // sum.
        if (children != null) {
            for (File child : children) {
                size += getFileListSize(child);
            }
        }
        return size;
    }

    /**
     * A byte count as the short text the system uses, such as "2.05 MB".
     */
    public static String convertToStringRepresentation(Context context, long sizeInBytes) {
        return Formatter.formatFileSize(context, sizeInBytes);
    }
}
