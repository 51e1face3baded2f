/*
 * Base type that holds a name, a path and a local flag; the fields are protected so subclasses
 * such as QCL_AudioEntry copy and parcel them directly.
 */
package com.lanmetro.common.library.datastruct;

/**
 * A file in a list: its name and where it is. For a file on this device the path is its folder;
 * for a file on the NAS it is the address the file is read from.
 */
public class QCL_FileItem {

    protected String mName = "";
    protected String mPath = "";
    protected boolean mLocalFile = false;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    /**
     * Has no setter here and starts false.
     */
    public boolean isLocalFile() {
        return mLocalFile;
    }
}
