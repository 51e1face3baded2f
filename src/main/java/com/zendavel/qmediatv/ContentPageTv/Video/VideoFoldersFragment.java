/*
 * Shows a video folder browser that opens one level at a time, starting from a root level. The
 * root level's provider, made in initContentProvider, gets a finish handler that appends
 * private-collection and Qsync cards. Each folder or collection that is opened pushes a title onto
 * mFolderPathTitleList, builds a fresh adapter and VideoListContentProvider, starts loading, and
 * adds the provider to mProviderList. mSystemCollectionType and mNonSharedRoot record whether the
 * walk began inside a user-home collection, and getPath uses them to turn the title list into a
 * path. Clicking a playable entry hands it to the video player.
 */
package com.zendavel.qmediatv.ContentPageTv.Video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseFoldersFragment;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.VideoListContentProvider;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoFoldersFragment extends BaseFoldersFragment {
    /**
     * 0 means an ordinary shared-folder walk. 1 and 2 are set when the private-collection or Qsync
     * card is opened. The value goes to each new subfolder provider and is read by getPath.
     */
    private int mSystemCollectionType = 0;
    /**
     * Root path prefix for the collection chosen by mSystemCollectionType, built from the session
     * user name, e.g. "homes/user/" or "homes/user/.Qsync/". getPath reads it only while that type
     * is non-zero.
     */
    private String mNonSharedRoot = "";

    @Override
    protected String getNoFileString(Context context) {
        return  context.getString(R.string.tv_no_file_video);
    }

    @Override
    protected String getStationString(Context context) {
        return  context.getString(R.string.video_station);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Gives the fragment its tab info and the folder-menu title each time it attaches to a
        // context.
        setData(new TabInfo(7,""), context.getString(R.string.tv_menu_folder));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected CardRowListContentProvider initContentProvider() {
        String path = "";

        // With no titles pushed, the provider loads the empty path; otherwise it loads whatever
        // path the current title list joins to.
        if (mFolderPathTitleList != null && !mFolderPathTitleList.isEmpty()) {
            path = getPath();
        }
        // This provider always gets collection type 0, and its finish handler is the one that
        // appends the collection cards.
        mContentProvider = new VideoListContentProvider(mActivity, mTabinfo, path, 0, mAdapter);
        mContentProvider.setLoadFinishedHandler(mMainFolderLoadFinishedHandler);
        // Resets the provider stack so it holds only this root provider.
        mProviderList.clear();
        mProviderList.add(mContentProvider);

        return mContentProvider;
    }

    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof MediaCard) {
            VideoEntry data = (VideoEntry) ((MediaCard) item).getMedia();

            // Type 1 entries are opened as subfolders, type 2 entries are played, and any other
            // type is ignored.
            if (data.getMediaType() == 1) {
                // Records the current selection position under the provider being left.
                mContentSelectedPosMap.put(mContentProvider, mSelectedCardPos);
                mApiIndex = 7;

                // Opening a folder from the root level (empty title list) resets the walk to an
                // ordinary shared-folder path.
                if (mFolderPathTitleList.size() == 0) {
                    mSystemCollectionType = 0;
                }

                // The title is pushed before getPath so the new provider's path includes it; e.g.
                // titles ["Public", "Movies"] give "Public/Movies/".
                mFolderPathTitleList.add(data.getPictureTitle());

                // Each level gets a new adapter; the previous adapter stays with the provider it
                // was given to.
                mAdapter = new ArrayObjectAdapter(QmediaShareResource.getCardPresenterSelector(mActivity));

                mContentProvider = new VideoListContentProvider(mActivity, mTabinfo, getPath(), mSystemCollectionType, mAdapter);
                mContentProvider.setLoadingDialogHandler(mLoadingDialogHandler);

                mContentProvider.setLoadFinishedHandler(mSubfolderLoadFinishedHandler);
                // Loading starts at 0, and the subfolder handler receives the finish message.
                mContentProvider.LoadData(0);
                mProviderList.add(mContentProvider);
            } else if(data.getMediaType() == 2){
                VideoCommonResource.playVideo(mActivity, data,null);
            }
            return;
        } else if (item instanceof Card) {
            // A plain Card is matched by id against PRIVATE_COLLECTION_ID and QSYNC_ID. Any other
            // id leaves the collection type and root unchanged but still opens a level with an
            // empty path.
            final Card selCard = (Card) item;

            // The session lookup and every state change below run on a new thread, not the
            // caller's.
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    mContentSelectedPosMap.put(mContentProvider, mSelectedCardPos);
                    QBW_CommandResultController resultController = new QBW_CommandResultController();
                    QCL_Session session = QmediaConnectionHelper.getSingletonObject().getVideoSession(resultController);
                    // Without a video session nothing changes and no level is opened.
                    if (session == null) {
                        return;
                    }
                    if (selCard.getId() == PRIVATE_COLLECTION_ID) {
                        mSystemCollectionType = 1;
                        mNonSharedRoot = "homes/" + session.getUsername() + "/";
                    } else if (selCard.getId() == QSYNC_ID) {
                        mSystemCollectionType = 2;
                        mNonSharedRoot = "homes/" + session.getUsername() + "/.Qsync/";
                    }

                    mAdapter = new ArrayObjectAdapter(QmediaShareResource.getCardPresenterSelector(mActivity));

                    // The path is empty here; the collection type is passed instead.
                    mContentProvider = new VideoListContentProvider(mActivity, mTabinfo, "", mSystemCollectionType, mAdapter);
                    mContentProvider.setLoadingDialogHandler(mLoadingDialogHandler);
                    mContentProvider.setLoadFinishedHandler(mSubfolderLoadFinishedHandler);
                    mContentProvider.LoadData(0);
                    mProviderList.add(mContentProvider);

                    // The collection title becomes the first path entry, which getPath skips in
                    // favour of mNonSharedRoot.
                    mFolderPathTitleList.add(selCard.getTitle());
                }
            }.start();

        }
    }

    @Override
    protected void onTitleButtonClickedEvent(int position) {
        // Only title button 2 does anything: it opens the sort screen with a copy of the folder
        // sort options.
        switch (position) {
            case 2:
                ArrayList<Integer> sortItemList = new ArrayList<>();
                sortItemList.addAll(VideoCommonResource.FOLDER_SORT_LIST);
                startSortActivity(sortItemList);
                break;

            default:
                break;
        }
    }

    @Override
    protected void saveSortPreference(int sortOrder, int sortControl) {
        // Stores the chosen sort in the shared video sort preference.
        VideoCommonResource.updateSortPreference(mActivity, sortOrder, sortControl);
    }

    /**
     * Ids given here are compared against PRIVATE_COLLECTION_ID and QSYNC_ID in
     * onItemClickedEvent.
     */
    @Override
    protected Card createFolderCard(int id, String title) {
        final Card card = new Card(Card.Type.VIDEO);

        card.setId(id);
        card.setTitle(title);
        card.setLocalImageResourceId(R.drawable.ic_video_folder);

        return card;
    }

    /**
     * Joins the pushed titles, each followed by File.separator, so an empty list gives "". With
     * root "homes/user/" and titles ["Private", "Movies"], the result is "homes/user/Movies/".
     */
    private String getPath() {
        String path = "";

        if (mSystemCollectionType != 0) {
            // The first title is the collection itself; its root is mNonSharedRoot
            path = mNonSharedRoot;
            for (int index = 0; index < mFolderPathTitleList.size(); index++) {
                if (index != 0) {
                    path += mFolderPathTitleList.get(index) + File.separator;
                }
            }
            return path;
        }

        for (Iterator i = mFolderPathTitleList.iterator(); i.hasNext(); ) {
            path = path + i.next() + File.separator;
        }

        return path;
    }

    @Override
    protected int getNotLoginImageRes() {
        return R.drawable.install_video;
    }

    @Override
    protected int getNoSetFilePathImageRes() {
        return R.drawable.ic_no_file_video;
    }

    @Override
    protected int getNoFileImageRes() {
        return R.drawable.ic_no_file_video;
    }

    @Override
    protected int getDefaultColumnNum() {
        return 3;
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.bg_content_page_video;
    }

    @Override
    protected int getResultControllerIndex() {
        return 0;
    }

    @Override
    protected int getTabBgDrawableRes() {
        return R.color.header_tab_title_bg_selected_color_video;
    }

    @Override
    protected int getTabTitleColorRes() {
        return R.color.header_tab_title_unselected_color_video;
    }

    @Override
    protected int getTitleButtonColorRes() {
        return R.color.title_button_color_video;
    }

    /**
     * Bound to the thread that creates the fragment, since the Handler is built without a Looper
     * argument. Only message 1 is acted on: it builds the collection cards and appends them.
     */
    protected Handler mMainFolderLoadFinishedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 1){
                List<Card> originalList = new ArrayList<>();

                QBW_CommandResultController resultController = new QBW_CommandResultController();
                QCL_Session session = QmediaConnectionHelper.getSingletonObject().getVideoSession(resultController);

                // Both cards show by default, including when there is no session or no station
                // info. Station info turns each one off unless its flag reads "TRUE" in any letter
                // case.
                boolean enablePrivate = true;
                boolean enableQsync = true;
                if (session != null && session.getExtraInfo("VideoLoginInfo") != null) {
                    VSStationInfo stationInfo = (VSStationInfo) session.getExtraInfo("VideoLoginInfo");
                    enablePrivate = stationInfo.getUserHome().equalsIgnoreCase("TRUE");
                    enableQsync = stationInfo.getQsync().equalsIgnoreCase("TRUE");
                }
                if (enablePrivate) {
                    originalList.add(createFolderCard(PRIVATE_COLLECTION_ID,mActivity.getString(R.string.private_collection)));
                }

                if (enableQsync) {
                    originalList.add(createFolderCard(QSYNC_ID, mActivity.getString(R.string.qsync)));
                }

                // Inserting at mAdapter.size() appends, so the cards follow whatever items the
                // adapter already holds.
                mAdapter.addAll(mAdapter.size(), originalList);
            }
            // The message counts as handled for every what value.
            return true;
        }
    });
}
