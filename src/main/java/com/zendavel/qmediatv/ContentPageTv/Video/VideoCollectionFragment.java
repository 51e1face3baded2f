/*
 * Shows video collections in a four-column grid with two tabs, ordinary collections (type 4)
 * followed by smart collections (type 5). Clicking a collection card opens ContentGridActivity on
 * API index 6, with the collection's id as link id and its title as the page title. The sort
 * button offers two sort types and saves the choice under keys that include the current API index.
 */
package com.zendavel.qmediatv.ContentPageTv.Video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.preference.PreferenceManager;

import com.zendavel.qmediatv.AppShareData.Video.VideoCollectionEntry;
import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.MediaCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoCollectionFragment extends VideoTabFragment {

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(getActivity().getString(R.string.tv_video_menu_collection));
        getGridPresenter().setNumberOfColumns(4);
    }

    protected Map createTabsMap() {
        LinkedHashMap<String, TabInfo> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put(this.mActivity.getString(R.string.tv_video_menu_collection), new TabInfo(4, ""));
        linkedHashMap.put(this.mActivity.getString(R.string.tv_video_menu_smart_collection), new TabInfo(5, ""));
        return linkedHashMap;
    }

    protected int getNoFileImageRes() {
        return R.drawable.ic_no_file_video;
    }

    protected int getNoSetFilePathImageRes() {
        return R.drawable.ic_no_file_video;
    }

    protected String getNoFileString(Context context) {
        return context.getString(R.string.tv_no_collection_video);
    }

    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof MediaCard) {
            MediaCard mediaCard = (MediaCard) item;
            // Every MediaCard here is expected to hold a VideoCollectionEntry, since the media is
            // cast to that type without a check.
            Intent intent = new Intent();
            intent.setClass(this.mActivity, ContentGridActivity.class);
            intent.putExtra("key_title_res", ((VideoCollectionEntry) mediaCard.getMedia()).getCollectionTitle());
            intent.putExtra("key_station", 0);
            intent.putExtra("key_api_index", 6);
            intent.putExtra("key_api_subdata", "");
            intent.putExtra("key_link_id", ((VideoCollectionEntry) mediaCard.getMedia()).getCollecionId());
            startActivity(intent);
        }
    }

    /**
     * Only the sort button (index 2) is handled, and super is not called, so other title button
     * indexes do nothing here.
     */
    protected void onTitleButtonClickedEvent(int index) {
        ArrayList arrayList;
        if (index == 2) {
            arrayList = new ArrayList(Arrays.asList(new Integer[]{100, 114}));
            startSortActivity(arrayList);
        }
    }

    protected void saveSortPreference(int newSortOrder, int newSortType) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.mActivity).edit();
        // The keys carry the API index, so index 4, for example, gives VideoSortOrderPref-api4 and
        // each API index keeps its own sort; apply writes in the background without blocking.
        edit.putInt("VideoSortOrderPref-api" + this.mApiIndex, newSortOrder);
        edit.putInt("VideoSortTypePref-api" + this.mApiIndex, newSortType);
        edit.apply();
    }
}
