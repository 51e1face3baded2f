/*
 * The My Music tab page, with Songs, Artist, Album and Genre tabs built from TabInfo 4, 1, 2 and
 * 3. A click on a song plays the copied list of the current tab starting at the card id and opens
 * MusicPlayerActivity. A click on an artist, album or genre entry opens ContentGridActivity with
 * station 2, api index 25, 26 or 27 and that entry's link id. The sort button offers a list chosen
 * by the current provider's api index.
 */
package com.zendavel.qmediatv.ContentPageTv.Music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyMusicFragment extends MusicTabsFragment {

    /**
     * The codes offered for sorting when the current provider's api index is 2; the two lists
     * below are used for index 1 and index 3.
     */
    public final List<Integer> ALBUM_SORT_LIST = Arrays.asList(102, 103);
    public final List<Integer> ARTIST_SORT_LIST = Arrays.asList(100);
    public final List<Integer> GENRE_SORT_LIST = Arrays.asList(105);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = mActivity.getString(R.string.tv_music_menu_my_music);
        setTitle(title);
    }

    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // The cast runs before any check, so an item that is not a MediaCard throws here.
        MediaCard folderCard = (MediaCard) item;

        // Any entry whose file type is not "music" goes to the category branch.
        if (folderCard == null || (!((QCL_AudioEntry) folderCard.getMedia()).getFileType().equals("music"))) {
            // An entry with an empty name is titled with str_unknown.
            String title = ((QCL_AudioEntry) folderCard.getMedia()).getName().isEmpty() ? mActivity.getString(R.string.str_unknown) : ((QCL_AudioEntry) folderCard.getMedia()).getName();

            Intent intent = new Intent();
            intent.setClass(mActivity, ContentGridActivity.class);
            intent.putExtra("key_title_res", title);
            intent.putExtra("key_station", 2);
            intent.putExtra("key_link_id", ((QCL_AudioEntry) folderCard.getMedia()).getLinkID());

            // Only "artist", "album" and "genre" start an activity. For any other non-music type
            // the Intent is built but never sent.
            if (((QCL_AudioEntry) folderCard.getMedia()).getFileType().equals("artist")) {
                intent.putExtra("key_api_index", 25);
                intent.putExtra("key_api_subdata", "");
                startActivity(intent);
            } else if (((QCL_AudioEntry) folderCard.getMedia()).getFileType().equals("album")) {
                intent.putExtra("key_api_index", 26);
                intent.putExtra("key_api_subdata", "");
                startActivity(intent);
            } else if (((QCL_AudioEntry) folderCard.getMedia()).getFileType().equals("genre")) {
                intent.putExtra("key_api_index", 27);
                intent.putExtra("key_api_subdata", "");
                startActivity(intent);
            }
        } else {
            AudioPlayerManager audioPlayerManager = AudioPlayerManager.getInstance();
            // The card id is used as the start index into the copied list.
            int position = folderCard.getId();
            ArrayList<QCL_AudioEntry> rangeAudioList = MusicCommonResource.copyAudioList(mContentProvider.getDataList());

            audioPlayerManager.playbackFileList(mActivity, rangeAudioList, position, null, true);
            Intent intent = new Intent();
            intent.setClass(mActivity, MusicPlayerActivity.class);

            mActivity.startActivity(intent);
        }
    }

    @Override
    protected Map createTabsMap() {
        // LinkedHashMap keeps insertion order, so the tabs are iterated as Songs, Artist, Album,
        // Genre.
        Map<String, TabInfo> map = new LinkedHashMap<>();
        map.put(mActivity.getString(R.string.tv_music_menu_song), new TabInfo(4,""));
        map.put(mActivity.getString(R.string.tv_music_artist), new TabInfo(1,""));
        map.put(mActivity.getString(R.string.tv_music_album), new TabInfo(2,""));
        map.put(mActivity.getString(R.string.tv_music_genre), new TabInfo(3,""));
        return map;
    }

    @Override
    protected String getNoFileString(Context context) {
        return context.getString(R.string.tv_no_file_music);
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
                int apiIndex = mContentProvider.getApiIndex();
                ArrayList<Integer> sortAvailableList = new ArrayList<>();
                // This is chosen by the provider's api index, not by mApiIndex. Any index outside
                // 1 to 4 gives an empty list.
                switch (apiIndex) {
                    case 4:
                        sortAvailableList.addAll(MusicCommonResource.DEFAULT_SORT_LIST);
                        break;
                    case 1:
                        sortAvailableList.addAll(ARTIST_SORT_LIST);
                        break;
                    case 2:
                        sortAvailableList.addAll(ALBUM_SORT_LIST);
                        break;
                    case 3:
                        sortAvailableList.addAll(GENRE_SORT_LIST);
                        break;
                }
                startSortActivity(sortAvailableList);
                break;
        }
    }
}
