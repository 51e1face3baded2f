/*
 * Leanback search screen that searches videos, photos and music at once. Each submitted query
 * resets the results. initUI cancels the previous providers and adds three fresh rows, each with
 * its own provider, and startSearch gives the query to every provider along with a
 * SearchFinishHandler. A provider that sends message 2 has its row removed, and once no rows
 * remain a full-screen no-result hint appears. Selections go to the provider owning the card.
 * Clicks open the photo player, play the video, or start the music result list.
 */
package com.zendavel.qmediatv.ContentPageTv.Search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.leanback.app.SearchFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchEditText;

import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.componet.CustomListRowPresenter;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.MusicListContentProvider;
import com.zendavel.qmediatv.ContentProvider.PhotoListContentProvider;
import com.zendavel.qmediatv.ContentProvider.PhotoListContentProviderByQuMagie;
import com.zendavel.qmediatv.ContentProvider.VideoListContentProvider;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer.PhotoPlayerActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.Widget.FullScreenHintLayout;
import com.zendavel.qmediatv.card.presenter.CardPresenterSelector;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_NetworkCheck;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchMediaFragment extends SearchFragment{

    /**
     * Matched in onActivityResult to recognise the photo player's return.
     */
    private static final int REQUEST_PHOTO_PLAYER = 256;
    private static final String TAG = SearchFragment.class.getSimpleName();
    private final int CONTENT_UNKNOWN_INDEX = -1;
    /**
     * Passed to SearchFinishHandler to choose which row it removes.
     */
    private final int CONTENT_VIDEO_INDEX = 0;
    private final int CONTENT_PHOTO_INDEX = 1;
    private final int CONTENT_MUSIC_INDEX = 2;

    /**
     * Set in onCreate and used as the context for providers, strings and intents.
     */
    private Activity mActivity = null;
    private VideoListContentProvider mVideoProvider = null;
    private PhotoListContentProvider mPhotoProvider = null;
    private MusicListContentProvider mMusicProvider = null;
    /**
     * Replaced on every query; the listeners read the current rows, and each finish handler keeps
     * its own copies.
     */
    private ListRow mVideoListRow = null;
    private ListRow mPhotoListRow = null;
    private ListRow mMusicListRow = null;
    private FullScreenHintLayout mHintLayout = null;

    /**
     * Top-level results adapter given to the search fragment; holds up to three ListRows.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private SearchEditText mSearchTextEditor = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Created before setSearchResultProvider so getResultsAdapter never returns null.
        mRowsAdapter = new ArrayObjectAdapter(new CustomListRowPresenter());
        setSearchResultProvider(mSearchResultProvider);
        setOnItemViewSelectedListener(mItemViewSelectedListener);
        setOnItemViewClickedListener(mItemViewClickedListener);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        rootView.setBackgroundResource(R.drawable.bg_main_page);

        mSearchTextEditor = rootView.findViewById(R.id.lb_search_text_editor);
        // The hint starts hidden; it is added over the results frame only when that frame exists.
        mHintLayout = new FullScreenHintLayout(mActivity,R.drawable.ic_search_no_file,R.string.there_is_no_matched_result);
        mHintLayout.setVisibility(View.GONE);
        FrameLayout layout = rootView.findViewById(R.id.lb_results_frame);
        if(layout!=null){
            layout.addView(mHintLayout);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult requestCode="+requestCode+" resultCode="+resultCode+" data="+data);
        switch (requestCode) {
            case REQUEST_PHOTO_PLAYER:
                // Drops the static play content set when a photo card was clicked.
                PhotoPlayerActivity.clearPlayContent();
                break;
        }
    }

    private void initUI() {
        // Hides the hint left by an earlier search that found nothing.
        if(mHintLayout!=null){
            mHintLayout.setVisibility(View.GONE);
        }
        mRowsAdapter.clear();

        // Old providers are cancelled before new ones replace these fields.
        if(mVideoProvider!=null)
            mVideoProvider.cancel();
        if(mPhotoProvider!=null)
            mPhotoProvider.cancel();
        if(mMusicProvider!=null)
            mMusicProvider.cancel();
        // One presenter selector serves all three rows; row ids 0, 1 and 2 follow the order video,
        // photo, music.
        CardPresenterSelector cardPresenter = QmediaShareResource.getCardPresenterSelector(mActivity);
        ArrayObjectAdapter videoListRowAdapter = new ArrayObjectAdapter(cardPresenter);
        mVideoListRow= new ListRow(0, new HeaderItem(mActivity.getString(R.string.video_station)), videoListRowAdapter);
        mRowsAdapter.add(mVideoListRow);
        // Providers are only created here; loading starts in startSearch.
        mVideoProvider = new VideoListContentProvider(mActivity, new TabInfo(8, ""), videoListRowAdapter);

        ArrayObjectAdapter photoListRowAdapter = new ArrayObjectAdapter(cardPresenter);
        mPhotoListRow = new ListRow(1, new HeaderItem(mActivity.getString(R.string.qumagie_station)), photoListRowAdapter);
        mRowsAdapter.add(mPhotoListRow);
        mPhotoProvider = new PhotoListContentProviderByQuMagie(mActivity, new TabInfo(8, ""), photoListRowAdapter);

        ArrayObjectAdapter musicListRowAdapter = new ArrayObjectAdapter(cardPresenter);
        mMusicListRow= new ListRow(2, new HeaderItem(mActivity.getString(R.string.music_station)), musicListRowAdapter);
        mRowsAdapter.add(mMusicListRow);
        mMusicProvider = new MusicListContentProvider(mActivity, new TabInfo(19, ""), musicListRowAdapter);
        return;
    }
    private void startSearch(String searchKey) {
        // Without a network only a toast is shown; the providers are still asked to load.
        if (QCL_NetworkCheck.checkNetwork() == false) {
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_SHORT).show();
        }
        if(mVideoProvider!=null) {
            mVideoProvider.setExtraData(searchKey);
            // Each handler is built after initUI, so it captures this query's rows.
            mVideoProvider.setLoadFinishedHandler(new SearchFinishHandler(CONTENT_VIDEO_INDEX));
            mVideoProvider.LoadData(0);
        }

        if(mPhotoProvider!=null) {
            // Only the photo keyword is URL-encoded as UTF-8, so "a b" becomes "a+b"; if encoding
            // throws, the raw key is used.
            String keyword = searchKey;
            try {
                keyword = URLEncoder.encode(searchKey, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mPhotoProvider.setExtraData(keyword);
            mPhotoProvider.setLoadFinishedHandler(new SearchFinishHandler(CONTENT_PHOTO_INDEX));
            mPhotoProvider.LoadData(0);
        }
        if(mMusicProvider!=null) {
            mMusicProvider.setExtraData(searchKey);
            mMusicProvider.setLoadFinishedHandler(new SearchFinishHandler(CONTENT_MUSIC_INDEX));
            mMusicProvider.LoadData(0);
        }
        return ;
    }

    private void checkAndRefreshNoResultView(){
        // The hint appears only after all three rows are removed; the next submit hides it again
        // in initUI.
        if(mRowsAdapter.size() == 0) {
            mHintLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles one provider's finish message; message 2 removes that provider's row, and other
     * messages are ignored. The rows are those of the search the handler was made for, so a
     * cancelled search does not remove a later search's row.
     */
    private class SearchFinishHandler extends Handler {
        /**
         * One of the CONTENT_*_INDEX values, choosing which captured row to remove.
         */
        private int contentIndex = 0;
        /**
         * Captured when the handler is built, not read from the fields later.
         */
        private final ListRow videoListRow = mVideoListRow, photoListRow = mPhotoListRow, musicListRow = mMusicListRow;
        public SearchFinishHandler(int contentIndex1){
            contentIndex = contentIndex1;
        }
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                // loading finished without results: drop the row of this content type
                case 2:
                    // An index not listed removes nothing but still re-checks the empty state.
                    switch(contentIndex){
                        case CONTENT_VIDEO_INDEX:
                            mRowsAdapter.remove(videoListRow);
                            break;
                        case CONTENT_PHOTO_INDEX:
                            mRowsAdapter.remove(photoListRow);
                            break;
                        case CONTENT_MUSIC_INDEX:
                            mRowsAdapter.remove(musicListRow);
                            break;
                    }
                    checkAndRefreshNoResultView();
                    break;
                default:
                    break;
            }
        }
    }

    private SearchResultProvider mSearchResultProvider = new SearchResultProvider() {
        @Override
        public ObjectAdapter getResultsAdapter() {
            Log.d(TAG, "getResultsAdapter");
            Log.d(TAG, mRowsAdapter.toString());
            // The same instance serves every query, because initUI clears and refills it instead
            // of replacing it.
            return mRowsAdapter;
        }

        @Override
        public boolean onQueryTextChange(String newQuery) {
            Log.i(TAG, String.format("Search Query Text Change %s", newQuery));
            // Typing alone starts nothing; only a submitted query searches.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            Log.i(TAG, String.format("Search Query Text Submit %s", query));
            // Reset first so that the handlers made in startSearch capture the new rows.
            initUI();
            startSearch(query) ;
            return true;
        }
    };

    private OnItemViewSelectedListener mItemViewSelectedListener = new OnItemViewSelectedListener(){
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder,
                                   Object item,
                                   RowPresenter.ViewHolder rowViewHolder,
                                   Row row) {
            // Index defaults to 0, and a card type other than video, photo or music leaves
            // provider null, so nothing is forwarded.
            int index = 0;
            CardRowListContentProvider provider =null;
            if (item instanceof Card) {
                Card.Type type = ((Card)item).getType();
                if(type.equals(Card.Type.VIDEO)){
                    // Looks up the card's position inside its own row, since each provider indexes
                    // only its own list.
                    index = ((ArrayObjectAdapter)mVideoListRow.getAdapter()).indexOf(item);
                    provider= mVideoProvider;
                }else if(type.equals(Card.Type.PHOTO)){
                    index = ((ArrayObjectAdapter)mPhotoListRow.getAdapter()).indexOf(item);
                    provider = mPhotoProvider;
                }else if(type.equals(Card.Type.MUSIC)){
                    index = ((ArrayObjectAdapter)mMusicListRow.getAdapter()).indexOf(item);
                    provider=mMusicProvider;
                }

                if(provider!=null) {
                    provider.onItemSelected(index);
                }
            }
        }

    };
    private OnItemViewClickedListener mItemViewClickedListener = new OnItemViewClickedListener(){
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Card) {
                Card card = (Card) item;
                if (card.getType() == Card.Type.PHOTO) {
                    // The provider and card id are handed over statically and cleared again in
                    // onActivityResult.
                    QCL_Session photoSession = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
                    Intent intent = new Intent();
                    intent.setClass(mActivity, PhotoPlayerActivity.class);
                    PhotoPlayerActivity.setPlayContent(photoSession, mPhotoProvider, card.getId());
                    startActivityForResult(intent, REQUEST_PHOTO_PLAYER);
                } else if (card.getType() == Card.Type.VIDEO) {
                    // Only MediaCard video cards play, with their media cast to VideoEntry.
                    if (card instanceof MediaCard) {
                        VideoEntry videoEntry = (VideoEntry)((MediaCard)item).getMedia();
                        VideoCommonResource.playVideo(mActivity,videoEntry,null);
                    }
                } else if (card.getType() == Card.Type.MUSIC) {
                    AudioPlayerManager playManager = AudioPlayerManager.initialize(mActivity.getApplicationContext(),null);
                    // The whole music result list becomes the playlist, with playback starting at
                    // the clicked card's id.
                    ArrayList<QCL_AudioEntry> playList = MusicCommonResource.copyAudioList(mMusicProvider.getDataList());
                    playManager.playbackFileList(mActivity, playList, card.getId(), null,true);
                    Intent intent = new Intent();
                    intent.setClass(mActivity, MusicPlayerActivity.class);
                    // Opened with startActivity, so no result comes back.
                    mActivity.startActivity(intent);
                }
            }
        }

    };
}
