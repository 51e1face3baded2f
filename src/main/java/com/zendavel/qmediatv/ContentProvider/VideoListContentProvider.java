/*
 * Supplies the items for one video browse row or tab: it fetches pages from the video station API
 * and turns each result into a card for the row adapter. The constructors read the saved sort
 * settings and capture what each list kind needs (a collection id, or a folder path and system
 * collection type). updateSession must run before loading, because LoadDataImp returns false while
 * the session is empty. LoadDataImp picks a request from the tab's type id and sub type, moves the
 * page counter, sets the total count on the first page and appends the results; createCard then
 * maps each video, collection or TV show entry to a card. getImdbInfo and getTVshowSeasonVideoList
 * run one-off requests on an AsyncTask and wait for the result.
 */
package com.zendavel.qmediatv.ContentProvider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.preference.PreferenceManager;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSAdvancedSearchEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMovieImdbInfo;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.TVshowEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoCollectionEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.Video.XMLVideoListData;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class VideoListContentProvider extends CardRowListContentProvider {

    /**
     * Null until updateSession runs. isSessionEmpty checks it before any load, and createCard sets
     * image UIDs only when it is non-null.
     */
    private QCL_Session mVideoSession = null;
    private VideoStationAPI mVideoStationAPI = null;
    /**
     * Read only by the type 6 request in LoadDataImp; set by the collection constructor.
     */
    private String mCollectionId = "";
    /**
     * Folder path and system collection type are read only by the type 7 request; both are set by
     * the folder constructor.
     */
    private String mFolderPath = "";
    private int mFolderSystemCollectionType = 0;
    /**
     * Set by LoadDataImp for type ids 50 and up and read by createCard for every card, so it
     * reflects the last load of that kind. It stays false for lower type ids.
     */
    private boolean mIsShowPoster = false;
    /**
     * The four filter strings are passed only to the requests for type ids 50 and up. They stay
     * empty until setFilterIds replaces them.
     */
    private String mFilterGenreIds  = "";
    private String mFilterYearIds  = "";
    private String mFilterDirectorIds  = "";
    private String mFilterCastIds = "";

    /**
     * Copied from the tab's type id, or -1 with no tab. It is used only to choose the saved sort
     * preference keys.
     */
    private int listType =-1;
    private TabInfo tabInfo = new TabInfo(-1, "");
    private String subType = "";

    /**
     * Passes a null fragment adapter and index -1 to the full constructor.
     */
    public VideoListContentProvider(Context context, TabInfo currTabData, ArrayObjectAdapter listRowAdapter) {
        this(context, currTabData, null, listRowAdapter, -1);
    }

    public VideoListContentProvider(Context context, TabInfo currTabData,  BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter, ArrayObjectAdapter listRowAdapter, int index) {
        super(context, currTabData, mainFragmentAdapter, listRowAdapter, index);
        // With a null tab, listType becomes -1 and subType becomes "", so the shared preference
        // keys below are used.
        listType = currTabData != null ? currTabData.getTypeId(): -1;
        subType = currTabData != null ? currTabData.getSubType(): "";
        // This may be null, so LoadDataImp, getImdbInfo and getTVshowSeasonVideoList check it
        // before use.
        mVideoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mContext).getVideoStationAPI();
        SharedPreferences mVideoSettingPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Per-list keys are used only when listType is at most 52 and subType is "2". For example,
        // listType 52 with sub type "2" reads "VideoSortOrderPref-api52"; any other sub type reads
        // the shared "-api50" keys. The defaults 0 and 100 map to sort order 0 and sort type 1 in
        // getSortOrder and getSortType.
        if (listType > 52 || !subType.equals("2")) {
            mSortOrderId = mVideoSettingPref.getInt("VideoSortOrderPref-api50", 0);
            mSortTypeId  = mVideoSettingPref.getInt("VideoSortTypePref-api50", 100);
        } else {
            mSortOrderId = mVideoSettingPref.getInt("VideoSortOrderPref-api" + listType, 0);
            mSortTypeId  = mVideoSettingPref.getInt("VideoSortTypePref-api" + listType, 100);
        }
    }

    /**
     * Runs the three-argument constructor first, so the sort preferences are already loaded before
     * the collection id is stored.
     */
    public VideoListContentProvider(Context context, TabInfo currTabData, String collectionId, ArrayObjectAdapter listRowAdapter) {
        this(context, currTabData, listRowAdapter);
        mCollectionId = collectionId;
    }

    /**
     * Also chains through the three-argument constructor; the folder path and collection type are
     * stored afterwards.
     */
    public VideoListContentProvider(Context context, TabInfo currTabData, String folderPath, int systemCollectionType, ArrayObjectAdapter listRowAdapter) {
        this(context, currTabData, listRowAdapter);
        mFolderPath = folderPath;
        mFolderSystemCollectionType = systemCollectionType;
    }

    @Override
    protected boolean LoadDataImp(int loadType, TabInfo currTabData, ArrayList loadItems) {
        // The session is checked first, so the later mVideoSession dereferences in the type 1 to 7
        // cases cannot see null.
        if (isSessionEmpty()) return false;
        if (mVideoStationAPI == null || currTabData == null) return  false;
        int typeId = currTabData.getTypeId();
        String tempSubType = currTabData.getSubType();
        // loadType 0 restarts at page 1 and loadType 1 advances one page. Any other value keeps
        // mCurrentPage and fetches the same page again.
        switch (loadType) {
            case 0:
                mCurrentPage = 1;
                break;
            case 1:
                mCurrentPage += 1;
                break;
        }
        // Menu id 99 is stored back as 100. getSortType maps either one to server sort type 1.
        if (mSortTypeId == 99) mSortTypeId = 100;

        XMLVideoListData xmlVideoListData = new XMLVideoListData();

        // Filled only for types 4 and 5 on page 1, from a separate getCollectionCount call,
        // because the count for those lists does not come from xmlVideoListData.
        int total_item = 0;
        // Stays -1 when no request runs (a type id below 50 that matches no case) or when the call
        // throws, so the method then returns false.
        int statusCode = -1;
        // The TV show list is used for type id 52 or sub type "2", even when the type id is below
        // 50. Only the branch for type ids 50 and up reads this flag.
        boolean isTvShow = (typeId == 52 || tempSubType.equals("2"));
        try {
            // For type ids 50 and up, the server index is typeId minus 50. For example, 52 sends
            // "2".
            if (typeId >= 50) {
                if (typeId == 51 || typeId == 52 || tempSubType.equals("1") || tempSubType.equals("2")) {
                    mIsShowPoster = true;
                } else {
                    mIsShowPoster = false;
                }
                // Both calls share the page, page size, sort and four filter arguments. Only the
                // classification call takes an extra empty string and a null season.
                if (isTvShow) {
                    DebugLog.log("1025 getTVshowList apiIndex: " + typeId);
                    statusCode =  mVideoStationAPI.getTVshowList(xmlVideoListData, Integer.toString(typeId - 50), getSortType(), getSortOrder(), mCurrentPage, getItemPrePage(), mFilterGenreIds, mFilterYearIds, mFilterDirectorIds, mFilterCastIds, mCancelController);
                } else {
                    DebugLog.log("1025 getClassificationVideoList apiIndex: " + typeId);
                    statusCode = mVideoStationAPI.getClassificationVideoList(xmlVideoListData, "", Integer.toString(typeId - 50), getSortType(), getSortOrder(), mCurrentPage, getItemPrePage(), mFilterGenreIds, mFilterYearIds, mFilterDirectorIds, mFilterCastIds,  null, mCancelController);
                }
            } else {
                switch (typeId) {
                    // Types 1 and 2 overwrite the sort fields before the request. 113 maps to
                    // server sort type 14, 112 maps to 2, and order id 1 maps to 1. The
                    // overwritten values stay in the fields for later loads and for the helper
                    // tasks.
                    case 1:
                        mSortTypeId = 113;
                        mSortOrderId = 1;
                        statusCode = mVideoStationAPI.getSystemCollectionVideoList(xmlVideoListData, 0, getSortType(), getSortOrder(), mCurrentPage, getItemPrePage(), mVideoSession.getServer().isTVRemoteServer(), mCancelController);
                        break;
                    case 2:
                        mSortTypeId = 112;
                        mSortOrderId = 1;
                        statusCode = mVideoStationAPI.getSystemCollectionVideoList(xmlVideoListData, 0, getSortType(), getSortOrder(), mCurrentPage, getItemPrePage(), mVideoSession.getServer().isTVRemoteServer(), mCancelController);
                        break;
                    case 3:
                        statusCode = mVideoStationAPI.getSystemCollectionVideoList(xmlVideoListData, 0, getSortType(), getSortOrder(), mCurrentPage, getItemPrePage(), mVideoSession.getServer().isTVRemoteServer(), mCancelController);
                        break;
                    // Types 4 and 5 differ only in the 0 or 1 passed to getCollections and
                    // getCollectionCount. The count is fetched only after page 1 succeeds.
                    case 4:
                        statusCode = mVideoStationAPI.getCollections(xmlVideoListData, 0, getSortType(), getSortOrder(), mCurrentPage, getItemPrePage(), mVideoSession.getServer().isTVRemoteServer(), mCancelController);
                        if (statusCode == 0 && mCurrentPage == 1) {
                            total_item = mVideoStationAPI.getCollectionCount(0, "", mCancelController);
                        }
                        break;
                    case 5:
                        statusCode = mVideoStationAPI.getCollections(xmlVideoListData, 1, getSortType(), getSortOrder(), mCurrentPage, getItemPrePage(), mVideoSession.getServer().isTVRemoteServer(), mCancelController);
                        if (statusCode == 0 && mCurrentPage == 1) {
                            total_item = mVideoStationAPI.getCollectionCount(1, "", mCancelController);
                        }
                        break;
                    // Uses mCollectionId, which is "" unless the collection constructor was used.
                    case 6:
                        statusCode = mVideoStationAPI.getCollectionFileList(xmlVideoListData, mCollectionId, getSortType(), getSortOrder(), mCurrentPage, getItemPrePage(), mVideoSession.getServer().isTVRemoteServer(), mCancelController);
                        break;
                    case 7:
                        statusCode = mVideoStationAPI.getSystemCollectionFolderFileList(xmlVideoListData, mFolderSystemCollectionType, mFolderPath, getSortType(), getSortOrder(), mCurrentPage, getItemPrePage(), mVideoSession.getServer().isTVRemoteServer(), mCancelController);
                        break;
                    case 8:
                        // Only the title is set on the search entry. It is taken from mExtraData
                        // when that is a String, otherwise it is "".
                        VSAdvancedSearchEntry advancedSearchContent = new VSAdvancedSearchEntry();
                        String searchTitle = (mExtraData instanceof String) ? (String)mExtraData : "";
                        advancedSearchContent.setTitle(searchTitle);
                        statusCode = mVideoStationAPI.getAdvancedSearchVideoList(xmlVideoListData, advancedSearchContent, getSortType(), getSortOrder(), mCurrentPage, getItemPrePage(), mCancelController);
                        break;
                }
            }
        } catch (Exception e) {
            // The exception is only printed. If getCollectionCount throws after a successful list
            // call, statusCode is already 0 and total_item stays 0.
            e.printStackTrace();
        }
        if (statusCode == 0) {
            ArrayList videoFileList = null;
            // Type ids 50 and up return from this block. TV shows read the TV show list and count;
            // everything else reads the plain video list and count.
            if (typeId >= 50) {
                if (isTvShow) {
                    videoFileList = xmlVideoListData.getTVshowlist();
                    // The total is set only on page 1, so later pages keep the count reported with
                    // the first page.
                    if (mCurrentPage == 1) {
                        setTotalItemCount(xmlVideoListData.getTvShowCount());
                    }
                } else {
                    videoFileList = xmlVideoListData.getAllVideoFileList();
                    if (mCurrentPage == 1) {
                        setTotalItemCount(xmlVideoListData.getVideoCount());
                    }
                }
                // An empty or null page still counts as success: it returns true and adds nothing.
                if (videoFileList == null || videoFileList.size() == 0) return true;
                loadItems.addAll(videoFileList);
                return true;
            }
            switch (typeId) {
                case 4:
                case 5:
                    videoFileList = xmlVideoListData.getAllCollectionList();
                    if (mCurrentPage == 1) {
                        setTotalItemCount(total_item);
                    }
                    break;
                // Folder views hold both folders and videos, so the total adds both counts. For
                // example, 12 videos and 3 folders give 15.
                case 7:
                    videoFileList = xmlVideoListData.getAllFolderFileList();
                    if (mCurrentPage == 1) {
                        setTotalItemCount(xmlVideoListData.getVideoCount() + xmlVideoListData.getFolderCount());
                    }
                    break;
                // Covers types 1, 2, 3, 6 and 8, which all read the plain video list and video
                // count.
                default:
                    videoFileList = xmlVideoListData.getAllVideoFileList();
                    if (mCurrentPage == 1) {
                        setTotalItemCount(xmlVideoListData.getVideoCount());
                    }
                    break;
            }
            if (videoFileList == null || videoFileList.size() == 0) return true;
            loadItems.addAll(videoFileList);
            return true;
        } else {
            // Any non-zero status, including -1 when nothing ran, reports failure and leaves
            // loadItems unchanged.
            return false;
        }
    }

    @Override
    protected Card createCard(Object item, int index) {
        MediaCard card;
        if (this.mIsShowPoster) {
            card = new MediaCard<VideoEntry>(Card.Type.VIDEO_POSTER);
        } else if (item instanceof VideoCollectionEntry) {
            card = new MediaCard<VideoCollectionEntry>(Card.Type.VIDEO_COLLECTION);
        } else {
            card = new MediaCard<VideoEntry>(Card.Type.VIDEO);
        }

        String videoCategoryTitle = "";

        if (item instanceof VideoEntry) {
            card.setId(index);
            card.setMedia(item);
            VideoEntry tempVideoEntry = (VideoEntry) item;
            videoCategoryTitle = tempVideoEntry.getPictureTitle();

            card.setTitle(videoCategoryTitle);
            // Media type 1 gets the folder drawable and no duration description or remote image.
            if (tempVideoEntry.getMediaType() == 1) {
                card.setLocalImageResourceId(R.drawable.ic_video_folder);
            } else {
                card.setDescription(VideoCommonResource.convertDuration(tempVideoEntry.getDuration()));

                String imageUrl = "";
                // A non-empty poster path takes priority; otherwise the URL is built from the
                // video entry itself.
                if (tempVideoEntry.getPosterPath() != null && !tempVideoEntry.getPosterPath().isEmpty()) {
                    imageUrl = ImageDisplayHelper.getVS_ImagePosterUrl(mVideoSession, tempVideoEntry.getPosterPath(), false);
                } else {
                    imageUrl = ImageDisplayHelper.getVS_ImageUrl(mVideoSession, tempVideoEntry, false);
                }
                // An empty URL falls back to the default video drawable. The image UID is set only
                // when a session exists.
                if ((!imageUrl.equals(""))) {
                    card.setImageUrl(imageUrl);
                    if (mVideoSession != null) {
                        card.setImageUid(ImageDisplayHelper.getVS_ImageUID(mVideoSession, tempVideoEntry, false));
                    }
                } else {
                    card.setLocalImageResourceId(R.drawable.video_default_video);
                }
            }
        } else {
            if (item instanceof VideoCollectionEntry) {
                card.setId(index);
                card.setMedia(item);
                VideoCollectionEntry tempVideoCollectionEntry = (VideoCollectionEntry) item;

                card.setTitle(tempVideoCollectionEntry.getCollectionTitle());
                // The description is the video count followed by the localized word for videos,
                // for example "8 " plus that string.
                card.setDescription(tempVideoCollectionEntry.getVideoCount() + " " + mContext.getString(R.string.str_videos));
                String imageUrl = ImageDisplayHelper.getVS_ImageUrl(mVideoSession, tempVideoCollectionEntry.getCollectionCover(), false);
                // A collection with zero videos uses the default collection drawable even when a
                // cover URL was built.
                if ((!imageUrl.equals("")) && (tempVideoCollectionEntry.getVideoCount() != 0)) {
                    card.setImageUrl(imageUrl);
                    if (mVideoSession != null) {
                        card.setImageUid(ImageDisplayHelper.getVS_ImageUID(mVideoSession, tempVideoCollectionEntry.getCollectionCover(), tempVideoCollectionEntry.getCollectionTitle(), tempVideoCollectionEntry.getDateModified(), true));
                    }
                } else {
                    card.setLocalImageResourceId(R.drawable.video_default_collection);
                }
            } else if (item instanceof TVshowEntry) {
                card.setId(index);
                card.setMedia(item);
                TVshowEntry tempTVshowEntry = (TVshowEntry) item;
                card.setTitle(tempTVshowEntry.getTvName());
                String imageUrl = "";
                // TV shows pass true when building a URL from a poster path. Without a poster
                // path, the image comes from the show's first video media id.
                if (tempTVshowEntry.getPosterPath() != null && !tempTVshowEntry.getPosterPath().isEmpty()) {
                    imageUrl = ImageDisplayHelper.getVS_ImagePosterUrl(mVideoSession, tempTVshowEntry.getPosterPath(), true);
                } else {
                    imageUrl = ImageDisplayHelper.getVS_ImageUrl(mVideoSession, tempTVshowEntry.getFirstVideoMediaId(), false);
                }
                if ((!imageUrl.equals(""))) {
                    card.setImageUrl(imageUrl);
                    if (mVideoSession != null) {
                        // Unlike videos, the TV show UID is derived from the entry together with
                        // the URL just chosen.
                        card.setImageUid(ImageDisplayHelper.getVS_ImageUID(mVideoSession, tempTVshowEntry, imageUrl, false));
                    }
                } else {
                    card.setLocalImageResourceId(R.drawable.video_default_poster);
                }
            }
        }
        return card;
    }

    @Override
    public boolean isSessionEmpty() {
        // Empty means no session, a null sid or an empty sid.
        return  mVideoSession == null || mVideoSession.getSid() == null || mVideoSession.getSid().isEmpty();
    }

    @Override
    protected Card.Type getLinkCardType() {
        return Card.Type.VIDEO_LINK;
    }

    /**
     * A null argument keeps that filter's current value, while "" clears it. The new values apply
     * from the next LoadDataImp call, and only to type ids 50 and up.
     */
    public void setFilterIds(String genreIds, String yearIds, String directorIds, String castIds){
        if(genreIds != null) {
            mFilterGenreIds = genreIds;
        }
        if(yearIds != null) {
            mFilterYearIds = yearIds;
        }
        if(directorIds != null) {
            mFilterDirectorIds = directorIds;
        }
        if(castIds != null) {
            mFilterCastIds = castIds;
        }
    }

    @Override
    public void updateSession() {
        // Re-reads the video session from the shared connection helper. Loads run against
        // whichever session this last stored.
        mVideoSession = QmediaConnectionHelper.getSingletonObject().getVideoSession(mCommandResultController);
    }

    @Override
    public boolean hasMediaSourcePath(){
        // True only when the session has a non-empty sid and a non-empty video shares value.
        if( mVideoSession != null && ! TextUtils.isEmpty( mVideoSession.getSid()) ){
            return ! TextUtils.isEmpty( mVideoSession.getVideoShares() );
        }
        return false;
    }

    /**
     * execute(...).get() makes the calling thread wait until the background request finishes. It
     * returns null when the API is missing or when the wait throws.
     */
    public VSMovieImdbInfo getImdbInfo(VideoEntry videoEntry) {
        VSMovieImdbInfo imdbInfo = null;
        if (mVideoStationAPI == null) {
            return imdbInfo;
        }
        GetImdbInfoAsyncTask getImdbInfoAsyncTask = new GetImdbInfoAsyncTask();
        try {
            imdbInfo = getImdbInfoAsyncTask.execute(videoEntry).get();
        } catch (Exception e) {
            e.printStackTrace();
            return  null;
        }
        return imdbInfo;
    }

    /**
     * Works like getImdbInfo: the caller waits for the task, and the method returns null when the
     * API is missing or the wait fails. The entry and season are set before execute so that
     * doInBackground can read them.
     */
    public ArrayList<VideoEntry> getTVshowSeasonVideoList(TVshowEntry tvShowEntry, String season) {
        ArrayList<VideoEntry> videoList = null;
        if (mVideoStationAPI == null) {
            return videoList;
        }
        GetTVshowSeasonVideoListAsyncTask getTVshowSeasonVideoListAsyncTask = new GetTVshowSeasonVideoListAsyncTask();
        getTVshowSeasonVideoListAsyncTask.setEntry(tvShowEntry);
        getTVshowSeasonVideoListAsyncTask.setSeason(season);
        try {
            videoList = getTVshowSeasonVideoListAsyncTask.execute().get();
        } catch (Exception e) {
            e.printStackTrace();
            return  null;
        }
        return videoList;
    }


    /**
     * Holds the TV show and season given through the setters. Both must be set before execute,
     * because doInBackground dereferences mTVshowEntry.
     */
    private class GetTVshowSeasonVideoListAsyncTask extends AsyncTask<Long, Void, ArrayList<VideoEntry>> {
        private TVshowEntry mTVshowEntry;
        private String mSeason;

        public void setEntry(TVshowEntry entry) {
            this.mTVshowEntry = entry;
        }

        public void setSeason(String season) {
            this.mSeason = season;
        }

        @Override
        protected void onPreExecute() { super.onPreExecute(); }

        @Override
        protected ArrayList<VideoEntry> doInBackground(Long... ids) {
            XMLVideoListData xmlVideoListData = new XMLVideoListData();
            // First request only fetches the total count, the second one fetches all videos of the season
            int result = mVideoStationAPI.getClassificationVideoList(xmlVideoListData, mTVshowEntry.getTvId(), mTVshowEntry.getClassificationId(),
                    getSortType(), getSortOrder(), 1, 1, "", "", "", "", mSeason, mCancelController);
            if (result == 0) {
                // Page 1 with a page size equal to the count from the first call fetches the whole
                // season at once. For example, a count of 24 requests one page of 24.
                mVideoStationAPI.getClassificationVideoList(xmlVideoListData, mTVshowEntry.getTvId(), mTVshowEntry.getClassificationId(),
                        getSortType(), getSortOrder(), 1, xmlVideoListData.getVideoCount(), "", "", "", "", mSeason, mCancelController);
            }
            return xmlVideoListData.getAllVideoFileList();
        }
    }

    /**
     * Fetches info for the first VideoEntry passed to execute.
     */
    private class  GetImdbInfoAsyncTask extends AsyncTask<VideoEntry, Void, VSMovieImdbInfo> {
        @Override
        protected void onPreExecute() { super.onPreExecute(); }
        @Override
        protected VSMovieImdbInfo doInBackground(VideoEntry... videoEntrys) {
            // Uses its own cancel controller, so cancelling mCancelController does not stop this
            // request.
            return mVideoStationAPI.getMovieImdbInfo(videoEntrys[0], new QtsHttpCancelController());
        }
    }

    // Maps the selected sort menu id to the server's sort type
    private int getSortType() {
        // Any id not listed, including the default 100 and 99, maps to 1. For example, menu id 118
        // maps to server sort type 5.
        int sortType = 1;
        switch (mSortTypeId) {
            case 104:
                sortType = 11;
                break;
            case 110:
                sortType = 6;
                break;
            case 112:
                sortType = 2;
                break;
            case 113:
                sortType = 14;
                break;
            case 114:
                sortType = 3;
                break;
            case 117:
                sortType = 8;
                break;
            case 118:
                sortType = 5;
                break;
            case 119:
                sortType = 16;
                break;
            case 120:
                sortType = 12;
                break;
            case 121:
                sortType = 15;
                break;
            case 122:
                sortType = 18;
                break;
        }

        return sortType;
    }

    /**
     * Only order id 1 yields 1. Every other id, including the default 0, yields 0.
     */
    private int getSortOrder() {
        int sortOrder = 0;
        switch (mSortOrderId) {
            case 1:
                sortOrder = 1;
                break;
        }
        return sortOrder;
    }
}
