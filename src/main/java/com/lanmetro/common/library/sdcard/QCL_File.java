/*
 * Extends java.io.File so a device path can be built either from one full path or from a parent
 * directory and child name.
 */
package com.lanmetro.common.library.sdcard;

import android.content.Context;

import java.io.File;

/**
 * A file on this device, made with the context of the caller.
 */
public class QCL_File extends File {

    public QCL_File(Context context, String path) {
        super(path);
    }

    public QCL_File(Context context, String parent, String child) {
        super(parent, child);
    }
}
