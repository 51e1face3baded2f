/*
 * A music folder browser built on BaseFoldersFragment, which gives it music images, colours and
 * strings and handles card clicks in two ways. A click on a folder entry or a root card goes down
 * one level. It records the selected position for the provider being left, builds a new
 * MusicListContentProvider with its own adapter, starts loading page 0, and pushes that provider
 * onto mProviderList and the title onto mFolderPathTitleList. A click on a song copies the current
 * level's list into AudioPlayerManager and opens MusicPlayerActivity. Sort choices go to the
 * default shared preferences, keyed by mApiIndex.
 */
package com.zendavel.qmediatv.ContentPageTv.Music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.preference.PreferenceManager;

import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseFoldersFragment;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.MusicListContentProvider;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

import java.util.ArrayList;

public class MusicFoldersFragment extends BaseFoldersFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The tab is set here, in the Context overload, with tab value 5, the same value assigned
        // to mApiIndex for ordinary folders further down; the Activity overload below only
        // forwards to super.
        setData(new TabInfo(5, ""), context.getString(R.string.tv_menu_folder));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected CardRowListContentProvider initContentProvider() {
        // The root provider uses mLinkId. Clearing mProviderList first leaves this provider as the
        // only entry, so calling this again does not stack a second root on earlier navigation.
        mContentProvider = new MusicListContentProvider(mActivity, mTabinfo, mLinkId, mAdapter);
        mProviderList.clear();
        mProviderList.add(mContentProvider);

        return mContentProvider;
    }

    @Override
    protected int getTabTitleColorRes() {
        return R.color.header_tab_title_unselected_color_music;
    }

    @Override
    protected int getTabBgDrawableRes() {
        return R.color.header_tab_title_bg_selected_color_music;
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
    protected int getDefaultColumnNum() {
        return 4;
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
    protected int getBackgroundResource() {
        return R.drawable.bg_content_page_music;
    }

    @Override
    protected int getTitleButtonColorRes() {
        return R.color.title_button_color_music;
    }

    @Override
    protected String getNoFileString(Context context) {
        return context.getString(R.string.tv_no_file_music);
    }

    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof MediaCard) {
            // Every MediaCard reaching this fragment must carry a QCL_AudioEntry with a non-null
            // file type; anything else throws here or on the next line.
            QCL_AudioEntry audioEntry = (QCL_AudioEntry) ((MediaCard) item).getMedia();
            if (audioEntry.getFileType().equals("folder")) {
                // The position is stored under the provider being left, so it has to happen before
                // mContentProvider is reassigned below.
                mContentSelectedPosMap.put(mContentProvider, mSelectedCardPos);
                // Each level gets a fresh adapter, so the subfolder's cards do not go into the
                // adapter that the parent provider still holds.
                mAdapter = new ArrayObjectAdapter(QmediaShareResource.getCardPresenterSelector(mActivity));
                mLinkId = audioEntry.getLinkID();

                // Two special link ids switch mApiIndex to 16 or 15 and build the provider without
                // a link id. Any other folder uses 5 and passes its link id. mApiIndex is what
                // later keys the saved sort preferences.
                if (mLinkId.equals("link_private_collection")) {
                    mApiIndex = 16;
                    mContentProvider = new MusicListContentProvider(mActivity, mTabinfo, mAdapter);
                } else if (mLinkId.equals("link_qsync")) {
                    mApiIndex = 15;
                    mContentProvider = new MusicListContentProvider(mActivity, mTabinfo, mAdapter);
                } else {
                    mApiIndex = 5;
                    mContentProvider = new MusicListContentProvider(mActivity, mTabinfo, mLinkId, mAdapter);
                }
                // Both handlers are attached before LoadData(0) so that the loading dialog and the
                // subfolder-finished callback see this load.
                mContentProvider.setLoadingDialogHandler(mLoadingDialogHandler);
                mContentProvider.setLoadFinishedHandler(mSubfolderLoadFinishedHandler);
                mContentProvider.LoadData(0);
                mProviderList.add(mContentProvider);
                mFolderPathTitleList.add(audioEntry.getTitle());
            } else if (audioEntry.getFileType().equals("music")) {
                AudioPlayerManager audioPlayerManager = AudioPlayerManager.initialize(mActivity.getApplicationContext(), null);
                Card card = (Card) item;
                int position = card.getId();
                // The player is given the whole data list of the current level, which can also
                // hold folder entries, so the start index has to refer to that list and not to a
                // song-only count.
                ArrayList<QCL_AudioEntry> rangeAudioList = MusicCommonResource.copyAudioList(mContentProvider.getDataList());
                // Find the clicked song in the copied list; keep the card id if it is not there
                for (int i = 0; i < rangeAudioList.size(); i++) {
                    // Entries are matched by link id and the first match wins. If the clicked song
                    // sits at index 3 of the list, position becomes 3 whatever the card id was;
                    // with duplicate link ids the earliest index is used.
                    if (rangeAudioList.get(i).getLinkID().equals(audioEntry.getLinkID())){
                        position = i;
                        break;
                    }
                }
                // The queue is handed over before MusicPlayerActivity starts, so the activity
                // opens on a list that is already set.
                audioPlayerManager.playbackFileList(mActivity, rangeAudioList, position, null, true);

                Intent intent = new Intent();
                intent.setClass(mActivity, MusicPlayerActivity.class);
                mActivity.startActivity(intent);
            }
        } else if (item instanceof Card) {
            // A plain Card here is a root entry. Ids other than PRIVATE_COLLECTION_ID and QSYNC_ID
            // leave mApiIndex as it was, so sorting would then save under the previous index.
            mContentSelectedPosMap.put(mContentProvider, mSelectedCardPos);
            Card card = (Card) item;
            if (card.getId() == PRIVATE_COLLECTION_ID) {
                mApiIndex = 16;
            } else if (card.getId() == QSYNC_ID) {
                mApiIndex = 15;
            }
            mAdapter = new ArrayObjectAdapter(QmediaShareResource.getCardPresenterSelector(mActivity));
            mContentProvider = new MusicListContentProvider(mActivity, mTabinfo, mAdapter);
            mContentProvider.setLoadingDialogHandler(mLoadingDialogHandler);
            mContentProvider.setLoadFinishedHandler(mSubfolderLoadFinishedHandler);
            mContentProvider.LoadData(0);
            mProviderList.add(mContentProvider);
            mFolderPathTitleList.add(card.getTitle());
        }
    }

    @Override
    protected Card createFolderCard(int id, String title) {
        Card card = new Card(Card.Type.MUSIC);
        card.setId(id);
        card.setTitle(title);
        card.setLocalImageResourceId(R.drawable.ic_music_folder);
        return card;
    }

    @Override
    protected void onTitleButtonClickedEvent(int position) {
        ArrayList<Integer> sortAvailableList = new ArrayList<>();
        switch (position) {
            case 2:
                int apiIndex = mContentProvider.getApiIndex();
                // Sort options are offered only for api index 4 or 5. For any other index, for
                // example 15 or 16, startSortActivity gets an empty list.
                if (apiIndex == 4 ||
                        apiIndex == 5) {
                    sortAvailableList.addAll(MusicCommonResource.DEFAULT_SORT_LIST);
                }
                startSortActivity(sortAvailableList);
                break;
        }
    }

    @Override
    protected void saveSortPreference(int sortOrder, int sortBy) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Keys are per api index: with mApiIndex 16 the order is stored under
        // "MusicSortOrderPref-api16". mApiIndex is used here, not the provider's own
        // getApiIndex().
        editor.putInt("MusicSortOrderPref-api" + mApiIndex, sortOrder);
        editor.putInt("MusicSortTypePref-api" + mApiIndex, sortBy);
        editor.apply();
    }
}
