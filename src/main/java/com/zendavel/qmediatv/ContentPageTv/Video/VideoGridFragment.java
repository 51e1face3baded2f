/*
 * Shows video entries in a grid whose provider is built from mLinkId, and plays an entry when its
 * card is clicked. With mApiIndex 6, the player also gets the provider's whole data list and
 * mTitle; otherwise it gets only the clicked entry. Sorting is offered through title button 2 and
 * saved to the shared video preference. The remaining overrides supply video strings, images,
 * colours and a three-column layout.
 */
package com.zendavel.qmediatv.ContentPageTv.Video;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGridFragment;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.VideoListContentProvider;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.MediaCard;

import java.util.ArrayList;

public class VideoGridFragment extends BaseGridFragment {
    @Override
    protected CardRowListContentProvider initContentProvider() {
        // Unlike the folder and tab variants, this provider is keyed by mLinkId.
        return new VideoListContentProvider(mActivity, mTabinfo, mLinkId, mAdapter);
    }

    @Override
    protected String getNoFileString(Context context)
    {
        return context.getString(R.string.tv_no_file_video);
    }

    @Override
    protected String getStationString(Context context)
    {
        return  context.getString(R.string.video_station);
    }

    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Only MediaCard clicks are handled; any other item is ignored.
        if(item instanceof MediaCard)
        {
            VideoEntry data = (VideoEntry) ((MediaCard) item).getMedia();
            if(mApiIndex == 6)
            {
                VideoCommonResource.playVideo(mActivity, data, mContentProvider.getDataList(), mTitle);
            }else
            {
                VideoCommonResource.playVideo(mActivity, data, null);
            }
        }
    }

    @Override
    protected void onTitleButtonClickedEvent(int position) {
        switch (position)
        {
            case 2:
                ArrayList<Integer> sortItemList = new ArrayList<>();
                // The grid offers the default sort options, not the folder sort list.
                sortItemList.addAll(VideoCommonResource.DEFAULT_SORT_LIST);
                startSortActivity(sortItemList);
                break;

            default:break;
        }
    }

    @Override
    protected void saveSortPreference(int sortOrder, int sortControl)
    {
        VideoCommonResource.updateSortPreference(mActivity, sortOrder, sortControl);
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.bg_content_page_video;
    }

    @Override
    protected int getDefaultColumnNum(){
        return 3;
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
    protected int getResultControllerIndex() {
        return 0;
    }

    @Override
    protected int getTitleButtonColorRes() {
        return R.color.title_button_color_video;
    }
}
