/*
 * The Playlists page, with two tabs: regular playlists (TabInfo 10) and smart playlists (TabInfo
 * 18). Clicking a "playlist" or "smartlist" entry opens ContentGridActivity with station 2, the
 * entry's name as title and its link id. The api index sent is 28 or 29, chosen from the current
 * provider's api index. Other entries are ignored. Sorting offers the single code 100.
 */
package com.zendavel.qmediatv.ContentPageTv.Music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayListFragment extends MusicTabsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getActivity().getString(R.string.tv_music_playlist);
        setTitle(title);
    }

    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // An item that is not a MediaCard throws on this cast, before the null check below.
        MediaCard folderCard = (MediaCard) item;

        if (folderCard != null && (((QCL_AudioEntry) folderCard.getMedia()).getFileType().equals("playlist")
                || ((QCL_AudioEntry) folderCard.getMedia()).getFileType().equals("smartlist"))){

            // An empty name is shown as str_unknown.
            String title = ((QCL_AudioEntry) folderCard.getMedia()).getName().isEmpty() ? mActivity.getString(R.string.str_unknown) : ((QCL_AudioEntry) folderCard.getMedia()).getName();

            Intent intent = new Intent();
            intent.setClass(mActivity, ContentGridActivity.class);
            intent.putExtra("key_title_res", title);
            intent.putExtra("key_station", 2);
            // The tab that is showing decides the grid api: 10 maps to 28 and 18 maps to 29. Any
            // other index sends the Intent without key_api_index.
            if(mContentProvider.getApiIndex() == 10){
                intent.putExtra("key_api_index", 28);
                intent.putExtra("key_api_subdata", "");
            }else if(mContentProvider.getApiIndex() == 18){
                intent.putExtra("key_api_index", 29);
                intent.putExtra("key_api_subdata", "");
            }
            intent.putExtra("key_link_id", ((QCL_AudioEntry) folderCard.getMedia()).getLinkID());

            startActivity(intent);
        }
    }

    @Override
    protected Map createTabsMap() {
        Map<String, TabInfo> map = new LinkedHashMap<>();
        // Insertion order is kept, so the regular playlist tab comes before the smart playlist
        // tab.
        map.put(mActivity.getString(R.string.tv_music_playlist), new TabInfo(10,""));
        map.put(mActivity.getString(R.string.music_smart_playlist), new TabInfo(18,""));
        return map;
    }

    @Override
    protected String getNoFileString(Context context) {
        return context.getString(R.string.tv_no_playlist_music);
    }


    @Override
    protected int getNoSetFilePathImageRes() {
        return R.drawable.ic_no_file_music;
    }
    @Override
    protected int getNoFileImageRes() {
        return R.drawable.ic_no_file_music;
    }

    @Override
    protected void onTitleButtonClickedEvent(int position) {
        switch (position) {
            case 2:
                ArrayList<Integer> sortAvailableList = new ArrayList<>();
                // The only sort option offered on both tabs is code 100, the same single code
                // MyMusicFragment offers for artists.
                sortAvailableList.add(100);
                startSortActivity(sortAvailableList);
                break;
        }
    }

}
