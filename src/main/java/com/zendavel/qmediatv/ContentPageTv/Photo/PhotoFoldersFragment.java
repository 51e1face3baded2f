/*
 * Shows a photo folder browser that opens folders in place. Each folder click saves the selected
 * position, adds the folder title to mFolderPathTitleList, builds a new adapter and provider for
 * the folder's prefix, starts loading, and appends that provider to mProviderList. Photo clicks
 * pass the session, the current provider and the card id to PhotoPlayerActivity. The slideshow
 * title button first opens the options screen, and a result of 2 from it starts the player in
 * auto-play mode. The slideshow button is shown only inside a folder that has items.
 */
package com.zendavel.qmediatv.ContentPageTv.Photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;
import androidx.preference.PreferenceManager;

import com.zendavel.qmediatv.AppShareData.PhotoCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseFoldersFragment;
import com.zendavel.qmediatv.ContentPageTv.Options.OptionsActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.PhotoListContentProvider;
import com.zendavel.qmediatv.ContentProvider.PhotoListContentProviderByQuMagie;
import com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer.PhotoPlayerActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.Widget.CustomOrbView;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;

import java.io.File;
import java.util.ArrayList;

public class PhotoFoldersFragment extends BaseFoldersFragment {
    /**
     * Request code for PhotoPlayerActivity. The options screen uses 1, which lets onActivityResult
     * tell the two returns apart.
     */
    private final int REQUEST_CODE_PHOTO_PLAYER = 100;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Sets the tab to API index 4 with an empty sub type and uses the folder menu string as
        // the page title.
        setData(new TabInfo(4,""), context.getString(R.string.tv_menu_folder));
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    /**
     * This is the root provider's load-finished callback. It reads msg.what, consumes every
     * message and takes no other action.
     */
    protected Handler mfolderLoadFinishedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int result = msg.what;
            return true;
        }
    });

    @Override
    protected CardRowListContentProvider initContentProvider() {
        String pathString = "";
        // With no folder titles recorded the path stays empty. Otherwise getPath rebuilds the path
        // from the recorded titles.
        if (mFolderPathTitleList != null && !mFolderPathTitleList.isEmpty()) {
            pathString = getPath();
        }
        mContentProvider = new PhotoListContentProviderByQuMagie(mActivity, mTabinfo, mAdapter);
        ((PhotoListContentProviderByQuMagie) mContentProvider).setAlbumIdPath(pathString);
        mContentProvider.setLoadFinishedHandler(mfolderLoadFinishedHandler);

        // Clearing mProviderList leaves this provider as the only entry. Folder clicks in
        // onItemClickedEvent append further providers after it.
        mProviderList.clear();
        mProviderList.add(mContentProvider);
        return mContentProvider;
    }

    protected String getNoFileString(Context context) {
        return context.getString(R.string.tv_no_file_photo);
    }

    protected int getNotLoginImageRes() {
        return PhotoCommonResource.getResource(R.drawable.install_qumagie,R.drawable.install_photo);
    }

    protected String getStationString(Context context) {
        return context.getString(PhotoCommonResource.getResource(R.string.qumagie_station, R.string.photo_station));
    }

    protected int getDefaultColumnNum() {
        return 5;
    }

    @Override
    protected int getResultControllerIndex() {
        return 1;
    }

    @Override
    protected int getNoFileImageRes() {
        return R.drawable.ic_no_file_photo;
    }

    @Override
    protected int getNoSetFilePathImageRes() {
        return R.drawable.ic_no_file_photo;
    }

    @Override
    protected int getTabBgDrawableRes() {
        return R.color.header_tab_title_bg_selected_color_photo;
    }

    @Override
    protected int getTabTitleColorRes() {
        return R.color.header_tab_title_unselected_color_photo;
    }

    @Override
    protected int getTitleButtonColorRes() {
        return R.color.title_button_color_photo;
    }

    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if(item instanceof MediaCard)
        {
            MediaCard card = (MediaCard) item;
            QCL_MediaEntry media = (QCL_MediaEntry) card.getMedia();

            // mediaType decides the action: "folder" opens the folder in place, "photo" starts the
            // player, "video" only shows a short toast, and any other type does nothing.
            if (media.getMediaType().equals("folder")) {
                // Saves which card was selected in the parent provider, keyed by that provider,
                // before mContentProvider is replaced.
                mContentSelectedPosMap.put(mContentProvider, mSelectedCardPos);

                mApiIndex = 4;
                String title = card.getTitle();
                mFolderPathTitleList.add(title);

                // The folder's own prefix, not a path joined by getPath, becomes the new
                // provider's album id path.
                String newPathString = media.getPrefix();
                // Each folder level gets its own adapter and provider, so the parent level's
                // adapter and provider stay as they were in mProviderList.
                mAdapter = new ArrayObjectAdapter(QmediaShareResource.getCardPresenterSelector(mActivity));
                mContentProvider = new PhotoListContentProviderByQuMagie(mActivity, mTabinfo, mAdapter);
                ((PhotoListContentProviderByQuMagie) mContentProvider).setAlbumIdPath(newPathString);
                mContentProvider.setLoadingDialogHandler(mLoadingDialogHandler);
                // Loads inside a folder report to mSubfolderLoadFinishedHandler rather than
                // mfolderLoadFinishedHandler. LoadData(0) is called before the provider is
                // appended to mProviderList.
                mContentProvider.setLoadFinishedHandler(mSubfolderLoadFinishedHandler);
                mContentProvider.LoadData(0);
                mProviderList.add(mContentProvider);

            } else if(media.getMediaType().equals("photo")) {
                // PhotoPlayerActivity gets the session, provider and starting card id through its
                // static setPlayContent. onActivityResult clears that state when request 100
                // returns.
                QCL_Session session = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
                Intent intent = new Intent();
                intent.setClass(mActivity, PhotoPlayerActivity.class);
                PhotoPlayerActivity.setPlayContent(session, (PhotoListContentProvider) mContentProvider, card.getId());
                startActivityForResult(intent, REQUEST_CODE_PHOTO_PLAYER);
            } else if(media.getMediaType().equals("video")) {
                QCL_HelperUtil.toastMessage(mActivity, "It is a video", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected Card createFolderCard(int folderObjectId, String folderName) {
        // Folder cards use the one-line photo layout with a local folder icon.
        Card card = new Card(Card.Type.PHOTO_ONE_LINE);
        card.setId(folderObjectId);
        card.setTitle(folderName);
        card.setLocalImageResourceId(R.drawable.ic_photo_folder);
        return card;
    }

    @Override
    protected void initBrowseTitleButton(Context context, LinearLayout buttonLayout, SearchOrbView searchOrbView) {
        super.initBrowseTitleButton(context, buttonLayout, searchOrbView);
        int color = mActivity.getResources().getColor(getTitleButtonColorRes());

        // The slideshow orb is added after the base class's buttons. Mapping its view id to 3
        // sends its clicks to case 3 of onTitleButtonClickedEvent.
        CustomOrbView sildeshowButton = new CustomOrbView(context, R.drawable.action_icon_slideshow, color, this);
        buttonLayout.addView(sildeshowButton);
        mTitleButtonIdMap.put(sildeshowButton.getId(), 3);
    }

    @Override
    protected void onTitleButtonClickedEvent(int titleButtonId) {
        switch(titleButtonId){
            case 2:
                ArrayList<Integer> sortList = new ArrayList<Integer>();
                sortList.addAll(PhotoCommonResource.DEFAULT_SORT_LIST);
                startSortActivity(sortList);
                break;
            case 3:
                startSlideshowActivity();
                break;
        }
    }

    @Override
    protected void saveSortPreference(int orderResId, int sortResId) {
        // Update the preference
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // These are the same per-API-index keys as the other photo pages, so after a folder click
        // sets mApiIndex to 4 they end in -api4.
        editor.putInt("PhotoSortOrderPref-api" + mApiIndex, orderResId);
        editor.putInt("PhotoSortTypePref-api" + mApiIndex, sortResId);
        editor.apply();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 comes from the options screen opened by startSlideshowActivity. A result of 2
        // starts the player in auto_play mode from position 0 of the current provider.
        if (requestCode == 1 && resultCode == 2) {
            QCL_Session session = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
            Intent intent = new Intent(mActivity.getBaseContext(), PhotoPlayerActivity.class);
            intent.putExtra("auto_play", true);
            PhotoPlayerActivity.setPlayContent(session, (PhotoListContentProvider) mContentProvider, 0);
            startActivityForResult(intent, REQUEST_CODE_PHOTO_PLAYER);
        } else if (requestCode == REQUEST_CODE_PHOTO_PLAYER) {
            // Any return from the player, whatever its result code, clears the static play
            // content.
            PhotoPlayerActivity.clearPlayContent();
        }
    }

    @Override
    protected void updateTitleButtonVisibility() {
        super.updateTitleButtonVisibility();

        // getKeyByValue finds the view id that initBrowseTitleButton mapped to 3, which is the
        // slideshow orb.
        int titleButtonId = QmediaShareResource.getKeyByValue(mTitleButtonIdMap, 3);
        // The slideshow button is hidden at the top level, where no folder titles are recorded,
        // and in an empty folder. Focus is updated afterwards because the set of visible buttons
        // may have changed.
        if (mFolderPathTitleList.isEmpty() || mContentProvider.getDataList().isEmpty()) {
            mButtonLayout.findViewById(titleButtonId).setVisibility(View.GONE);
        } else {
            mButtonLayout.findViewById(titleButtonId).setVisibility(View.VISIBLE);
        }
        updateTitleButtonFocus(mRootView);
    }

    public boolean hasImage() {
        boolean result = false;
        // Scans from the last entry backwards and stops at the first photo. A null list, or a list
        // holding only folders and videos, gives false.
        ArrayList<QCL_MediaEntry> dataList = mContentProvider.getDataList();
        if(dataList == null)
            return result;
        for (int i = dataList.size() - 1 ; i > -1 ; i--) {
            if (dataList.get(i).getMediaType().equals("photo")) {
                result = true;
                break;
            }
        }
        return result;
    }

    protected void startSlideshowActivity()
    {
        // If the current list has no photo, the options screen is not opened and a long toast
        // reports that there are no photos.
        if(hasImage())
        {
            Intent intent = new Intent(mActivity.getBaseContext(), OptionsActivity.class);
            intent.putExtra("option_index", 1);
            startActivityForResult(intent, 1, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle());
        } else {
            QCL_HelperUtil.toastMessage(mActivity, mActivity.getString(R.string.tv_no_file_photo), Toast.LENGTH_LONG);
        }
    }

    private String getPath(){
        String result = "";

        // Joins the titles in order, each followed by a separator. The private collection title
        // becomes the user's home folder, and the Qsync title becomes .Qsync inside it. For
        // example, titles [private collection, Trips] with user u1 give homes/u1/Trips/.
        for(String path : mFolderPathTitleList){
            if (path.equals(mActivity.getString(R.string.private_collection))) {
                QCL_Session session = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
                if (session != null) {
                    String username = session.getUsername();
                    result += "homes/" + username + File.separator;
                    // continue skips the generic append at the end, so the title text is not also
                    // added as a segment.
                    continue;
                }
            } else if (path.equals(mActivity.getString(R.string.qsync))) {
                QCL_Session session = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
                if (session != null) {
                    String username = session.getUsername();
                    result += "homes/" + username + File.separator + ".Qsync/";
                    continue;
                }
            }
            // Without a session the title itself is used as the path segment
            result += path + File.separator;
        }

        return result;
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.bg_content_page_photo;
    }
}
