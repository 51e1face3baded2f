/*
 * Holds the lists and counts for video browsing: video files, timeline groups, folders, folder
 * files, collections and TV shows. It also keeps folder, video and TV show counts and a collection
 * creation output string. The list setters take the caller's list by reference without copying it,
 * and all but the timeline setter first empty the list they replace, so a list obtained earlier
 * from the matching getter ends up empty. clear and set touch only the folder count, video count
 * and video file list.
 */
package com.zendavel.qmediatv.AppShareData.Video;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class XMLVideoListData
{
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_FOLDER = "folder";

    private int folderCount = 0;
    private int videoCount = 0;
    private int tvShowCount = 0;
    private String collectionOutput = "";

    private ArrayList<VideoEntry> mVideoFilelist = new ArrayList<VideoEntry>();
    private ArrayList<VideoTimelineEntry> mTimeLinelist = new ArrayList<VideoTimelineEntry>();
    private ArrayList<VideoEntry> mFolderlist = new ArrayList<VideoEntry>();
    private ArrayList<VideoEntry> mFolderFilelist = new ArrayList<VideoEntry>();
    private ArrayList<VideoCollectionEntry> mCollectionlist = new ArrayList<VideoCollectionEntry>();
    private ArrayList<TVshowEntry> mTVshowlist = new ArrayList<TVshowEntry>();


    /**
     * Leaves the timeline, folder, folder file, collection and TV show lists, the TV show count
     * and the collection output unchanged.
     */
    public void clear()
    {
        folderCount = 0;
        videoCount = 0;
        mVideoFilelist.clear();
    }

    /**
     * Copies only the folder count, video count and video file list. Afterwards the video list is
     * shared with data rather than copied, and this object's previous list is emptied.
     */
    public void set(XMLVideoListData data)
    {
        this.setFolderCount(data.getFolderCount());
        this.setVideoCount(data.getVideoCount());
        this.setAllVideoFileList(data.getAllVideoFileList());
    }

    public int getFolderCount()
    {
        return folderCount;
    }

    public void setFolderCount(int folderCount)
    {
        this.folderCount = folderCount;
    }

    public int getVideoCount()
    {
        return videoCount;
    }

    public void setVideoCount(int videoCount)
    {
        this.videoCount = videoCount;
    }

    public int getTvShowCount() {
        return tvShowCount;
    }

    public void setTvShowCount(int tvShowCount) {
        this.tvShowCount = tvShowCount;
    }

    /**
     * Empties the current list in place, unless it is the caller's list, and then adopts the
     * caller's list without copying it. Any other reference obtained earlier from
     * getAllVideoFileList therefore ends up empty.
     */
    public void setAllVideoFileList(ArrayList<VideoEntry> list)
    {
        if (mVideoFilelist != list)
            mVideoFilelist.clear();
        mVideoFilelist = list;
    }

    public ArrayList<VideoEntry> getAllVideoFileList()
    {
        return mVideoFilelist;
    }

    public void setAllTimelineList(ArrayList<VideoTimelineEntry> list)
    {
        // Unlike the other list setters, this one does not empty the old list, so a reference held
        // from getAllTimelineList keeps its entries.
        mTimeLinelist = list;
    }

    public ArrayList<VideoTimelineEntry> getAllTimelineList()
    {
        return mTimeLinelist;
    }

    public void setAllFolderList(ArrayList<VideoEntry> folder)
    {
        // Empties the previous folder list before adopting the caller's list, so any earlier
        // reference from getAllFolderList becomes empty.
        mFolderlist.clear();
        mFolderlist = folder;
    }

    public ArrayList<VideoEntry> getAllFolderList()
    {
        return mFolderlist;
    }

    public void setAllFolderFileList(ArrayList<VideoEntry> folder)
    {
        // Same pattern for folder files: the old list is emptied, then the caller's list is kept
        // by reference.
        mFolderFilelist.clear();
        mFolderFilelist = folder;
    }

    public ArrayList<VideoEntry> getAllFolderFileList()
    {
        return mFolderFilelist;
    }

    public void setAllCollectionList(ArrayList<VideoCollectionEntry> collectionEntryList)
    {
        // Same pattern for collections; it then logs the size of the adopted list.
        mCollectionlist.clear();
        mCollectionlist = collectionEntryList;
        DebugLog.log("mGridVideo mCollectionlist size:"+mCollectionlist.size());
    }

    public ArrayList<VideoCollectionEntry> getAllCollectionList()
    {
        return mCollectionlist;
    }

    public void setCreateCollectionOutput(String value)
    {
        collectionOutput = value;
    }

    public String getCreateCollectionOutput()
    {
        return collectionOutput;
    }

    public ArrayList<TVshowEntry> getTVshowlist() {
        return mTVshowlist;
    }

    public void setTVshowlist(ArrayList<TVshowEntry> tvshowlist) {
        // Same pattern for TV shows: the old list is emptied, then the caller's list is kept by
        // reference.
        this.mTVshowlist.clear();
        this.mTVshowlist = tvshowlist;
    }
}
