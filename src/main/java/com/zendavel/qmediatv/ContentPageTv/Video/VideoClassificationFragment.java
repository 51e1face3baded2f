/*
 * Builds a tabbed video grid with one tab per visible video classification. Each tab holds a
 * TabInfo with a type id and the classification's internal subtype. createTabsMap sets the tab
 * order. beforeLoadContent switches between a five-column poster layout with a filter button for
 * movie and TV show tabs and a three-column layout for the rest. initBrowseTitleButton adds that
 * filter button, whose clicks, like the sort button's, are handled in onTitleButtonClickedEvent.
 * Clicking a card either opens the detail activity, with data handed over through static setters
 * and a JPEG cover in the intent, or plays the video at once.
 */
package com.zendavel.qmediatv.ContentPageTv.Video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;

import com.zendavel.qdk.qtshttp.videostationpro.VSClassificationEntry;
import com.zendavel.qmediatv.AppShareData.Video.TVshowEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.Options.OptionsActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.VideoListContentProvider;
import com.zendavel.qmediatv.DetailPageTv.Video.VideoDetailViewActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Widget.CustomOrbView;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoClassificationFragment extends VideoTabFragment {
    /**
     * Created in initBrowseTitleButton and shown or hidden per tab in beforeLoadContent, which
     * checks it for null because it may run before the buttons exist.
     */
    protected CustomOrbView mFilterOrbView = null;
    /**
     * Grid container looked up in onCreateView; beforeLoadContent sets its top margin for each
     * tab.
     */
    protected ViewGroup mGridDock = null;

    // Encodes the card's main image as JPEG so the detail page can show it as cover.
    private byte[] getByteArray(View view) {
        // Returns null when the view is not an ImageCardView or has no main image; otherwise the
        // bitmap is encoded at JPEG quality 100.
        Drawable mainImage;
        if (view instanceof ImageCardView) {
            mainImage = ((ImageCardView) view).getMainImage();
        } else {
            mainImage = null;
        }
        if (mainImage != null) {
            Bitmap bitmap = ((BitmapDrawable) mainImage).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            return stream.toByteArray();
        }
        return null;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(getActivity().getString(R.string.tv_video_menu_classification));
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        this.mGridDock = (ViewGroup) onCreateView.findViewById(R.id.browse_grid_dock);
        return onCreateView;
    }

    protected Map createTabsMap() {
        Context applicationContext = this.mActivity.getApplicationContext();
        // Used as a flag: set to 1 once a visible entry with id "0" is seen, so that entry is held
        // back and added after the loop.
        int uncategorizedFound = 0;
        ArrayList<VSClassificationEntry> classificationList = VideoCommonResource.getClassificationList(applicationContext, false, null);
        // LinkedHashMap keeps insertion order, so tabs follow the list order; a repeated title
        // replaces the earlier value but keeps the earlier position.
        LinkedHashMap<String, TabInfo> linkedHashMap = new LinkedHashMap<>();
        if (classificationList != null && classificationList.size() > 0) {
            int uncategorizedIndex = 0;
            for (int index = 0; index < classificationList.size(); index++) {
                // Entries whose isHidden value is "1" get no tab, whatever their id.
                boolean equals = "1".equals(classificationList.get(index).getIsHidden());
                // Tab type ids for classifications start at 50
                int typeId = Integer.parseInt(classificationList.get(index).getId()) + 50;
                // True for every entry except a visible one with id "0"; that case goes to the
                // else branch and becomes the uncategorized tab.
                if (!classificationList.get(index).getId().equals("0") || equals) {
                    if (!equals) {
                        if (classificationList.get(index).getId().equals("1")) {
                            // Ids 1 to 5 get localized titles instead of the server name; ids 1
                            // and 2 use the literal type ids 51 and 52, the same values id + 50
                            // would give.
                            linkedHashMap.put(getActivity().getResources().getString(R.string.classification_movies), new TabInfo(51, classificationList.get(index).getInternalSubType()));
                        } else if (classificationList.get(index).getId().equals("2")) {
                            linkedHashMap.put(getActivity().getResources().getString(R.string.classification_tv_shows), new TabInfo(52, classificationList.get(index).getInternalSubType()));
                        } else if (classificationList.get(index).getId().equals("3")) {
                            linkedHashMap.put(getActivity().getResources().getString(R.string.classification_music_videos), new TabInfo(typeId, classificationList.get(index).getInternalSubType()));
                        } else if (classificationList.get(index).getId().equals("4")) {
                            linkedHashMap.put(getActivity().getResources().getString(R.string.classification_home_videos), new TabInfo(typeId, classificationList.get(index).getInternalSubType()));
                        } else if (classificationList.get(index).getId().equals("5")) {
                            linkedHashMap.put(getActivity().getResources().getString(R.string.classification_karaoke), new TabInfo(typeId, classificationList.get(index).getInternalSubType()));
                        } else {
                            linkedHashMap.put(classificationList.get(index).getName(), new TabInfo(typeId, classificationList.get(index).getInternalSubType()));
                        }
                    }
                } else {
                    // If several visible entries have id "0", the last one seen is used.
                    uncategorizedIndex = index;
                    uncategorizedFound = 1;
                } 
            }
            // The uncategorized tab is always placed last
            if (uncategorizedFound != 0) {
                // Its type id is again id + 50, so id "0" gives 50.
                linkedHashMap.put(getActivity().getResources().getString(R.string.classification_uncategorized), new TabInfo(Integer.parseInt(classificationList.get(uncategorizedIndex).getId()) + 50, classificationList.get(uncategorizedIndex).getInternalSubType()));
            }
        }
        return linkedHashMap;
    }

    protected int getNoFileImageRes() {
        return R.drawable.ic_no_file_video;
    }

    protected int getNoSetFilePathImageRes() {
        return R.drawable.ic_no_file_video;
    }

    protected String getNoFileString(Context context) {
        return context.getString(R.string.tv_no_file_video);
    }

    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        DebugLog.log("onItemClickedEvent: " + item.getClass());
        if (item instanceof MediaCard) {
            MediaCard mediaCard = (MediaCard) item;
            if (mediaCard.getMedia() instanceof VideoEntry) {
                VideoEntry videoEntry = (VideoEntry) mediaCard.getMedia();
                // A movie tab is recognized either by its selected title matching the localized
                // movies string or by subtype "1"; only on such a tab, and only with a
                // VideoListContentProvider, does a video open its detail page.
                if (this.mSelTabTitle.equals(this.mActivity.getResources().getString(R.string.classification_movies)) || this.mTabinfo.getSubType().equals("1")) {
                    if (this.mContentProvider instanceof VideoListContentProvider) {
                        // Static setters hand the data to the detail activity, so they all run
                        // before startActivity; the TV show and season values are cleared so an
                        // earlier TV show selection does not stay set.
                        VideoDetailViewActivity.setVideoEntry(videoEntry);
                        VideoDetailViewActivity.setTVshowEntry(null);
                        VideoDetailViewActivity.setCurrentMoviesList(this.mContentProvider.getDataList());
                        VideoDetailViewActivity.setTVshowSeasonList(null);
                        VideoDetailViewActivity.isShowPosterMode(true);
                        Intent intent = new Intent(this.mActivity, VideoDetailViewActivity.class);
                        // Cover bytes come from the clicked card's view; the extra is null when
                        // that view had no image.
                        intent.putExtra("COVER IMAGE", getByteArray(itemViewHolder.view));
                        startActivity(intent);
                        return;
                    }
                }
                // Videos on other tabs, or on a movie tab without a VideoListContentProvider,
                // start playing without the detail page.
                VideoCommonResource.playVideo(this.mActivity, videoEntry, null);
                return;
            }
            if (mediaCard.getMedia() instanceof TVshowEntry) {
                VideoDetailViewActivity.setTVshowEntry((TVshowEntry) mediaCard.getMedia());
                VideoDetailViewActivity.setVideoEntry(null);
                VideoDetailViewActivity.setCurrentMoviesList(null);
                VideoDetailViewActivity.setTVshowSeasonList(null);
                VideoDetailViewActivity.isShowPosterMode(true);
                Intent intent = new Intent();
                intent.setClass(this.mActivity, VideoDetailViewActivity.class);
                intent.putExtra("COVER IMAGE", getByteArray(itemViewHolder.view));
                startActivity(intent);
            }
        }
    }

    /**
     * Movie and TV show tabs, matched by title or by subtype "1" or "2", get five poster columns,
     * the poster top space and a visible filter orb (0 is View.VISIBLE). Other tabs get three
     * columns, a zero top margin and the orb hidden (8 is View.GONE).
     */
    protected void beforeLoadContent(String title) {
        int topMargin = 0;
        boolean equals = title.equals(this.mActivity.getString(R.string.classification_tv_shows));
        if (equals || title.equals(this.mActivity.getString(R.string.classification_movies)) || this.mTabinfo.getSubType().equals("1") || this.mTabinfo.getSubType().equals("2")) {
            topMargin = this.mActivity.getResources().getDimensionPixelSize(R.dimen.video_poster_top_space);
            setAdapter(this.mAdapter);
            this.mColumnNum = 5;
            getGridPresenter().setNumberOfColumns(this.mColumnNum);
            CustomOrbView customOrbView = this.mFilterOrbView;
            if (customOrbView != null) {
                customOrbView.setVisibility(0);
            }
        } else {
            setAdapter(this.mAdapter);
            this.mColumnNum = 3;
            getGridPresenter().setNumberOfColumns(this.mColumnNum);
            CustomOrbView customOrbView2 = this.mFilterOrbView;
            if (customOrbView2 != null) {
                customOrbView2.setVisibility(8);
            }
        }
        // Skipped while mGridDock is still null; otherwise the changed margin is written back
        // through setLayoutParams so layout picks it up.
        ViewGroup viewGroup = this.mGridDock;
        if (viewGroup != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();
            marginLayoutParams.topMargin = topMargin;
            this.mGridDock.setLayoutParams(marginLayoutParams);
        }
    }

    protected void initBrowseTitleButton(Context context, LinearLayout linearLayout, SearchOrbView searchOrbView) {
        // super builds the base buttons first, then the filter orb is appended to the same row in
        // the title button color.
        super.initBrowseTitleButton(context, linearLayout, searchOrbView);
        int color = this.mActivity.getResources().getColor(getTitleButtonColorRes());
        CustomOrbView customOrbView = new CustomOrbView(context, R.drawable.action_icon_filter, color, this);
        this.mFilterOrbView = customOrbView;
        linearLayout.addView(customOrbView);
        // Maps the orb's view id to button index 5, which onTitleButtonClickedEvent handles as the
        // filter button.
        this.mTitleButtonIdMap.put(this.mFilterOrbView.getId(), 5);
    }

    protected void onTitleButtonClickedEvent(int index) {
        // The base handling runs first for every index; here index 2 opens sorting and index 5
        // opens the filter options.
        super.onTitleButtonClickedEvent(index);
        if (index == 2) {
            // Movie tabs, TV show tabs and all other tabs each get their own sort list, copied
            // into a new list rather than passing the shared constant directly.
            ArrayList arrayList = new ArrayList();
            if (this.mSelTabTitle.equals(this.mActivity.getString(R.string.classification_movies)) || this.mTabinfo.getSubType().equals("1")) {
                arrayList.addAll(VideoCommonResource.MOVIE_SORT_LIST);
            } else if (this.mSelTabTitle.equals(this.mActivity.getString(R.string.classification_tv_shows)) || this.mTabinfo.getSubType().equals("2")) {
                arrayList.addAll(VideoCommonResource.TVSHOW_SORT_LIST);
            } else {
                arrayList.addAll(VideoCommonResource.DEFAULT_SORT_LIST);
            }
            startSortActivity(arrayList);
        } else if (index == 5) {
            // Opens the options screen at option index 2 with the current tab's type id and
            // subtype, using a scene transition from this fragment's activity.
            Intent intent = new Intent(this.mActivity.getBaseContext(), OptionsActivity.class);
            intent.putExtra("option_index", 2);
            intent.putExtra("key_api_index", this.mTabinfo.getTypeId());
            intent.putExtra("key_api_subdata", this.mTabinfo.getSubType());
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle());
        }
    }

    protected void saveSortPreference(int newSortOrder, int newSortType) {
        // Passes only the activity and the two chosen values, with no tab or API index.
        VideoCommonResource.updateSortPreference(this.mActivity, newSortOrder, newSortType);
    }
}
