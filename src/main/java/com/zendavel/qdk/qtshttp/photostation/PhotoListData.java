/*
 * Holds one list page as QCL_MediaEntry objects, together with the totals PhotoStation read from
 * the same reply. The public no-arg form starts empty with zero counts. set later takes over
 * another object's list by reference, without copying it, along with both counts.
 */
package com.zendavel.qdk.qtshttp.photostation;

import com.lanmetro.common.library.datastruct.QCL_MediaEntry;

import java.util.ArrayList;

/**
 * One page of a photo station list: its photos, videos and folders, and the totals of the whole
 * list.
 */
public class PhotoListData {

    private ArrayList<QCL_MediaEntry> mList = new ArrayList<>();
    private int mPhotoCount = 0;
    private int mFolderCount = 0;

    public PhotoListData() {
    }

    /**
     * PhotoStation passes 0 for a count that is missing or not a number.
     */
    PhotoListData(ArrayList<QCL_MediaEntry> list, int photoCount, int folderCount) {
        mList = list;
        mPhotoCount = photoCount;
        mFolderCount = folderCount;
    }

    /**
     * Takes over the page and totals of data.
     */
    public void set(PhotoListData data) {
        mList = data.mList;
        mPhotoCount = data.mPhotoCount;
        mFolderCount = data.mFolderCount;
    }

    public ArrayList<QCL_MediaEntry> getList() {
        return mList;
    }

    /**
     * The photos of the whole list.
     */
    public int getPhotoCount() {
        return mPhotoCount;
    }

    /**
     * The subfolders of a folder list.
     */
    public int getFolderCount() {
        return mFolderCount;
    }
}
