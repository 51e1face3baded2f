/*
 * Wraps a Video Station client for the app's video screens: almost every method fetches a
 * VideoStation object from the QmediaConnectionHelper singleton, passing this instance's command
 * result controller, and makes one call on it. The list-loading methods turn the server entries
 * into the app's own entry objects and store them, with their counts, in a caller-supplied
 * XMLVideoListData, then return 0 or -1. The subtitle, IMDb, filter, play-progress and bookmark
 * methods hand back the client's result, and on failure they log it and return null, an empty
 * string or false. getDomainList instead builds its own request URL and parses the XML reply into
 * a QCL_DomainIPList. updateServer fills the cached session and server on a background thread, so
 * hasServer can report false until that thread finishes.
 */
package com.zendavel.qmediatv.StationWrapper;

import android.content.Context;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSAdvancedSearchEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSBookmarkEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSClassificationEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSCollectionCountEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSCollectionEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSFilterInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSMovieImdbInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSPlayProgressEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSearchSubtitleEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSearchSubtitleSetting;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSTVshowEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSTVshowInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.zendavel.qmediatv.AppShareData.Video.TVshowEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoCollectionEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.Video.XMLVideoListData;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class VideoStationAPI {
    /**
     * List mode codes run from 0 to 8, the classification modes are 50, 51 and 52, and the TV show
     * inside mode is 100; movie (51) and TV show (52) equal 50 plus the digits of
     * CLASSIFICATION_ID_MOVIE_ID and CLASSIFICATION_ID_TV_SHOW.
     */
    public static final int LIST_MODE_NONE = 0;
    public static final int LIST_MODE_RECENTLY_WATCHED = 1;
    public static final int LIST_MODE_RECENTLY_IMPORT = 2;
    public static final int LIST_MODE_SHARE_VIDEO = 3;
    public static final int LIST_MODE_COLLECTION = 4;
    public static final int LIST_MODE_SMART_COLLECTION = 5;
    public static final int LIST_MODE_COLLECTION_INSIDE = 6;
    public static final int LIST_MODE_VIDEO_FOLDER = 7;
    public static final int LIST_MODE_SEARCH = 8;
    public static final int LIST_MODE_CLASSIFICATION_BASE = 50;
    public static final int LIST_MODE_CLASSIFICATION_MOVIE = 51;
    public static final int LIST_MODE_CLASSIFICATION_TV_SHOW = 52;
    public static final int LIST_MODE_CLASSIFICATION_TV_SHOW_INSIDE = 100;

    /**
     * Classification ids are strings, the type that getTVshowList, getTVshowSearchList and
     * getClassificationVideoList take for their classification argument.
     */
    public static final String CLASSIFICATION_ID_UNCATEGORY = "0";
    public static final String CLASSIFICATION_ID_MOVIE_ID = "1";
    public static final String CLASSIFICATION_ID_TV_SHOW = "2";
    public static final String CLASSIFICATION_ID_MUSIC_VIDEO = "3";
    public static final String CLASSIFICATION_ID_HOME_VIDEO = "4";
    public static final String CLASSIFICATION_ID_KARAOKE = "5";

    /**
     * Internal type codes hold the same digits, "0" to "5", as the classification ids above, in
     * the same order.
     */
    public static final String CLASSIFICATION_INTERNAL_TYPE_UNCATEGORY = "0";
    public static final String CLASSIFICATION_INTERNAL_TYPE_MOVIE = "1";
    public static final String CLASSIFICATION_INTERNAL_TYPE_TV_SHOW = "2";
    public static final String CLASSIFICATION_INTERNAL_TYPE_MUSIC_VIDEO = "3";
    public static final String CLASSIFICATION_INTERNAL_TYPE_HOME_VIDEO = "4";
    public static final String CLASSIFICATION_INTERNAL_TYPE_KARAOKE = "5";
    /**
     * Shared status for the list-loading calls: reset to 0 on entry and set to -1 on failure.
     * Because it is an instance field, concurrent calls on one instance can overwrite each other's
     * result; the search keeps a status of its own.
     */
    private int mRet = 0;
    private Context mContext = null;
    /**
     * Written only by the thread that updateServer starts, and read by hasServer.
     */
    private QCL_Server mServer = null;
    /**
     * Written only by updateServer's thread; it becomes null when that lookup finds no session.
     */
    private QCL_Session mSession = null;
    /**
     * One controller is shared by every call of this instance, both the getVideoStation lookups
     * and the getVideoSession lookup, so all of their results are reported to the same object.
     */
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

    /**
     * Stores only the context; no session or server exists until updateServer's thread has run.
     */
    public VideoStationAPI(Context context) {
        mContext = context;
    }

    /**
     * True only after an updateServer thread has found a session, and false before the first
     * updateServer call has finished.
     */
    public boolean hasServer() {
        return (mServer != null);
    }

    /**
     * Returns at once, and the session lookup runs on a new thread. If getVideoSession returns
     * null, mSession becomes null but mServer keeps the value from any earlier successful lookup,
     * so hasServer can still report true.
     */
    public void updateServer(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                mSession = QmediaConnectionHelper.getSingletonObject().getVideoSession(mCommandResultController);
                if (mSession != null) {
                    mServer = mSession.getServer();
                }
            }
        }).start();
    }

    /**
     * Uses the session passed in, not the cached one. It returns null when the reply is empty or
     * when an exception comes before the list object exists. It returns an empty list when status
     * is not 0. If an exception comes partway through parsing, it returns the list with only the
     * fields set so far.
     */
    public QCL_DomainIPList getDomainList(QCL_Session session, QBW_CommandResultController commandResultController){
        QCL_DomainIPList domainIPList = null;
        try {
            // The initial "https" is always overwritten: an SSL flag of "1" selects https, and any
            // other value selects http.
            String ssl="https";
            if(session.getServer().getSSL().equals("1")){
                ssl="https";
            }else{
                ssl="http";
            }
            // The host, the port (formatted with %s from getPortInt) and the sid go into the
            // utility.php getAccessList query. The scheme string carries no "://", so the format
            // string adds it.
            String destUrl = ssl+String.format("://%s:%s/video/api/utility.php?a=getAccessList&sid=%s&from=gphone", session.getServerHost(), session.getPortInt(), session.getSid());
            DebugLog.log("destUrl:" + destUrl);
            String response = ListController.getRequest(destUrl, session, commandResultController);
            // A zero-length reply returns null at once, so the caller can tell "no answer" apart
            // from an answer with a non-zero status.
            if (response.length() > 0) {
                QCL_CommonFunctions xmlparser = new QCL_CommonFunctions(response.toString());
                // Created before the status is read, so a non-numeric status, which makes parseInt
                // throw and is caught below, still returns this empty object.
                domainIPList = new QCL_DomainIPList();
                if(Integer.parseInt(xmlparser.getTagValue("status")) == 0) {
                    String tmp = xmlparser.getTagValue("LANIP_LIST");
                    // A non-empty LANIP_LIST is split on commas, so "a,b" becomes two LAN entries.
                    // If it is empty, the single LANIP tag is used as a one-element list, even
                    // when that value is empty.
                    if(!tmp.isEmpty()) {
                        String[] lanIP_List = tmp.split(",");
                        if(lanIP_List != null)
                            domainIPList.setLanIPs(new ArrayList<>(Arrays.asList(lanIP_List)));
                    }
                    else {
                        tmp = xmlparser.getTagValue("LANIP");
                        ArrayList<String> LanIPs = new ArrayList<>();
                        LanIPs.add(tmp);
                        domainIPList.setLanIPs(LanIPs);
                    }

                    // MyCloudNAS, EXTIP and DDNS are stored whenever the tag is non-null,
                    // including empty strings.
                    tmp = xmlparser.getTagValue("MyCloudNAS");
                    if(tmp != null)
                        domainIPList.setMyCloudNas(tmp);

                    tmp = xmlparser.getTagValue("EXTIP");
                    if(tmp != null)
                        domainIPList.setExtIP(tmp);

                    tmp = xmlparser.getTagValue("DDNS");
                    if(tmp != null)
                        domainIPList.setDDNS(tmp);

                    // The four port tags also have to be non-empty, so an empty port tag leaves
                    // the list's own default in place instead of overwriting it.
                    tmp = xmlparser.getTagValue("INNERPORT");
                    if(tmp != null&& !tmp.isEmpty())
                        domainIPList.setInnerPort(tmp);

                    tmp = xmlparser.getTagValue("INNERPORT_SSL");
                    if(tmp != null&& !tmp.isEmpty())
                        domainIPList.setInnerPortSsl(tmp);

                    tmp = xmlparser.getTagValue("EXTPORT");
                    if(tmp != null&& !tmp.isEmpty())
                        domainIPList.setExternalPort(tmp);

                    tmp = xmlparser.getTagValue("EXTPORT_SSL");
                    if(tmp != null&& !tmp.isEmpty())
                        domainIPList.setExternalPortSsl(tmp);
                }
            }else{
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return domainIPList;
    }

    /**
     * Returns the server's count on success and -1 on an exception. When no VideoStation is
     * available it returns 0, which looks the same as a count of zero collections.
     */
    public int getCollectionCount(int type, String keywords, QtsHttpCancelController cancelController) {
        DebugLog.log("VideoStationAPI getCollections()");
        mRet = 0;
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                VSCollectionCountEntry collectionCountEntry;
                // A null and an empty keyword string both take the unfiltered count. Any other
                // text goes to the search count, with the fixed second argument 1.
                if (keywords != null && !keywords.equals("")) {
                    collectionCountEntry = videoStation.getSearchCollectionCount(type, 1, keywords, cancelController);
                } else {
                    collectionCountEntry = videoStation.getCollectionCount(type, cancelController);
                }
                // Returns directly and skips mRet. A null count entry throws here, is caught, and
                // yields -1.
                return collectionCountEntry.getCollectionCount();
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    /**
     * Converts each VSCollectionEntry in the requested page, from listStart for listCount entries,
     * into a VideoCollectionEntry. It returns 0 with the data untouched when no VideoStation is
     * available.
     */
    public int getCollections(final XMLVideoListData xmlVideoListData, int collectionType, int sortBy, int sortDir, int listStart, int listCount, boolean isSearchServer, QtsHttpCancelController cancelController) {
        DebugLog.log("VideoStationAPI getCollections()");
        mRet = 0;
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                ArrayList<VSCollectionEntry> vsCollectionEntries = videoStation.getCollectionList(collectionType, sortBy, sortDir, listStart, listCount, cancelController);
                ArrayList<VideoCollectionEntry> videoCollectionList = new ArrayList<VideoCollectionEntry>();
                for (int i = 0; i < vsCollectionEntries.size(); i++) {
                    VideoCollectionEntry videoCollectionEntry = new VideoCollectionEntry(vsCollectionEntries.get(i));
                    videoCollectionList.add(videoCollectionEntry);
                }
                // The list is replaced only after every entry has been converted, so an exception
                // partway through leaves the previous list in xmlVideoListData.
                xmlVideoListData.setAllCollectionList(videoCollectionList);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    /**
     * Stores one page of a collection's videos and the total video count. Unlike the other list
     * methods, it logs the whole exception object, not only its string form.
     */
    public int getCollectionFileList(final XMLVideoListData xmlVideoListData, String collectionId, int sortBy, int sortDir, int listStart, int listCount, Boolean isRemoteServer, QtsHttpCancelController cancelController) {
        DebugLog.log("VideoStationAPI getCollectionFileList()");
        mRet = 0;
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                VSMediaInfo vsMediaInfo = videoStation.getCollectionMediaListByGridListView(collectionId, sortBy, sortDir, listStart, listCount, cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<VideoEntry>();
                for (int i = 0; i < vsMediaInfo.getList().size(); i++) {
                    VideoEntry videoEntry = new VideoEntry(vsMediaInfo.getList().get(i));
                    videoList.add(videoEntry);
                }
                xmlVideoListData.setAllVideoFileList(videoList);
                // The count comes from the reply's media count, not from videoList.size(), so it
                // need not match the length of the page just stored.
                xmlVideoListData.setVideoCount(vsMediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        }
        return mRet;
    }

    /**
     * Same flow as getCollectionFileList, but the list is chosen by a system collection type code
     * instead of a collection id.
     */
    public int getSystemCollectionVideoList(final XMLVideoListData xmlVideoListData, int type, int sortBy, int sortDir, int listStart, int listCount, boolean isSearchServer, QtsHttpCancelController cancelController) {
        DebugLog.log("VideoStationAPI getSystemCollectionVideoList()");
        mRet = 0;
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                VSMediaInfo vsMediaInfo = videoStation.getSystemCollectionMediaListByGridListView(type, sortBy, sortDir, listStart, listCount, cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<VideoEntry>();
                for (int i = 0; i < vsMediaInfo.getList().size(); i++) {
                    VideoEntry videoEntry = new VideoEntry(vsMediaInfo.getList().get(i));
                    videoList.add(videoEntry);
                }
                xmlVideoListData.setAllVideoFileList(videoList);
                xmlVideoListData.setVideoCount(vsMediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    /**
     * Hands back the client's list unchanged. It returns null both on an exception and when no
     * VideoStation is available.
     */
    public ArrayList<VSClassificationEntry> getClassificationList(QtsHttpCancelController cancelController){
        DebugLog.log("VideoStationAPI getClassificationList()");
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                return videoStation.getClassificationList(cancelController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Stores one page of TV shows, plus the total, in xmlVideoListData. It returns 0 without
     * touching the data when no VideoStation is available, and -1 on an exception.
     */
    public int getTVshowList(final XMLVideoListData xmlVideoListData, String classification, int sortBy, int sortDir, int listStart, int listCount, String genre, String year, String director, String actor, QtsHttpCancelController cancelController){
        DebugLog.log("VideoStationAPI getTVshowList()");
        mRet = 0;
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                VSTVshowInfo vsTVshowInfo = videoStation.getTVshowListByGridListView(classification, sortBy, sortDir, listStart, listCount, genre, year, director, actor, cancelController);
                ArrayList<TVshowEntry> tvShowList = new ArrayList<TVshowEntry>();
                // A null or empty server list still yields an empty tvShowList, so the stored list
                // is never null on success.
                if(vsTVshowInfo.getList() != null && vsTVshowInfo.getList().size() > 0){
                    for (int i = 0; i < vsTVshowInfo.getList().size(); i++) {
                        TVshowEntry tvshowEntry = new TVshowEntry(vsTVshowInfo.getList().get(i));
                        // Each entry is stamped with the classification argument used for this
                        // request.
                        tvshowEntry.setClassificationId(classification);
                        tvShowList.add(tvshowEntry);
                    }
                }
                // The count is set before the list. If setting either one throws, the data can be
                // left with a new count and the old list.
                xmlVideoListData.setTvShowCount(vsTVshowInfo.getTvShowCount());
                xmlVideoListData.setTVshowlist(tvShowList);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    /**
     * Neither resets nor sets mRet. It returns -1 straight from the catch and 0 otherwise,
     * including when no VideoStation is available.
     */
    public int getClassificationVideoList(final XMLVideoListData xmlVideoListData, String tvshowID, String classification, int sortBy, int sortDir, int listStart, int listCount, String genre, String year, String director, String actor, String season, QtsHttpCancelController cancelController){
        DebugLog.log("VideoStationAPI getClassificationVideoList()");
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                // The classification filters (genre, year, director, actor) and the season are
                // passed as given, in the client's argument order, after the paging values.
                VSMediaInfo vsMediaInfo = videoStation.getClassificationMediaListByGridListView(tvshowID, classification, sortBy, sortDir, listStart, listCount, genre, year, director, actor, season, cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<VideoEntry>();
                for (int i = 0; i < vsMediaInfo.getList().size(); i++) {
                    VideoEntry videoEntry = new VideoEntry(vsMediaInfo.getList().get(i));
                    videoList.add(videoEntry);
                }
                xmlVideoListData.setAllVideoFileList(videoList);
                xmlVideoListData.setVideoCount(vsMediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                return -1;
            }
        }
        return 0;
    }

    /**
     * Folder-view listing: the entries go into the folder file list, not the video file list, and
     * both the folder count and the video count are updated from the same reply.
     */
    public int getSystemCollectionFolderFileList(final XMLVideoListData xmlVideoListData, int collectionType, String collectionId, int sortBy, int sortDirection, int pageIndex, int pageNum, boolean bGetPlayPath, QtsHttpCancelController cancelController) {
        DebugLog.log("VideoStationAPI getSystemCollectionFolderFileList()");
        mRet = 0;
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                // pageIndex and pageNum are handed to the client in the same position that
                // listStart and listCount take in the grid-view calls.
                VSMediaInfo vsMediaInfo = videoStation.getSystemCollectionMediaListByFolderView(collectionType, collectionId, sortBy, sortDirection, pageIndex, pageNum, cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<VideoEntry>();
                for (int i = 0; i < vsMediaInfo.getList().size(); i++) {
                    VideoEntry videoEntry = new VideoEntry(vsMediaInfo.getList().get(i));
                    videoList.add(videoEntry);
                }
                xmlVideoListData.setAllFolderFileList(videoList);
                xmlVideoListData.setFolderCount(vsMediaInfo.getMediaCount().getFolderCount());
                xmlVideoListData.setVideoCount(vsMediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    /**
     * In the client call, sorting comes before paging and the search entry comes last, which is a
     * different order from this method's parameters.
     */
    public int getAdvancedSearchVideoList(final XMLVideoListData xmlVideoListData, VSAdvancedSearchEntry advancedSearchEntry, int sortBy, int sortDir, int pageIndex, int pageNum, QtsHttpCancelController cancelController){
        DebugLog.log("VideoStationAPI getAdvancedSearchVideoList()");
        int ret = 0; // its own status: a cancelled search fails while the next one loads
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try{
                VSMediaInfo vsMediaInfo = videoStation.getAdvancedSearchMediaListByGridListView(sortBy, sortDir, pageIndex, pageNum, advancedSearchEntry, cancelController);
                ArrayList<VideoEntry> videoList = new ArrayList<VideoEntry>();
                for (int i = 0; i < vsMediaInfo.getList().size(); i++) {
                    VideoEntry videoEntry = new VideoEntry(vsMediaInfo.getList().get(i));
                    videoList.add(videoEntry);
                }
                xmlVideoListData.setAllVideoFileList(videoList);
                xmlVideoListData.setVideoCount(vsMediaInfo.getMediaCount().getVideoCount());
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                ret = -1;
            }
        }
        return ret;
    }

    /**
     * Returns null both when the call fails and when no VideoStation is available.
     */
    public VSSearchSubtitleSetting getSubtitleSettings(QtsHttpCancelController httpCancelController){
        DebugLog.log("VideoStationAPI getSubtitleSettings()");
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                return videoStation.getSearchSubtitleSettings(httpCancelController);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
        return null;
    }

    /**
     * Returns null on failure. Callers have to check for null before iterating the list.
     */
    public ArrayList<VSSubtitleEntry> getSubtitleInfoList(VSMediaEntry vsMediaEntry, QtsHttpCancelController httpCancelController){
        DebugLog.log("VideoStationAPI getSubtitleInfoList()");
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                return videoStation.getSubtitleInfoList(vsMediaEntry, httpCancelController);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
        return null;
    }

    /**
     * Builds a URL only and sends no request, so it takes no cancel controller. On failure it
     * returns "" rather than null, so callers should test for an empty string.
     */
    public String getDownloadSubtitleUrl(VSMediaEntry mediaEntry, VSSubtitleEntry subtitleEntry, long offset, String charset) {
        DebugLog.log("getDownloadSubtitleUrl()");
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                return videoStation.getDownloadSubtitleUrl(mediaEntry, subtitleEntry, offset, charset);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
        return "";
    }

    /**
     * Returns the file reported by the client, or null on failure or when no VideoStation is
     * available.
     */
    public File downloadSubtitle(VSMediaEntry mediaEntry, VSSubtitleEntry subtitleEntry, String filePath, long offset, String charset, QtsHttpCancelController httpCancelController) {
        DebugLog.log("VideoStationAPI downloadSubtitle()");
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        File file = null;
        if (videoStation != null) {
            try {
                file = videoStation.downloadSubtitle(mediaEntry, subtitleEntry, filePath, offset, charset, httpCancelController);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
        return file;
    }

    /**
     * Returns null on failure, which a caller can tell apart from an empty result list.
     */
    public ArrayList<VSSearchSubtitleEntry> getSearchSubtitleInfoList(VSMediaEntry mediaEntry, String language, QtsHttpCancelController httpCancelController) {
        DebugLog.log("VideoStationAPI getSearchSubtitleInfoList()");
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                return videoStation.getSearchSubtitleInfoList(mediaEntry, language, httpCancelController);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
        return null;
    }

    /**
     * Returns nothing. A failed download is only logged, so the caller cannot tell whether it
     * worked.
     */
    public void downloadSearchSubtitle(VSMediaEntry mediaEntry, VSSearchSubtitleEntry searchSubtitleEntry, QtsHttpCancelController httpCancelController) {
        DebugLog.log("VideoStationAPI downloadSearchSubtitle()");
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                videoStation.downloadSearchSubtitle(mediaEntry, searchSubtitleEntry, httpCancelController);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
    }

    /**
     * Returns null on failure or when no VideoStation is available.
     */
    public VSMovieImdbInfo getMovieImdbInfo(VSMediaEntry vsMediaEntry, QtsHttpCancelController httpCancelController){
        DebugLog.log("VideoStationAPI getMovieImdbInfo()");
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                return videoStation.getMovieImdbInfo(vsMediaEntry, httpCancelController);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
        return null;
    }

    /**
     * Fetches the filter choices for the given classification id, or returns null on failure.
     */
    public VSFilterInfo getFilterInfo(int lastClassificationId, QtsHttpCancelController cancelController) {
        DebugLog.log("VideoStationAPI getFilterInfo()");
        VSFilterInfo filterInfo = null;
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                filterInfo = videoStation.getFilterInfo(lastClassificationId, cancelController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return filterInfo;
    }
    /**
     * Same flow as getTVshowList. The filter type and keywords are put between the sort values and
     * the paging values in the client call.
     */
    public int getTVshowSearchList(final XMLVideoListData xmlVideoListData, String classification, int sortBy, int sortDir, int listStart, int listCount, String genre, String year, String director, String actor, int filtertype, String filterKeywords, QtsHttpCancelController cancelController) {
        DebugLog.log("VideoStationAPI getTVshowSearchList()");
        mRet = 0;
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                VSTVshowInfo vsTVshowInfo = videoStation.getTVshowSearchListByGridListView(classification, sortBy, sortDir, filtertype, filterKeywords, listStart, listCount, genre, year, director, actor, cancelController);
                ArrayList<TVshowEntry> tvShowList = new ArrayList<TVshowEntry>();
                if(vsTVshowInfo.getList() != null && vsTVshowInfo.getList().size() > 0){
                    for (int i = 0; i < vsTVshowInfo.getList().size(); i++) {
                        TVshowEntry tvshowEntry = new TVshowEntry(vsTVshowInfo.getList().get(i));
                        tvshowEntry.setClassificationId(classification);
                        tvShowList.add(tvshowEntry);
                    }
                }
                // As in getTVshowList, the count is set before the list, and each entry carries
                // the classification argument.
                xmlVideoListData.setTvShowCount(vsTVshowInfo.getTvShowCount());
                xmlVideoListData.setTVshowlist(tvShowList);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }
        }
        return mRet;
    }

    /**
     * Returns null on failure, so a null result does not always mean no progress is saved.
     */
    public VSPlayProgressEntry getPlayProgress(VSMediaEntry videoEntry, QtsHttpCancelController cancelController) {
        DebugLog.log("VideoStationAPI getPlayProgress()");
        VSPlayProgressEntry playProgressEntry = null;
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                playProgressEntry = videoStation.getPlayProgress(videoEntry, cancelController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return playProgressEntry;
    }

    /**
     * True only when the client call returned without throwing. It is false when no VideoStation
     * is available.
     */
    public boolean setPlayProgress(VSMediaEntry videoEntry, VSPlayProgressEntry progressEntry, QtsHttpCancelController cancelController) {
        DebugLog.log("VideoStationAPI setPlayProgress()");
        boolean result = false;
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                videoStation.setPlayProgress(videoEntry, progressEntry, cancelController);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns null on failure or when no VideoStation is available, and passes through whatever
     * list the client returns otherwise.
     */
    public ArrayList<VSBookmarkEntry> getBookmarkList(VSMediaEntry mediaEntry, QtsHttpCancelController cancelController) {
        DebugLog.log("VideoStationAPI getBookmarkList()");
        ArrayList<VSBookmarkEntry> list = null;
        VideoStation videoStation = QmediaConnectionHelper.getSingletonObject().getVideoStation(mCommandResultController);
        if (videoStation != null) {
            try {
                list = videoStation.getBookmarkList(mediaEntry, cancelController);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
            }
        }
        return list;
    }
}
