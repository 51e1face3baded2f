/*
 * Loads photo station listings for one tab, one page at a time, and turns each entry into a
 * leanback card. LoadDataImp picks a photo station call from the tab's type id, then copies at
 * most one page of results into newDataList and sets the total item count. createCard builds a
 * folder, photo or album card depending on the entry. The page number, sort ids, albumCount and
 * mFolderCount carry over from call to call. updateSession must supply a session with a non-empty
 * sid first, because LoadDataImp returns false while isSessionEmpty is true.
 */
package com.zendavel.qmediatv.ContentProvider;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.preference.PreferenceManager;

import com.zendavel.qdk.qtshttp.photostation.PhotoAlbumData;
import com.zendavel.qdk.qtshttp.photostation.PhotoAlbumEntry;
import com.zendavel.qdk.qtshttp.photostation.PhotoListData;
import com.zendavel.qmediatv.AppShareData.PhotoCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.PhotoStationAPI;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class PhotoListContentProviderByPS extends PhotoListContentProvider {
    /**
     * getDisplayName swaps these raw folder names for localized labels.
     */
    private static final String PRIVATE_COLLECTION_FOLDER_NAME = "home";
    private static final String QSYNC_FOLDER_NAME = "Qsync";
    /**
     * Stays empty until LoadDataImp reads the string resources, so getDisplayName called before
     * any load maps "home" to "".
     */
    private String PRIVATE_COLLECTION_FOLDER_DISPLAY_NAME = "";
    private String QSYNC_FOLDER_DISPLAY_NAME = "";
    /**
     * Folder count from the last folder-view load (type 4), which needLoadMore adds to the total
     * so folder entries count toward the list length.
     */
    private int mFolderCount = 0;
    /**
     * Running number of albums over the pages loaded so far; it becomes the total once a short
     * page arrives.
     */
    private int albumCount = 0;
    private static final int ALBUM_NUMBERS_PER_PAGE = 30;
    /**
     * Serves as the album total while pages are still arriving, so more pages keep loading until a
     * short page sets the real count.
     */
    private static final int ALBUM_NUMBERS_MAX = Integer.MAX_VALUE;

    protected QCL_Session mPhotoStationSession = null;
    protected PhotoStationAPI mPhotoStationAPI = null;
    /**
     * Folder path or album id used by types 4, 6 and 7; stays null when built without a current
     * album.
     */
    protected String albumIdPath = null;

    /**
     * Reads the saved sort order and sort type keyed by mApiIndex; a saved type of 99 means none
     * chosen, and LoadDataImp then picks one.
     */
    public PhotoListContentProviderByPS(Context context, TabInfo tabInfo, BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter, ArrayObjectAdapter mRootAdapter, int rowid) {
        super(context, tabInfo, mainFragmentAdapter, mRootAdapter, rowid);
        mPhotoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mContext).getPhotoStationAPI();
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        mSortOrderId = sharedPreference.getInt("PhotoSortOrderPref-api" + mApiIndex, 0);
        mSortTypeId = sharedPreference.getInt("PhotoSortTypePref-api" + mApiIndex, 99);
    }

    public PhotoListContentProviderByPS(Context context, TabInfo tabInfo, ArrayObjectAdapter mRootAdapter) {
        this(context, tabInfo, null, mRootAdapter, -1);
    }

    /**
     * The given album or folder is stored only after the delegated constructor has run.
     */
    public PhotoListContentProviderByPS(Context context, TabInfo tabInfo, String currentAlbum, ArrayObjectAdapter mRootAdapter) {
        this(context, tabInfo, null, mRootAdapter, -1);
        albumIdPath = currentAlbum;
    }

    /**
     * Returns false with no session, no API or a null result list, and true otherwise, even when
     * the page came back empty.
     */
    @Override
    protected boolean LoadDataImp(int loadId, TabInfo param, ArrayList newDataList) {
        if (isSessionEmpty())
            return false;
        if (mPhotoStationAPI == null)
            return false;

        // The localized folder labels are read again on each load.
        PRIVATE_COLLECTION_FOLDER_DISPLAY_NAME = mContext.getResources().getString(R.string.private_collection);
        QSYNC_FOLDER_DISPLAY_NAME = mContext.getResources().getString(R.string.qsync);

        // loadId 0 restarts at page 1 and 1 moves to the next page; any other id reloads the
        // current page.
        switch (loadId) {
            case 0:
                mCurrentPage = 1;
                break;
            case 1:
                mCurrentPage++;
                break;
            default:
                break;
        }

        int dataType = param.getTypeId();
        // 99 means no sort type chosen yet: pick a default per list type
        if (mSortTypeId == 99) {
            // Example: type 3 gets order 1 with type 114, which gives "time" DESC; every other
            // type gets 0 with 100, which gives "name" ASC.
            if (dataType == 3) {
                mSortOrderId = 1;
                mSortTypeId = 114;
            } else {
                mSortOrderId = 0;
                mSortTypeId = 100;
            }
        }

        PhotoListData photoListData = new PhotoListData();
        PhotoAlbumData photoAlbumData = new PhotoAlbumData();

        try {
            switch (dataType) {
                // Types 1 and 2 always override the saved sort. 112 has no case in getSortType, so
                // type 1 asks for "dbtime" DESC, while type 2 asks for "time" DESC.
                case 1:
                    mSortOrderId = 1;
                    mSortTypeId = 112;
                    mPhotoStationAPI.getAllPhotoListXML(photoListData, getSortType(), getSortOrder(), "", "0", mCurrentPage, mCancelController);
                    break;
                case 2:
                    mSortOrderId = 1;
                    mSortTypeId = 114;
                    mPhotoStationAPI.getAllPhotoListXML(photoListData, getSortType(), getSortOrder(), "", "0", mCurrentPage, mCancelController);
                    break;
                case 3:
                    setItemPrePage(99);
                    String mediaFilterStr = "";
                    // The extra data counts as a media filter only when it is a String; otherwise
                    // the filter stays empty.
                    if (mExtraData instanceof String) {
                        mediaFilterStr = (String) mExtraData;
                    }
                    mPhotoStationAPI.getAllPhotoListXML(photoListData, getSortType(), getSortOrder(), mediaFilterStr, "0", mCurrentPage, mCancelController);
                    break;
                case 4:   //FOLDER FILE
                    setItemPrePage(99);
                    DebugLog.log("mFolderPath : " + albumIdPath);
                    mPhotoStationAPI.getFolderViewListXML(photoListData, albumIdPath, getSortType(), getSortOrder(), "0", mCurrentPage, "", mCancelController);
                    break;
                case 5:
                case 8:    //ALL Shared Albums
                    // Type 8 asks for shared albums only, and type 5 asks for all albums.
                    boolean isSharedFileOnly = dataType == 8;
                    setItemPrePage(99);
                    mPhotoStationAPI.getAlbumListXML(photoAlbumData, getSortOrder(), "0", mCurrentPage, ALBUM_NUMBERS_PER_PAGE, isSharedFileOnly, false, mCancelController);
                    // The total is set high until the album count is known.
                    setTotalItemCount(ALBUM_NUMBERS_MAX);
                    break;
                case 6:
                    setItemPrePage(99);
                    mPhotoStationAPI.getAlbumPhotoVideoListXML(photoListData, mCurrentPage, 0, albumIdPath, "", getSortType(), getSortOrder(), "", "0", mCancelController);
                    break;
                case 7:
                    mPhotoStationAPI.getTimelineItemListXML(photoListData, mCurrentPage, 0, albumIdPath, "", "", "0", mCancelController);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        if (dataType == 5 || dataType == 8) {
            // A new first page restarts the running album count.
            if (mCurrentPage == 1)
                albumCount = 0;
            if (photoAlbumData.getAlbumList() != null) {
                if (photoAlbumData.getAlbumList().size() != 0) {
                    List tempDataList = photoAlbumData.getAlbumList();
                    // A page longer than getItemPrePage is cut down to that many entries.
                    if (tempDataList.size() > getItemPrePage())
                        tempDataList = tempDataList.subList(0, getItemPrePage());
                    newDataList.addAll(tempDataList);
                    albumCount += tempDataList.size();
                }

                DebugLog.log("albumCount = " + albumCount);
                // A page shorter than 30 is taken as the last one, and the running albumCount
                // becomes the total. For example, pages of 30 and 12 give a total of 42.
                // albumCount is reset when loading restarts at page 1.
                if (photoAlbumData.getAlbumList().size() < ALBUM_NUMBERS_PER_PAGE) {
                    setTotalItemCount(albumCount);
                }
                return true;
            } else {
                return false;
            }
        } else {
            if (photoListData.getList() != null) {
                if (photoListData.getList().size() != 0) {
                    List tempDataList = photoListData.getList();
                    if (tempDataList.size() > getItemPrePage())
                        tempDataList = tempDataList.subList(0, getItemPrePage());

                    // The folder view keeps only entries whose type is "photo" or "folder",
                    // ignoring case, so other media types are dropped from the list.
                    if (dataType == 4) {
                        for (int i = 0; i < photoListData.getList().size(); i++) {
                            if (((QCL_MediaEntry) photoListData.getList().get(i)).getMediaType().equalsIgnoreCase("photo")
                                    || ((QCL_MediaEntry) photoListData.getList().get(i)).getMediaType().equalsIgnoreCase("folder")) {
                                newDataList.add(photoListData.getList().get(i));
                            }
                        }
                        // Stored for needLoadMore.
                        mFolderCount = photoListData.getFolderCount();
                    } else {
                        newDataList.addAll(tempDataList);
                    }
                    // The total comes only from the first page's photo count; later pages leave it
                    // as it is.
                    if (mCurrentPage == 1) {
                        setTotalItemCount(photoListData.getPhotoCount());
                    }
                }

                return true;
            } else {
                return false;
            }
        }

    }

    @Override
    protected Card createCard(Object obj, int index) {
        Card mViewModel = new MediaCard(Card.Type.PHOTO);
        if (obj instanceof QCL_MediaEntry) {
            QCL_MediaEntry itemData = (QCL_MediaEntry) obj;
            if (itemData.getMediaType().equals("folder")) { //For group folder
                // Folder cards show the localized name and the built-in folder icon instead of a
                // thumbnail.
                mViewModel = new MediaCard(Card.Type.PHOTO_ONE_LINE);
                ((MediaCard) mViewModel).setId(index);
                ((MediaCard) mViewModel).setMedia(obj);
                ((MediaCard) mViewModel).setTitle(getDisplayName(itemData.getPictureTitle()));
                ((MediaCard) mViewModel).setFooterColor("#FF8000");
                ((MediaCard) mViewModel).setLocalImageResourceId(R.drawable.ic_photo_folder);

            } else {
                // Photo cards have no title; the large thumbnail URL comes from the current
                // session, and an empty URL falls back to the default drawable.
                mViewModel = new MediaCard(Card.Type.PHOTO);
                ((MediaCard) mViewModel).setId(index);
                ((MediaCard) mViewModel).setMedia(obj);

                ((MediaCard) mViewModel).setTitle("");
                ((MediaCard) mViewModel).setFooterColor("#FF8000");
                String mImagePathString = ImageDisplayHelper.getPS_ImageUrl(mPhotoStationSession, itemData, ImageDisplayHelper.ThumbQuality.LARGE);
                if (!mImagePathString.equals("")) {
                    ((MediaCard) mViewModel).setImageUrl(mImagePathString);
                    // The image uid is set only when the session knows its server, since the uid
                    // is built from the server's unique id and the entry.
                    if (mPhotoStationSession != null && mPhotoStationSession.getServer() != null) {
                        ((MediaCard) mViewModel).setImageUid(ImageDisplayHelper.getPS_ImageUID(mPhotoStationSession.getServer().getUniqueID(), itemData, ImageDisplayHelper.ThumbQuality.LARGE));
                    }
                } else {
                    ((MediaCard) mViewModel).setLocalImageResourceId(R.drawable.ic_photo_album_default);
                }
            }
        } else {
            // Any object that is not a QCL_MediaEntry is cast here, so another type would throw
            // ClassCastException.
            PhotoAlbumEntry itemData = (PhotoAlbumEntry) obj;
            mViewModel = new MediaCard(Card.Type.PHOTO_TWO_LINE);
            ((MediaCard) mViewModel).setId(index);
            ((MediaCard) mViewModel).setMedia(obj);
            ((MediaCard) mViewModel).setTitle(itemData.getAlbumTitle());
            ((MediaCard) mViewModel).setDescription(PhotoCommonResource.getAlbumeString(mContext, itemData));
            String mImagePathString;
            // An empty cover skips building the URL.
            if (itemData.getAlbumCover().equals(""))
                mImagePathString = "";
            else
                mImagePathString = ImageDisplayHelper.getPS_ImageUrl(mPhotoStationSession, itemData.getAlbumCover(), "image", ImageDisplayHelper.ThumbQuality.LARGE, "0");
            // Albums without a cover URL, or whose photo count string is "0", get the default
            // album art.
            if (mImagePathString.equals("") || "0".equals(itemData.getPhotoCount())) {
                ((MediaCard) mViewModel).setLocalImageResourceId(R.drawable.photo_default_album);
            } else {
                ((MediaCard) mViewModel).setImageUrl(mImagePathString);

                if (mPhotoStationSession != null && mPhotoStationSession.getServer() != null) {
                    ((MediaCard) mViewModel).setImageUid(ImageDisplayHelper.getPS_ImageUID(mPhotoStationSession.getServer().getUniqueID(), itemData.getAlbumTitle(), itemData.getAlbumCover(), "photo", itemData.getDateModified(), ImageDisplayHelper.ThumbQuality.LARGE, ImageDisplayHelper.ImageQuality.THUMBNAIL));
                }
            }
        }

        return mViewModel;
    }


    @Override
    public boolean isSessionEmpty() {
        // A null session, a null sid or an empty sid all count as no session.
        if (mPhotoStationSession == null || mPhotoStationSession.getSid() == null || mPhotoStationSession.getSid().isEmpty())
            return true;
        return false;
    }

    @Override
    protected boolean needLoadMore(int index, int listAdapterSize, int totalCount) {
        // Example: a total of 120 photos with 5 folders in the list is checked as 125 items.
        return super.needLoadMore(index, listAdapterSize, totalCount + mFolderCount);
    }

    @Override
    public void updateSession() {
        // The session comes from the shared connection helper and is swapped in on each call.
        mPhotoStationSession = QmediaConnectionHelper.getSingletonObject().getPhotoStationSession(mCommandResultController);
    }

    @Override
    public boolean hasMediaSourcePath() {

        // Needs both a non-empty sid and a non-empty photo shares value.
        return (mPhotoStationSession != null && !TextUtils.isEmpty(mPhotoStationSession.getSid()) && !TextUtils.isEmpty(mPhotoStationSession.getPhotoShares()));
    }

    /**
     * Builds text such as "12 " plus the localized photos label; a null item, a null context, an
     * empty count or "0" gives the "0" form.
     */
    private String getAlbumeString(PhotoAlbumEntry item) {
        String albumeString = "0 " + mContext.getString(R.string.str_photos);
        if (item == null || mContext == null) {
            return albumeString;
        }

        String photoCount = item.getPhotoCount();
        if (!photoCount.isEmpty() && !photoCount.equals("0")) {
            albumeString = photoCount + " " + mContext.getString(R.string.str_photos);
        }

        return albumeString;
    }

    /**
     * Get album sort order
     *
     * @return The value ASC or DESC
     */
    private String getSortOrder() {
        // Order id 0 means ascending, and every other value means descending.
        String order = "ASC";
        if (mSortOrderId != 0) {
            order = "DESC";
        }

        return order;
    }

    /**
     * Get album sort type
     *
     * @return The value name,rating,time,type,modify,size,color,dbtime
     */
    private String getSortType() {
        // Ids with no case, such as 99 or 112, fall back to "dbtime".
        String sortType = "dbtime";
        switch (mSortTypeId) {
            case 100:
                sortType = "name";
                break;
            case 110:
                sortType = "rating";
                break;
            case 114:
                sortType = "time";
                break;
            case 115:
                sortType = "type";
                break;
            case 116:
                sortType = "modify";
                break;
            case 117:
                sortType = "size";
                break;
            case 118:
                sortType = "color";
                break;
            default:
                break;
        }

        return sortType;
    }

    private String getDisplayName(String folderName) {
        // Names other than the two raw folders are returned unchanged; a null name would throw
        // NullPointerException in the String switch.
        switch (folderName) {
            case PRIVATE_COLLECTION_FOLDER_NAME:
                folderName = PRIVATE_COLLECTION_FOLDER_DISPLAY_NAME;
                break;
            case QSYNC_FOLDER_NAME:
                folderName = QSYNC_FOLDER_DISPLAY_NAME;
                break;
        }
        return folderName;
    }
}
