/*
 * Loads photo, album and folder listings for a browse tab from a QuMagie photo station and turns
 * each item into a display card. updateSession fetches the session; it must run before
 * LoadDataImp, or isSessionEmpty stays true and every load returns false. LoadDataImp then picks
 * one station query from the tab's typeId. On the first page it also fetches a total count, and
 * later pages are fetched only while that count is above zero. Each returned entry is appended to
 * the caller's tmpData list, and createCard later builds a photo, folder or album card from it.
 * Sort order and sort type come from per-API preferences and are turned into query strings by
 * getSortOrder and getSortType.
 */
package com.zendavel.qmediatv.ContentProvider

import android.content.Context
import android.text.TextUtils

import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.preference.PreferenceManager

import com.zendavel.qmediatv.AppShareData.PhotoCommonResource
import com.zendavel.qmediatv.AppShareData.QmediaShareResource
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper
import com.zendavel.qmediatv.R
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper
import com.zendavel.qmediatv.StationWrapper.qumagie.QuMagieStationAPI
import com.zendavel.qmediatv.model.Card
import com.zendavel.qmediatv.model.MediaCard
import com.zendavel.qmediatv.model.qumagie.FolderFileList
import com.zendavel.qmediatv.model.qumagie.MediaCount
import com.zendavel.qmediatv.model.qumagie.MyAlbumCount
import com.zendavel.qmediatv.model.qumagie.MyAlbumItem
import com.zendavel.qmediatv.model.qumagie.MyAlbumList
import com.zendavel.qmediatv.model.qumagie.PhotoList
import com.lanmetro.common.library.datastruct.QCL_MediaEntry
import com.lanmetro.common.library.datastruct.QCL_Session
import com.lanmetro.debugtools.DebugLog

import java.util.ArrayList

/**
 * apiIndex selects which stored sort preferences apply, and it changes the defaults and the paging
 * count for the folder and search views.
 */
open class PhotoListContentProviderByQuMagie (context: Context, tabInfo: TabInfo, mainFragmentAdapter: BrowseSupportFragment.MainFragmentAdapter<*>? = null, rowAdapter : ArrayObjectAdapter, apiIndex : Int = -1) : PhotoListContentProvider(context, tabInfo, mainFragmentAdapter, rowAdapter, apiIndex)
{
    /**
     * Convenience constructor for callers that have no MainFragmentAdapter; apiIndex keeps its
     * default of -1.
     */
    constructor(context: Context, tabInfo: TabInfo, rowAdapter : ArrayObjectAdapter):this(context, tabInfo, null, rowAdapter)

    /**
     * Stays null until updateSession runs; a null session or an empty sid makes isSessionEmpty
     * true.
     */
    private var mQuMagieSession : QCL_Session? = null
    /**
     * Looked up once from the shared singleton at construction, so a null value makes every
     * LoadDataImp call return false.
     */
    protected var mQuMagieStationAPI:QuMagieStationAPI? = QmediaShareResource.getSingletonObject().getQMediaAPI(mContext).quMagieStationAPI
    /**
     * Album or folder path used by tab types 4, 7 and 12. Types 7 and 12 dereference it with !!,
     * so a null path throws there; the catch logs it and the load returns false.
     */
    protected var mAlbumIdPath : String? = null
    /**
     * Number of subfolders reported by the folder count query on page 1. It is added to the photo
     * count for paging because folder listings contain folders as well as photos.
     */
    private var mFolderCount : Int = 0

    init
    {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Keys are per API, so apiIndex 4 reads "PhotoSortOrderPref-api4"; a missing value gives
        // 0, which getSortOrder maps to "asc".
        mSortOrderId = prefs.getInt("PhotoSortOrderPref" + "-" + "api" + mApiIndex, 0)
        // 99 is a sentinel for "never chosen"; LoadDataImp swaps it for a per-API default before
        // the first query.
        mSortTypeId = prefs.getInt("PhotoSortTypePref" + "-" + "api" + mApiIndex, 99)
    }

    /**
     * The card id is the position, and the card keeps the original item as its media so it can be
     * used later.
     */
    protected override fun createCard(item: Any?, position: Int): Card {
        var mediaCard : MediaCard<Any>
        var imageUrl = ""
        when(item)
        {
            is QCL_MediaEntry ->
            {
                // Entries that are not photos, such as folders from the type 4 listing, take the
                // else branch and get a titled folder card.
                if(item.mediaType == "photo")
                {
                    mediaCard = MediaCard<Any>(Card.Type.PHOTO)
                    mediaCard.setId(position)
                    mediaCard.setMedia(item)
                    mediaCard.setTitle("")
                    mediaCard.setFooterColor("#FF8000")
                    // The "1" argument is passed unchanged to both the URL and the uid helper for
                    // media entries.
                    val url = ImageDisplayHelper.getQuMagieImageUrl(mQuMagieSession, item, "1")
                    // An empty URL means there is no thumbnail to load, so the bundled default
                    // icon is shown instead.
                    if(url.isEmpty())
                    {
                        mediaCard.setLocalImageResourceId(R.drawable.ic_photo_album_default)
                    }
                    else
                    {
                        mediaCard.setImageUrl(url)
                        // The image uid needs the server's uniqueID, so it is set only when the
                        // session holds a server.
                        if(mQuMagieSession?.server != null)
                        {
                            val uidParam = ImageDisplayHelper.getQuMagieImageUid(mQuMagieSession?.server?.uniqueID, item, "1")
                            mediaCard.setImageUid(uidParam)
                        }
                    }
                }
                else
                {
                    // Non-photo entries show their pictureTitle under a fixed folder icon and
                    // never request a thumbnail.
                    mediaCard = MediaCard<Any>(Card.Type.PHOTO_ONE_LINE)
                    mediaCard.setId(position)
                    mediaCard.setMedia(item)
                    mediaCard.setTitle(item.pictureTitle)
                    mediaCard.setFooterColor("#FF8000")
                    mediaCard.setLocalImageResourceId(R.drawable.ic_photo_folder)
                }

            }
            is MyAlbumItem ->
            {
                mediaCard = MediaCard<Any>(Card.Type.PHOTO_TWO_LINE)
                mediaCard.setId(position)
                mediaCard.setMedia(item)
                mediaCard.setTitle(item.cAlbumTitle)
                mediaCard.setDescription(PhotoCommonResource.getAlbumString(mContext, item))

                // A cover URL is built only when the album names a cover; otherwise imageUrl stays
                // "".
                if(item.iAlbumCover.isNotEmpty())
                {
                    imageUrl = ImageDisplayHelper.getQuMagieImageUrl(mQuMagieSession, item, "1")
                }

                // An album with photoCount "0" gets the default artwork even when it has a cover
                // URL.
                if(imageUrl.isEmpty()||item.photoCount == "0")
                {
                    mediaCard.setLocalImageResourceId(R.drawable.photo_default_album)
                }
                else
                {
                    mediaCard.setImageUrl(imageUrl)
                    if(mQuMagieSession?.server != null)
                    {
                        // Album uids pass an extra "1" argument that the media entry branch does
                        // not pass.
                        val uidParam = ImageDisplayHelper.getQuMagieImageUid(mQuMagieSession?.server?.uniqueID, item, "1", "1")
                        mediaCard.setImageUid(uidParam)
                    }
                }
            }
            else ->
            {
                // Unknown item types get a bare PHOTO card with no id, media, title or image set.
                mediaCard = MediaCard<Any>(Card.Type.PHOTO)
            }
        }
        return mediaCard
    }

    /**
     * Both a missing session and a session without a sid count as empty.
     */
    override fun isSessionEmpty(): Boolean {
        return (mQuMagieSession == null || TextUtils.isEmpty(mQuMagieSession!!.sid))
    }

    /**
     * Also requires photoShares, so a session can have a sid and still report no source path.
     */
    override fun hasMediaSourcePath():Boolean
    {
        return (mQuMagieSession != null && !TextUtils.isEmpty(mQuMagieSession!!.sid)
                && !TextUtils.isEmpty(mQuMagieSession!!.photoShares))
    }

    /**
     * Example: with 50 photos and 10 folders already counted, apiIndex 4 checks against 60 items
     * instead of 50.
     */
    protected override fun needLoadMore(firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int): Boolean
    {
        if(mApiIndex == 4)
        {//folder
            return super.needLoadMore(firstVisibleItem, visibleItemCount, totalItemCount + mFolderCount)
        }
        return super.needLoadMore(firstVisibleItem, visibleItemCount, totalItemCount)
    }

    /**
     * Returns true when the station answered with status "0", even if the list was empty. It
     * returns false when there is no session, no API, no list, a non-zero status, or an exception.
     */
    protected override fun LoadDataImp(loadType: Int, tabInfo: TabInfo, tmpData: ArrayList<Any>?): Boolean {

        if (isSessionEmpty())
        {
            return false
        }

        if(mQuMagieStationAPI == null)
        {
            return false
        }

        // loadType 0 starts over at page 1 and 1 moves to the next page; any other value reloads
        // the current page.
        when (loadType) {
            0 -> {
                mCurrentPage = 1
            }
            1 -> {
                mCurrentPage++
            }
        }

        var photoList: PhotoList? = null
        var myAlbumList : MyAlbumList? = null
        var folderFileList: FolderFileList? = null
        var sortType = tabInfo.typeId

        // Resolves the sentinel once: apiIndex 3 or 8 gets descending by "time" (114), and all
        // others get ascending by "name" (100).
        if(mSortTypeId == 99)
        {//default value
            if(mApiIndex == 3 || mApiIndex == 8)
            {
                mSortOrderId = 1
                mSortTypeId = 114
            }
            else
            {
                mSortOrderId = 0
                mSortTypeId = 100
            }
        }

        // Count strings go through Integer.parseInt, so a non-numeric count throws
        // NumberFormatException. That and any other exception end up in the catch, leaving every
        // list null.
        try {
            when (sortType)
            {
                // Recently imported photos always sort descending with type 112. getSortType would
                // map 112 to "dbtime", but this query does not pass a sort type.
                1 -> {
                    mSortOrderId = 1
                    mSortTypeId = 112
                    // The total is queried only on page 1; later pages reuse the stored
                    // totalItemCount.
                    if (mCurrentPage == 1) {
                        var mediaCount : MediaCount? = mQuMagieStationAPI?.getRecentlyImportedPhotosCount()

                        if (mediaCount != null && mediaCount.status == "0") {
                            totalItemCount = Integer.parseInt(mediaCount.photoCount)
                        }
                    }
                    // A zero or unknown total skips the list request, so the method returns false.
                    if (totalItemCount > 0) {
                        photoList = mQuMagieStationAPI?.getRecentlyImportedPhotos(mCurrentPage, itemPrePage)
                    }
                }
                2 -> {
                    mSortOrderId = 1
                    mSortTypeId = 114
                    if (mCurrentPage == 1) {
                        var mediaCount : MediaCount? = mQuMagieStationAPI?.getRecentlyShootPhotosCount()
                        if (mediaCount != null && mediaCount.status == "0") {
                            totalItemCount = Integer.parseInt(mediaCount.photoCount)
                        }
                    }

                    if (totalItemCount > 0) {
                        photoList = mQuMagieStationAPI?.getRecentlyShootPhotos(mCurrentPage, itemPrePage)
                    }
                }
                // Shared photos use the user's chosen sort for both the count and the list.
                3 -> {
                    if (mCurrentPage == 1) {
                        var mediaCount : MediaCount? = mQuMagieStationAPI?.getSharePhotosCount(getSortType())
                        if (mediaCount != null && mediaCount.status == "0") {
                            totalItemCount = Integer.parseInt(mediaCount.photoCount)
                        }
                    }

                    if (totalItemCount > 0) {
                        photoList = mQuMagieStationAPI?.getSharePhotos(getSortType(), getSortOrder(), mCurrentPage, itemPrePage)
                    }
                }
                4 -> {
                    // Folder and search views fetch 99 items per page. This overwrites itemPrePage
                    // for any later loads through this provider too.
                    itemPrePage = 99
                    if (mCurrentPage == 1) {
                        var mediaCount : FolderFileList?
                        mediaCount = mQuMagieStationAPI?.getFolderFilesCount(mAlbumIdPath, getSortType(), getSortOrder())
                        if (mediaCount != null && mediaCount.status == "0") {
                            totalItemCount = Integer.parseInt(mediaCount.photoCount)
                            // folderCount is stored as an Int directly, while photoCount is parsed
                            // from a string.
                            mFolderCount = mediaCount.folderCount
                        }
                    }
                    // A folder that holds only subfolders still gets listed, because the two
                    // counts are summed.
                    if ((totalItemCount + mFolderCount) > 0)
                    {
                        folderFileList = mQuMagieStationAPI?.getFolderFilesList(mAlbumIdPath, getSortType(), getSortOrder(), mCurrentPage, itemPrePage)
                    }
                }
                // Type 6 reads smart albums and type 5 reads regular albums. The count uses the
                // "…Tree" name and the list uses the plain name.
                5, 6 -> {
                    val albumType = if (sortType == 6) "smartAlbumTree" else "albumTree"
                    if (mCurrentPage == 1) {
                        var mediaCount : MyAlbumCount?
                        mediaCount = mQuMagieStationAPI?.getAlbumCount(albumType)
                        if (mediaCount != null && mediaCount.status == "0")
                        {
                            totalItemCount = Integer.parseInt(mediaCount.dataCount)
                        }
                    }
                    if (totalItemCount > 0)
                    {
                        val albumListType = if (sortType == 6) "smartAlbums" else "albums"
                        // albums are always fetched 30 per page
                        myAlbumList = mQuMagieStationAPI?.getAlbumList(albumListType, "name", getSortOrder(), mCurrentPage, 30)
                    }
                }
                7 -> {
                    if (mCurrentPage == 1) {
                        // The count for album photos is filtered by sort type only, while the list
                        // also passes the sort order.
                        var mediaCount : MediaCount? = mQuMagieStationAPI?.getAlbumPhotosCount(mAlbumIdPath!!, getSortType())
                        if (mediaCount != null && mediaCount.status == "0") {
                            totalItemCount = Integer.parseInt(mediaCount.photoCount)
                        }
                    }

                    if (totalItemCount > 0) {
                        photoList = mQuMagieStationAPI?.getAlbumPhotos(mAlbumIdPath!!, getSortType(), getSortOrder(), mCurrentPage, itemPrePage)
                    }
                }
                8 -> {
                    itemPrePage = 99
                    // The search keyword comes from mExtraData; if that is not a String, an empty
                    // keyword is sent.
                    val keyword = if(this.mExtraData is String) mExtraData as String else ""
                    if (mCurrentPage == 1) {
                        var mediaCount : MediaCount? = mQuMagieStationAPI?.getSearchPhotosCount(keyword)
                        if (mediaCount != null && mediaCount.status == "0") {
                            totalItemCount = Integer.parseInt(mediaCount.photoCount)
                        }
                    }

                    if (totalItemCount > 0) {
                        photoList = mQuMagieStationAPI?.getSearchPhotos(keyword, getSortType(), getSortOrder(), mCurrentPage, itemPrePage)
                    }
                }
                // Timeline types 9 to 12 never query a count, so they fetch only when
                // totalItemCount is already above zero from earlier state.
                9 -> { //RECENTLY_IMPORTED_PHOTOS_TIMELINE
                    if (totalItemCount > 0) {
                        photoList = mQuMagieStationAPI?.getRecentlyImportTimeLineList(mCurrentPage)
                    }
                }
                10 -> { //RECENTLY_SHOOT_PHOTOS_TIMELINE
                    if (totalItemCount > 0) {
                        photoList = mQuMagieStationAPI?.getRecentlyShootTimelineList(mCurrentPage)
                    }
                }
                11 -> { //SHARE_PHOTOS_TIMELINE
                    if (totalItemCount > 0) {
                        photoList = mQuMagieStationAPI?.getSharePhotosTimelineList(mCurrentPage)
                    }
                }
                12 -> { //ALBUM_PHOTOS_TIMELINE
                    if (totalItemCount > 0) {
                        photoList = mQuMagieStationAPI?.getAlbumPhotosTimelineList(mAlbumIdPath!!, mCurrentPage)
                    }
                }
            }
        } catch (e: Exception) {
            // The exception is only logged; control falls through to the checks below with
            // whatever lists were set before the failure.
            DebugLog.log(e)
        }

        // Only one of the three lists is assigned in a call, so the order of these checks only
        // decides which result type is read.
        if (photoList != null && photoList.status == "0")
        {
            if(photoList.dataList.isNotEmpty())
            {
                for (item in photoList.dataList)
                {
                    tmpData?.add(item.fileItem)
                }
            }
            return true
        }
        else if(myAlbumList != null && myAlbumList.status == "0")
        {
            if(myAlbumList.datList.isNotEmpty())
            {
                for (item in myAlbumList.datList)
                {
                    tmpData?.add(item.myAlbumItem)
                }
            }
            return true
        }
        else if(folderFileList != null && folderFileList.status == "0")
        {
            if(folderFileList.dataList.isNotEmpty())
            {
                for (item in folderFileList.dataList)
                {
                    // Folder listings can hold other media types; only folders and photos are
                    // kept, so createCard never receives the rest from this path.
                    if(item.fileItem.mediaType == "folder" || item.fileItem.mediaType == "photo")
                    {
                        tmpData?.add(item.fileItem)
                    }

                }
            }
            return true
        }
        // Reached when no list came back or its status was not "0", for example when the total was
        // zero.
        return false
    }

    /**
     * Any non-zero mSortOrderId means "desc"; for example, 1 gives "desc" and 0 gives "asc".
     */
    private fun getSortOrder(): String {
        var sort = "asc"
        if (mSortOrderId != 0)
        {
            sort = "desc"
        }
        return sort
    }

    /**
     * Maps stored sort ids to station sort keys. Ids not listed here, such as 112, fall back to
     * "dbtime".
     */
    private fun getSortType() : String
    {
        return when (mSortTypeId) {
            110->{//stationRate
                "rating"
            }
            100->{//stationSortByName
                "name"
            }
            114->{//stationSortByDate
                "time"
            }
            115->{//stationSortByType
                "type"
            }
            116->{//stationSortByModify
                "modify"
            }
            117->{//stationSortBySize
                "size"
            }
            118-> { // color
                "color"
            }
            else -> {
                "dbtime"
            }
        }

    }

    /**
     * The session comes from the shared connection helper and replaces any earlier one, so call
     * this before loading again after a reconnect.
     */
    override fun updateSession() {
        mQuMagieSession = QmediaConnectionHelper.getSingletonObject().getQuMagieSession(mCommandResultController)
    }

    /**
     * Call this before loading types 4, 7 or 12, so the path is in place when the first-page count
     * query runs.
     */
    fun setAlbumIdPath(path : String?)
    {
        mAlbumIdPath = path
    }

}
