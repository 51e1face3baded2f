/*
 * Shows a grid of videos that match the genre, year, director and cast ids the launching activity
 * put into its intent. It is built on the base grid fragment's hooks. initContentProvider reads
 * those four extras into a VideoListContentProvider that fills the shared adapter. The title
 * buttons and search orb are hidden. Clicking a video or TV show card opens
 * VideoDetailViewActivity after its data is passed through that activity's static setters.
 */
package com.zendavel.qmediatv.ContentPageTv.Video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;

import com.zendavel.qmediatv.AppShareData.Video.TVshowEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGridFragment;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.VideoListContentProvider;
import com.zendavel.qmediatv.DetailPageTv.Video.VideoDetailViewActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.common.library.util.QCL_HelperUtil;

public class FilterResultFragment extends BaseGridFragment
{
    /**
     * Names of the intent extras that carry each filter's ids; initContentProvider reads extras
     * with these same string values.
     */
    public static final String KEY_CAST_IDS = "CAST_IDS";
    public static final String KEY_DIRECTOR_IDS = "DIRECTOR_IDS";
    public static final String KEY_GENRE_IDS = "GENRE_IDS";
    public static final String KEY_YEAR_IDS = "YEAR_IDS";

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        ((ImageView) onCreateView.findViewById(R.id.title_image)).setImageResource(R.drawable.setting_background_fliter);
        return onCreateView;
    }

    protected int getBackgroundResource() {
        return R.drawable.bg_content_page_video;
    }

    protected int getDefaultColumnNum() {
        return 5;
    }

    protected String getNoFileString(Context context) {
        return context.getString(R.string.there_is_no_matched_result);
    }

    protected int getNoFileImageRes() {
        return R.drawable.ic_search_no_file;
    }

    protected int getNoSetFilePathImageRes() {
        return R.drawable.ic_search_no_file;
    }

    protected int getNotLoginImageRes() {
        return R.drawable.install_video;
    }

    protected int getResultControllerIndex() {
        return 0;
    }

    protected String getStationString(Context context) {
        return context.getString(R.string.video_station);
    }

    protected int getTitleButtonColorRes() {
        return R.color.title_button_color_video;
    }

    protected CardRowListContentProvider initContentProvider() {
        // Built from the fragment's activity, tab info, link id and adapter, so these fields must
        // already be set when the base class asks for a provider.
        VideoListContentProvider videoListContentProvider = new VideoListContentProvider(this.mActivity, this.mTabinfo, this.mLinkId, this.mAdapter);
        Intent intent = this.mActivity.getIntent();
        // With no launching intent the provider gets no filter ids at all; any single missing
        // extra comes back from getStringExtra as null.
        if (intent != null) {
            // The argument order is genre, year, director, cast, which differs from the order of
            // the KEY_ constants above.
            videoListContentProvider.setFilterIds(intent.getStringExtra("GENRE_IDS"), intent.getStringExtra("YEAR_IDS"), intent.getStringExtra("DIRECTOR_IDS"), intent.getStringExtra("CAST_IDS"));
        }
        return videoListContentProvider;
    }

    protected void initBrowseTitleButton(Context context, LinearLayout linearLayout, SearchOrbView searchOrbView) {
        // 8 is View.GONE, and super is not called, so this screen adds no title buttons and shows
        // no search orb.
        linearLayout.setVisibility(8);
        searchOrbView.setVisibility(8);
    }

    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof MediaCard) {
            MediaCard mediaCard = (MediaCard) item;
            if (mediaCard.getMedia() instanceof VideoEntry) {
                VideoEntry videoEntry = (VideoEntry) mediaCard.getMedia();
                // The detail page opens only when the API index is 51 or the subtype is "1", and
                // only when the provider is a VideoListContentProvider, whose data list becomes
                // the detail page's movie list.
                if (!(this.mApiIndex == 51 || this.mSubType.equals("1")) || !(this.mContentProvider instanceof VideoListContentProvider)) {
                    QCL_HelperUtil.toastMessage(this.mActivity, "Play video to be implement", 0);
                } else {
                    Intent intent = new Intent(this.mActivity, VideoDetailViewActivity.class);
                    // Data reaches the detail activity through static setters rather than intent
                    // extras, so they all run before startActivity; the TV show and season values
                    // are set to null so nothing from an earlier selection stays set.
                    VideoDetailViewActivity.setVideoEntry(videoEntry);
                    VideoDetailViewActivity.setTVshowEntry(null);
                    VideoDetailViewActivity.setCurrentMoviesList(this.mContentProvider.getDataList());
                    VideoDetailViewActivity.setTVshowSeasonList(null);
                    VideoDetailViewActivity.isShowPosterMode(true);
                    startActivity(intent);
                }
            } else if (mediaCard.getMedia() instanceof TVshowEntry) {
                // TV show cards open the detail page regardless of API index or provider, with the
                // video entry and movie list cleared.
                TVshowEntry tvShowEntry = (TVshowEntry) mediaCard.getMedia();
                Intent intent = new Intent();
                intent.setClass(this.mActivity, VideoDetailViewActivity.class);
                VideoDetailViewActivity.setTVshowEntry(tvShowEntry);
                VideoDetailViewActivity.setVideoEntry(null);
                VideoDetailViewActivity.setCurrentMoviesList(null);
                VideoDetailViewActivity.setTVshowSeasonList(null);
                VideoDetailViewActivity.isShowPosterMode(true);
                startActivity(intent);
            }
        }
    }

    /**
     * Left empty because initBrowseTitleButton above creates no title buttons to click.
     */
    protected void onTitleButtonClickedEvent(int index) {
    }

    protected void saveSortPreference(int newSortOrder, int newSortType) {
    }
}
