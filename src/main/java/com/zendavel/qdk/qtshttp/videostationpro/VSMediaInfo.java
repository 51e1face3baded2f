/*
 * Pairs one page of list entries with totals for the whole list; VideoStation builds it from a
 * list.php reply, reading the totals from videoCount and folderCount (0 when either is missing or
 * not a number).
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

/**
 * One page of a video list and the counts of the whole list (not of the page).
 */
public class VSMediaInfo {

    private final ArrayList<VSMediaEntry> mList;
    private final MediaCount mMediaCount;

    VSMediaInfo(ArrayList<VSMediaEntry> list, int videoCount, int folderCount) {
        // The list is kept as given, not copied, so getList returns the very instance the caller
        // built.
        mList = list;
        mMediaCount = new MediaCount(videoCount, folderCount);
    }

    public ArrayList<VSMediaEntry> getList() {
        return mList;
    }

    public MediaCount getMediaCount() {
        return mMediaCount;
    }

    public static class MediaCount {
        private final int mVideoCount;
        private final int mFolderCount;

        MediaCount(int videoCount, int folderCount) {
            mVideoCount = videoCount;
            mFolderCount = folderCount;
        }

        public int getVideoCount() {
            return mVideoCount;
        }

        /**
         * Folders in the list; only the folder view has any.
         */
        public int getFolderCount() {
            return mFolderCount;
        }
    }
}
