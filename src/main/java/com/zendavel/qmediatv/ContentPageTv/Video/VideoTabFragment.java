/*
 * Abstract base for video tab pages that fills in the video-specific parts of BaseTabsFragment. It
 * supplies a VideoListContentProvider built from the tab info and adapter alone, the video station
 * name, the background, tab and button colours, and a five-column layout.
 */
package com.zendavel.qmediatv.ContentPageTv.Video;

import android.content.Context;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseTabsFragment;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.VideoListContentProvider;
import com.zendavel.qmediatv.R;

public abstract class VideoTabFragment extends BaseTabsFragment {

    @Override
    protected CardRowListContentProvider initContentProvider() {
        return  new VideoListContentProvider(mActivity, mTabinfo, mAdapter);
    }

    @Override
    protected String getStationString(Context context)
    {
        return  context.getString(R.string.video_station);
    }

    /**
     * Empty, so no title button has an action on these tabs unless a subclass overrides this.
     */
    @Override
    protected void onTitleButtonClickedEvent(int position) {

    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.bg_content_page_video;
    }

    @Override
    protected int getDefaultColumnNum(){
        return 5;
    }

    @Override
    protected int getNotLoginImageRes() {
        return R.drawable.install_video;
    }

    @Override
    protected int getResultControllerIndex() {
        return 0;
    }

    @Override
    protected int getTabBgDrawableRes() {
        return R.drawable.header_tab_bg_effect_video;
    }

    @Override
    protected int getTabTitleColorRes() {
        return R.color.header_tab_title_color_effect_video;
    }

    @Override
    protected int getTitleButtonColorRes() {
        return R.color.title_button_color_video;
    }
}
