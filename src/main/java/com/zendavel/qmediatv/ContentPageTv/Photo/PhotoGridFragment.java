/*
 * Shows the contents of one linked album as a photo grid, with the provider rooted at mLinkId and
 * fetching 99 items per request. A click on a photo card passes the session, provider and card id
 * to PhotoPlayerActivity. Two extra title buttons either start a slideshow, through the options
 * screen and then the player in auto-play mode, or open the timeline page. Both buttons first
 * check that the loaded list holds at least one photo.
 */
package com.zendavel.qmediatv.ContentPageTv.Photo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;
import androidx.preference.PreferenceManager;

import com.zendavel.qmediatv.AppShareData.PhotoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGridFragment;
import com.zendavel.qmediatv.ContentPageTv.ContentTimelineActivity;
import com.zendavel.qmediatv.ContentPageTv.Options.OptionsActivity;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.PhotoListContentProvider;
import com.zendavel.qmediatv.ContentProvider.PhotoListContentProviderByQuMagie;
import com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer.PhotoPlayerActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.Widget.CustomOrbView;
import com.zendavel.qmediatv.model.Card;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;

import java.util.ArrayList;

public class PhotoGridFragment extends BaseGridFragment {
    /**
     * Request code for returns from PhotoPlayerActivity. Request 1 belongs to the options screen.
     */
    private final int REQUEST_CODE_PHOTO_PLAYER = 100;

    @Override
    protected CardRowListContentProvider initContentProvider() {
        PhotoListContentProviderByQuMagie contentProvider = new PhotoListContentProviderByQuMagie(mActivity, mTabinfo, mAdapter);
        // mLinkId is used as the provider's album id path, so this grid lists that album's
        // contents.
        contentProvider.setAlbumIdPath(mLinkId);
        int pagesize = 99;
        // Each load requests up to 99 items.
        contentProvider.setItemPrePage(pagesize);
        return contentProvider;
    }

    @Override
    protected String getStationString(Context context) {
        return context.getString(PhotoCommonResource.getResource(R.string.qumagie_station, R.string.photo_station));
    }

    @Override
    protected String getNoFileString(Context context) {
        return context.getString(R.string.tv_no_file_photo);
    }

    @Override
    protected int getNotLoginImageRes() {
        return PhotoCommonResource.getResource(R.drawable.install_qumagie,R.drawable.install_photo);
    }


    @Override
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
    protected int getTitleButtonColorRes() {
        return R.color.title_button_color_photo;
    }

    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Card card;
        // Only Card items are handled, and anything else is ignored.
        if(item instanceof Card)
        {
            card = (Card)item;
        }else{
            return;
        }

        // Only PHOTO cards open the player, and other card types do nothing. The card id is passed
        // as the starting item.
        if(card.getType() == Card.Type.PHOTO)
        {
            QCL_Session session = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
            Intent intent = new Intent();
            intent.setClass(mActivity, PhotoPlayerActivity.class);
            PhotoPlayerActivity.setPlayContent(session, (PhotoListContentProvider) mContentProvider, card.getId());
            startActivityForResult(intent, REQUEST_CODE_PHOTO_PLAYER);
        }
    }

    @Override
    public void initBrowseTitleButton(Context context, LinearLayout buttonLayout, SearchOrbView searchOrbView) {
        super.initBrowseTitleButton(context, buttonLayout, searchOrbView);

        int color = mActivity.getResources().getColor(getTitleButtonColorRes());

        // The view ids map to title-button ids 3 for slideshow and 4 for timeline, which are the
        // cases handled in onTitleButtonClickedEvent next to case 2, the sort screen.
        CustomOrbView sildeshowButton = new CustomOrbView(context, R.drawable.action_icon_slideshow, color, this);
        buttonLayout.addView(sildeshowButton);
        mTitleButtonIdMap.put(sildeshowButton.getId(), 3);

        CustomOrbView timelineButton = new CustomOrbView(context, R.drawable.action_icon_timeline, color, this);
        buttonLayout.addView(timelineButton);
        mTitleButtonIdMap.put(timelineButton.getId(), 4);
    }

    @Override
    protected void onTitleButtonClickedEvent(int titleButtonId) {
        switch(titleButtonId){
            case 2: {
                ArrayList<Integer> sortList = new ArrayList<Integer>();
                // This page offers the full default sort list, unlike the album page.
                sortList.addAll(PhotoCommonResource.DEFAULT_SORT_LIST);
                startSortActivity(sortList);
            }
                break;
            case 3: {
                startSlideshowActivity();
            }
                break;
            case 4: {
                startTimelineActivity();
            }
                break;
        }
    }

    @Override
    protected void saveSortPreference(int orderResId, int sortResId) {
        // Update the preference
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("PhotoSortOrderPref-api" + mApiIndex, orderResId);
        editor.putInt("PhotoSortTypePref-api" + mApiIndex, sortResId);
        editor.apply();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 with result 2 from the options screen starts the player in auto_play mode from
        // position 0 of the current provider.
        if (requestCode == 1 && resultCode == 2) {
            QCL_Session session = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
            Intent intent = new Intent(mActivity.getBaseContext(), PhotoPlayerActivity.class);
            intent.putExtra("auto_play", true);
            PhotoPlayerActivity.setPlayContent(session, (PhotoListContentProvider) mContentProvider, 0);
            startActivityForResult(intent, REQUEST_CODE_PHOTO_PLAYER);
        } else if (requestCode == REQUEST_CODE_PHOTO_PLAYER) {
            // Any return from the player clears the static play content that setPlayContent
            // stored.
            PhotoPlayerActivity.clearPlayContent();
        }
    }

    protected void startSlideshowActivity()
    {
        // If the loaded list has no photo, the options screen is not opened and a long toast is
        // shown instead.
        if(hasImage()) {
            Intent intent = new Intent(mActivity.getBaseContext(), OptionsActivity.class);
            intent.putExtra("option_index", 1);
            startActivityForResult(intent, 1, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle());
        } else {
            QCL_HelperUtil.toastMessage(mActivity, mActivity.getString(R.string.tv_no_file_photo), Toast.LENGTH_LONG);
        }
    }

    protected void startTimelineActivity() {
        if (hasImage()) {
            // The link id is copied from the hosting activity's intent, not from mLinkId, and only
            // when that intent carries key_link_id.
            Intent currentIntent = mActivity.getIntent();
            Intent intent = new Intent(getActivity().getBaseContext(), ContentTimelineActivity.class);
            if (currentIntent != null && currentIntent.hasExtra("key_link_id")) {
                String linkId = currentIntent.getStringExtra("key_link_id");
                intent.putExtra("key_link_id", linkId);
            }
            // If mTabinfo is null or its type id is -1, key_api_index is left out of the timeline
            // intent.
            if(mTabinfo != null && mTabinfo.getTypeId() != -1)
            {
                intent.putExtra("key_api_index", mTabinfo.getTypeId());
            }
            // The timeline page is started without a request code, so its return never reaches
            // onActivityResult here.
            getActivity().startActivity(intent);
        } else {
            QCL_HelperUtil.toastMessage(mActivity, mActivity.getString(R.string.tv_no_file_photo), Toast.LENGTH_LONG);
        }

    }

    public boolean hasImage() {
        boolean result = false;
        ArrayList<QCL_MediaEntry> dataList = mContentProvider.getDataList();
        if(dataList == null)
            return result;
        // Walks the list from the end and stops at the first photo. For example, [folder, photo,
        // video] returns true after two checks, while null or a list without photos returns false.
        for (int i = dataList.size() - 1 ; i > -1 ; i--) {
            if (dataList.get(i).getMediaType().equals("photo")) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.bg_content_page_photo;
    }
}
