/*
 * A flat, sortable grid of music entries built on BaseGridFragment. createRows makes a
 * MusicListContentProvider with setItemPrePage(100), then fills it from a "key_full_list" Intent
 * extra if one is present, and otherwise loads page 0. Clicking any card passes a copy of the
 * provider's list, with the card id as the start index, to AudioPlayerManager and then opens
 * MusicPlayerActivity. Sorting always offers DEFAULT_SORT_LIST and saves choices under mApiIndex.
 */
package com.zendavel.qmediatv.ContentPageTv.Music;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.preference.PreferenceManager;

import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGridFragment;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.MusicListContentProvider;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

import java.util.ArrayList;

public class MusicGridFragment extends BaseGridFragment {

    @Override
    protected CardRowListContentProvider initContentProvider() {
        CardRowListContentProvider contentProvider  = new MusicListContentProvider(mActivity, mTabinfo, mLinkId, mAdapter);
        // This is set on the provider before createRows triggers any load or list update.
        contentProvider.setItemPrePage(100);
        return contentProvider;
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
    protected int getNotLoginImageRes() {
        return R.drawable.install_music;
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.bg_content_page_music;
    }

    @Override
    protected int getTitleButtonColorRes() {
        return R.color.title_button_color_music;
    }

    @Override
    protected int getDefaultColumnNum() {
        return 4;
    }

    @Override
    protected String getNoFileString(Context context) {
        return context.getString(R.string.tv_no_file_music);
    }

    @Override
    protected String getStationString(Context context) {
        return context.getString(R.string.music_station);
    }

    @Override
    protected int getResultControllerIndex() {
        return 2;
    }

    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof Card) {
            AudioPlayerManager audioPlayerManager = AudioPlayerManager.initialize(mActivity.getApplicationContext(), null);
            Card card = (Card) item;
            // The card id is used directly as the index into getDataList(), with no lookup by link
            // id, so ids must match list positions.
            int position = card.getId();
            ArrayList<QCL_AudioEntry> rangeAudioList = MusicCommonResource.copyAudioList(mContentProvider.getDataList());

            audioPlayerManager.playbackFileList(mActivity, rangeAudioList, position, null, true);

            Intent intent = new Intent();
            intent.setClass(mActivity, MusicPlayerActivity.class);
            mActivity.startActivity(intent);
        }
    }

    @Override
    protected void onTitleButtonClickedEvent(int position) {
        switch (position) {
            case 2:
                // A copy is made so that startSortActivity gets its own list and not the shared
                // constant.
                ArrayList<Integer> sortAvailableList = new ArrayList<>(MusicCommonResource.DEFAULT_SORT_LIST);
                startSortActivity(sortAvailableList);
                break;
        }
    }

    @Override
    protected void saveSortPreference(int sortOrder, int sortBy) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("MusicSortOrderPref-api" + mApiIndex, sortOrder);
        editor.putInt("MusicSortTypePref-api" + mApiIndex, sortBy);
        editor.apply();
    }

    @Override
    protected void createRows() {

        try {
            mContentProvider = initContentProvider();
            // The handler is attached before either branch, so it is in place whether data comes
            // from the extra or from LoadData.
            mContentProvider.setLoadingDialogHandler(mLoadingDialogHandler);
            if(mActivity.getIntent().hasExtra("key_full_list")){
                ArrayList<QCL_AudioEntry> audioList = mActivity.getIntent().getParcelableArrayListExtra("key_full_list");
                mContentProvider.updateDataList(audioList);
                // The extra is removed once it has been used. If createRows runs again on the same
                // Intent, it then takes the LoadData(0) branch instead of reusing the passed list.
                mActivity.getIntent().removeExtra("key_full_list");
            }else {
                mContentProvider.LoadData(0);
            }
        } catch (Exception  e) {
            e.printStackTrace();
        }
    }
}
