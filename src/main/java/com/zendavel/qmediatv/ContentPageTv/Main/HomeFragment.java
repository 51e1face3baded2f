/*
 * Builds the TV home screen as a vertical list of media rows: an optional now-playing row at the
 * top, followed by nine rows of video, photo and music items loaded from the server sessions.
 * onCreate fills the rows with placeholder loading cards. A background thread then checks the
 * photo, music and video sessions and either posts a single "no source path" row or starts one
 * content provider per row; each provider writes into the shared rows adapter and reports through
 * mLoadRowFinishHandler. A listener on the audio player manager drives the now-playing card,
 * showing or hiding its row and pushing status, track info and progress to the card presenter
 * through a main-thread handler. Click handlers send cards to the photo player, video playback,
 * music player or a grid page, and the selection listener slides a station banner beside a row
 * when a card with id 0 is selected.
 */
package com.zendavel.qmediatv.ContentPageTv.Main;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowView;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderView;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;

import com.zendavel.qmediatv.AppShareData.ConvertRowToFileList;
import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.PhotoCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseRowsFragment;
import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.ContentPageTv.Search.SearchMediaActivity;
import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.ContentPageTv.componet.ListRowPresenterSelectItemViewHolderTask;
import com.zendavel.qmediatv.ContentPageTv.componet.SlideRowPresenterSelector;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.MusicListContentProvider;
import com.zendavel.qmediatv.ContentProvider.PhotoListContentProvider;
import com.zendavel.qmediatv.ContentProvider.PhotoListContentProviderByQuMagie;
import com.zendavel.qmediatv.ContentProvider.VideoListContentProvider;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerStatusListener;
import com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer.PhotoPlayerActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.Widget.CustomOrbView;
import com.zendavel.qmediatv.card.presenter.LoadingCardPresenter;
import com.zendavel.qmediatv.card.presenter.NoFileCardViewPresenter;
import com.zendavel.qmediatv.card.presenter.NoSetFilePathCardViewPresenter;
import com.zendavel.qmediatv.card.presenter.NowPlayingCardViewPresenter;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.CardRow;
import com.zendavel.qmediatv.model.LinkCard;
import com.zendavel.qmediatv.model.MediaCard;
import com.zendavel.qmediatv.model.NowPlayingCard;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseRowsFragment {

    /**
     * Row ids. Each content row is created with its constant as its id, and the click and
     * selection listeners read that id back through row.getId(). NOW_PLAYING_INDEX is also the
     * adapter position where showNowPlayingCard inserts the now-playing row, which keeps it above
     * the content rows.
     */
    public static final int NOW_PLAYING_INDEX = 0;
    public static final int VIDEO_RECENTLY_WATCHED_INDEX = 1;
    public static final int VIDEO_RECENTLY_IMPORT_INDEX = 2;
    public static final int PHOTO_RECENTLY_IMPORT_INDEX = 3;
    public static final int PHOTO_RECENT_PHOTO_SHOOT_INDEX = 4;
    public static final int MUSIC_RANDOM_100_INDEX = 5;
    public static final int MUSIC_RECENTLY_IMPORT_INDEX = 6;
    public static final int MUSIC_FREQUENTLY_PLAY_INDEX = 7;
    public static final int MUSIC_FAVORITE_INDEX = 8;
    public static final int MUSIC_NEVER_PLAY_INDEX = 9;
    /**
     * Written by the loader thread in loadDataAndUpdateUI and read by mLoadRowFinishHandler to
     * choose between the NO_FILE and NO_SOURCE_PATH placeholder rows.
     */
    private boolean anyStationHasSourcePath = true;

    /**
     * Values stored in mTitleButtonIdMap against the title views' ids; mTitleButtonClickListener
     * maps a clicked view's id back to one of these.
     */
    public final int TITLE_BUTTON_SEARCH_INDEX = 0;
    public final int TITLE_BUTTON_REFRESH_INDEX = 1;
    /**
     * Used with startActivityForResult for the photo player, so onActivityResult can recognise its
     * return and clear the player's static content.
     */
    private final int REQUEST_CODE_PHOTO_PLAYER = 1;

    private AudioPlayerManager mPlayerManager = null;
    /**
     * Last Card reported by the selection listener. onBackPressed reads its id to decide whether
     * to jump back to the row start.
     */
    private Card mCurrentSelectedCard = null;
    private NowPlayingCardViewPresenter mNowPlayingPresenter = null;
    /**
     * One card instance shared by the now-playing row adapter, the worker thread in
     * updateNowPlayingCardInfo and the status methods. createNowplayingRow replaces it, so that
     * method must run before the row is shown.
     */
    private NowPlayingCard mNowPlayingCard = new NowPlayingCard();
    private CardListRow mNowPlayingCardRow = null;
    private Map<Integer, Integer> mTitleButtonIdMap = null;
    /**
     * Audio entry last pushed to the presenter's card info. mUpdateNowPlayingCardHandler compares
     * against it to skip resending info when only status or progress changed.
     */
    private QCL_AudioEntry mShowingAudioEntry = null;
    private final ArrayObjectAdapter mRowsAdapter;

    public HomeFragment() {
        // The adapter is installed here, before any lifecycle call, so onCreate's size check finds
        // it empty the first time the fragment is created.
        mRowsAdapter = new ArrayObjectAdapter(new SlideRowPresenterSelector());
        mTitleButtonIdMap = new HashMap<>();
        setAdapter(mRowsAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is obtained once per fragment instance, with the application context. The
        // listener registered here is removed again in onDestroy.
        if(mPlayerManager == null) {
            mPlayerManager = AudioPlayerManager.initialize(mActivity.getApplicationContext(), null);
            mPlayerManager.setOnPlayerStatusChangeListener(mPlayerStatusChangeListener);
        }
        // Rows are built only while the adapter is empty, so a repeated onCreate on an instance
        // that already has rows neither rebuilds nor reloads them. The now-playing row must be
        // created before initUI, because initUI may insert mNowPlayingCardRow into the adapter.
        if (mRowsAdapter.size() == 0) {
            mNowPlayingCardRow = createNowplayingRow();
            initUI();
            loadDataAndUpdateUI();
            setOnItemViewClickedListener(mOnHomeItemViewClickedListener);
            setOnItemViewSelectedListener(mOnItemViewSelectedListener);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The background is applied to the view before the base class finishes its own view setup.
        QmediaShareResource.setBackgroundImage(mActivity, view, R.drawable.bg_main_page);
        super.onViewCreated(view, savedInstanceState);
        // Tells the hosting browse fragment that this page's data is ready. This is skipped when
        // the fragment is not hosted through a main fragment adapter.
        if(getMainFragmentAdapter() != null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the status listener so that later player events no longer reach this
        // fragment's handlers and adapter.
        if(mPlayerManager != null){
            mPlayerManager.removePlayerStatusChangeListener(mPlayerStatusChangeListener);
        }
        if(mNowPlayingPresenter != null){
            mNowPlayingPresenter.releaseNowPlayingCardView();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back while a card with a non-zero id is selected moves the current row's selection to
        // item position 0 and consumes the event. Once the id-0 card is selected, the next back
        // falls through to the base class.
        if(mCurrentSelectedCard != null && mCurrentSelectedCard.getId() != 0) {
            setSelectedPosition(getSelectedPosition(), true, new ListRowPresenterSelectItemViewHolderTask(0));
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void initBrowseTitleButton(Context        context
                                      ,LinearLayout   titleButtonParent
                                      ,SearchOrbView  searchOrbView) {
        // The search orb and the refresh button share one click listener. They are told apart only
        // through the view-id entries put into mTitleButtonIdMap here.
        searchOrbView.setOnClickListener(mTitleButtonClickListener);
        searchOrbView.setOrbColor(context.getResources().getColor(R.color.title_button_color_home));
        mTitleButtonIdMap.put(searchOrbView.getId(), TITLE_BUTTON_SEARCH_INDEX);

        // The refresh view's id comes from CustomOrbView. If it matched the search orb's id, the
        // later put would overwrite the search entry in the map.
        CustomOrbView refreshButtonView = new CustomOrbView(context, R.drawable.qbu_ic_action_refresh, mTitleButtonClickListener);
        titleButtonParent.addView(refreshButtonView);
        mTitleButtonIdMap.put(refreshButtonView.getId(), TITLE_BUTTON_REFRESH_INDEX);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.app_name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the photo player's request code is handled; results from other activities pass
        // through with only the base class call.
        switch(requestCode) {
            //Photo Player
            case REQUEST_CODE_PHOTO_PLAYER:
                PhotoPlayerActivity.clearPlayContent();
                break;
        }
    }

    /**
     * Resets the list to placeholder rows. All nine content rows share one loadingAdapter holding
     * a single LOADING card, so each shows a loading card until its provider fills it. Called from
     * onCreate and from the refresh button.
     */
    private void initUI() {
        // clear also drops the now-playing row and any placeholder rows from an earlier load.
        // checkNowPlayingCardShowHide then re-inserts the now-playing row at position 0 before the
        // content rows are appended, so it ends up on top.
        mRowsAdapter.clear();
        ArrayObjectAdapter loadingAdapter = new ArrayObjectAdapter(new LoadingCardPresenter(mActivity));
        loadingAdapter.add(new Card(Card.Type.LOADING));

        checkNowPlayingCardShowHide();
        // Starting play status is 1 when the manager reports isPlaying and 2 otherwise. These are
        // the same codes that mPlayerStatusChangeListener passes to updateNowPlayingCardStatus for
        // player statuses 1 and 2.
        int initPlayStatus = 2;
        if(mPlayerManager != null && mPlayerManager.isPlaying()) {
            initPlayStatus = 1;
        }
        updateNowPlayingCardStatus(initPlayStatus);

        // Each row's id is its index constant. The header text set here is what the click listener
        // later passes as the grid page title.
        mRowsAdapter.add(new ListRow(VIDEO_RECENTLY_WATCHED_INDEX, new HeaderItem(mActivity.getString(R.string.tv_recently_watched_video)), loadingAdapter));
        mRowsAdapter.add(new ListRow(VIDEO_RECENTLY_IMPORT_INDEX, new HeaderItem(mActivity.getString(R.string.tv_recently_imported_video)), loadingAdapter));
        mRowsAdapter.add(new ListRow(PHOTO_RECENTLY_IMPORT_INDEX, new HeaderItem(mActivity.getString(R.string.tv_recently_imported_photo)), loadingAdapter));
        mRowsAdapter.add(new ListRow(PHOTO_RECENT_PHOTO_SHOOT_INDEX, new HeaderItem(mActivity.getString(R.string.tv_recent_photo_shoot)), loadingAdapter));
        mRowsAdapter.add(new ListRow(MUSIC_RANDOM_100_INDEX, new HeaderItem(mActivity.getString(R.string.tv_random_music_100)), loadingAdapter));
        mRowsAdapter.add(new ListRow(MUSIC_RECENTLY_IMPORT_INDEX, new HeaderItem(mActivity.getString(R.string.tv_recently_imported_music)), loadingAdapter));
        mRowsAdapter.add(new ListRow(MUSIC_FREQUENTLY_PLAY_INDEX, new HeaderItem(mActivity.getString(R.string.tv_frequently_play_music)), loadingAdapter));
        mRowsAdapter.add(new ListRow(MUSIC_FAVORITE_INDEX, new HeaderItem(mActivity.getString(R.string.tv_favorite_music)), loadingAdapter));
        mRowsAdapter.add(new ListRow(MUSIC_NEVER_PLAY_INDEX, new HeaderItem(mActivity.getString(R.string.tv_never_play_music)), loadingAdapter));
    }

    /**
     * Returns false for a null session or an empty sid. Otherwise it checks the video shares
     * string when isthreemedia is true and the photo shares string when it is false. Example: a
     * session with a sid and an empty photo shares string, checked with false, returns false.
     */
    private boolean hasSourcePath(QCL_Session session,boolean isthreemedia){
        boolean hasSourcePath = true;
        if(session == null || TextUtils.isEmpty(session.getSid())){
            hasSourcePath=false;
        }else{
            if(isthreemedia){
                if(TextUtils.isEmpty(session.getVideoShares())){
                    hasSourcePath = false;
                }
            }else{
                if(TextUtils.isEmpty(session.getPhotoShares())){
                    hasSourcePath = false;
                }
            }
        }
        return hasSourcePath;
    }

    private void loadDataAndUpdateUI() {
        // A missing network only raises a toast; loading still proceeds, and the providers and
        // session lookups handle the result.
        if(!QCL_NetworkCheck.checkNetwork()){
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_SHORT).show();
        }
        // Session lookups and provider setup run on a new thread started on every call, so each
        // refresh starts its own loader thread.
        final Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                final QCL_Session photoSession = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
                final QCL_Session musicSession = QmediaConnectionHelper.getSingletonObject().getMusicSession(new QBW_CommandResultController());
                final QCL_Session videoSession = QmediaConnectionHelper.getSingletonObject().getVideoSession(new QBW_CommandResultController());
                //no source path
                if(!hasSourcePath(photoSession,false) && !hasSourcePath(musicSession,false) && !hasSourcePath(videoSession,true)){
                    anyStationHasSourcePath = false;
                    // The empty message goes to a handler bound to the looper of the thread that
                    // built the fragment, where the rows adapter is changed.
                    mNoSourcePathHandler.sendEmptyMessage(0);
                }else{
                    anyStationHasSourcePath = true;
                    // Every provider is set up the same way: the first TabInfo number matches the
                    // key_api_index that startContentGridActivity uses for the same row (1 and 2
                    // for video, 1 and 2 for photo, 20 to 24 for music). It also gets the shared
                    // rows adapter and its row id, 20 items per page, the row title, a link card
                    // tagged with the row id, and mLoadRowFinishHandler, and is then started with
                    // LoadData(0).
                    VideoListContentProvider videoRecentlyWatchedProvider = new VideoListContentProvider(mActivity, new TabInfo(1,""), getMainFragmentAdapter(), mRowsAdapter, VIDEO_RECENTLY_WATCHED_INDEX);
                    videoRecentlyWatchedProvider.setItemPrePage(20);
                    videoRecentlyWatchedProvider.setRowTitleRes(R.string.tv_recently_watched_video);
                    videoRecentlyWatchedProvider.setContentPageLinkCard(VIDEO_RECENTLY_WATCHED_INDEX,R.drawable.main_page_watched_video);
                    videoRecentlyWatchedProvider.setLoadFinishedHandler(mLoadRowFinishHandler);
                    videoRecentlyWatchedProvider.LoadData(0);

                    VideoListContentProvider videoRecentlyImportProvider = new VideoListContentProvider(mActivity, new TabInfo(2, ""), getMainFragmentAdapter(), mRowsAdapter, VIDEO_RECENTLY_IMPORT_INDEX);
                    videoRecentlyImportProvider.setItemPrePage(20);
                    videoRecentlyImportProvider.setRowTitleRes(R.string.tv_recently_imported_video);
                    videoRecentlyImportProvider.setContentPageLinkCard(VIDEO_RECENTLY_IMPORT_INDEX, R.drawable.main_page_added_video);
                    videoRecentlyImportProvider.setLoadFinishedHandler(mLoadRowFinishHandler);
                    videoRecentlyImportProvider.LoadData(0);

                    // Both photo rows use the PhotoListContentProvider subclass instead of the
                    // base provider class.
                    PhotoListContentProvider photoRecentlyImportProvider = new PhotoListContentProviderByQuMagie(mActivity, new TabInfo(1, ""), getMainFragmentAdapter(), mRowsAdapter, PHOTO_RECENTLY_IMPORT_INDEX);
                    photoRecentlyImportProvider.setItemPrePage(20);
                    photoRecentlyImportProvider.setRowTitleRes(R.string.tv_recently_imported_photo);
                    photoRecentlyImportProvider.setContentPageLinkCard(PHOTO_RECENTLY_IMPORT_INDEX, R.drawable.main_page_added_photo);
                    photoRecentlyImportProvider.setLoadFinishedHandler(mLoadRowFinishHandler);
                    photoRecentlyImportProvider.LoadData(0);

                    PhotoListContentProvider photoRecentPhotoShootProvider = new PhotoListContentProviderByQuMagie(mActivity, new TabInfo(2, ""), getMainFragmentAdapter(), mRowsAdapter, PHOTO_RECENT_PHOTO_SHOOT_INDEX);
                    photoRecentPhotoShootProvider.setItemPrePage(20);
                    photoRecentPhotoShootProvider.setRowTitleRes(R.string.tv_recent_photo_shoot);
                    photoRecentPhotoShootProvider.setContentPageLinkCard(PHOTO_RECENT_PHOTO_SHOOT_INDEX, R.drawable.main_page_taken_photo);
                    photoRecentPhotoShootProvider.setLoadFinishedHandler(mLoadRowFinishHandler);
                    photoRecentPhotoShootProvider.LoadData(0);

                    // The five music rows differ only in their TabInfo number (20 to 24), title,
                    // link card drawable and row id.
                    MusicListContentProvider musicRandom100Provider = new MusicListContentProvider(mActivity, new TabInfo(20, ""), getMainFragmentAdapter(), mRowsAdapter, MUSIC_RANDOM_100_INDEX);
                    musicRandom100Provider.setItemPrePage(20);
                    musicRandom100Provider.setRowTitleRes(R.string.tv_random_music_100);
                    musicRandom100Provider.setContentPageLinkCard(MUSIC_RANDOM_100_INDEX, R.drawable.main_page_random100_music);
                    musicRandom100Provider.setLoadFinishedHandler(mLoadRowFinishHandler);
                    musicRandom100Provider.LoadData(0);

                    MusicListContentProvider musicRecentlyImportProvider = new MusicListContentProvider(mActivity, new TabInfo(21, ""), getMainFragmentAdapter(), mRowsAdapter, MUSIC_RECENTLY_IMPORT_INDEX);
                    musicRecentlyImportProvider.setItemPrePage(20);
                    musicRecentlyImportProvider.setRowTitleRes(R.string.tv_recently_imported_music);
                    musicRecentlyImportProvider.setContentPageLinkCard(MUSIC_RECENTLY_IMPORT_INDEX, R.drawable.main_page_added_music);
                    musicRecentlyImportProvider.setLoadFinishedHandler(mLoadRowFinishHandler);
                    musicRecentlyImportProvider.LoadData(0);

                    MusicListContentProvider musicFrequentlyPlayProvider = new MusicListContentProvider(mActivity, new TabInfo(22, ""), getMainFragmentAdapter(), mRowsAdapter, MUSIC_FREQUENTLY_PLAY_INDEX);
                    musicFrequentlyPlayProvider.setItemPrePage(20);
                    musicFrequentlyPlayProvider.setRowTitleRes(R.string.tv_frequently_play_music);
                    musicFrequentlyPlayProvider.setContentPageLinkCard(MUSIC_FREQUENTLY_PLAY_INDEX, R.drawable.main_page_frequently_play_music);
                    musicFrequentlyPlayProvider.setLoadFinishedHandler(mLoadRowFinishHandler);
                    musicFrequentlyPlayProvider.LoadData(0);

                    MusicListContentProvider musicFavoriteProvider = new MusicListContentProvider(mActivity, new TabInfo(23, ""), getMainFragmentAdapter(), mRowsAdapter, MUSIC_FAVORITE_INDEX);
                    musicFavoriteProvider.setItemPrePage(20);
                    musicFavoriteProvider.setRowTitleRes(R.string.tv_favorite_music);
                    musicFavoriteProvider.setContentPageLinkCard(MUSIC_FAVORITE_INDEX, R.drawable.main_page_favorite_music);
                    musicFavoriteProvider.setLoadFinishedHandler(mLoadRowFinishHandler);
                    musicFavoriteProvider.LoadData(0);

                    MusicListContentProvider musicNeverPlayProvider = new MusicListContentProvider(mActivity, new TabInfo(24, ""), getMainFragmentAdapter(), mRowsAdapter, MUSIC_NEVER_PLAY_INDEX);
                    musicNeverPlayProvider.setItemPrePage(20);
                    musicNeverPlayProvider.setRowTitleRes(R.string.tv_never_play_music);
                    musicNeverPlayProvider.setContentPageLinkCard(MUSIC_NEVER_PLAY_INDEX, R.drawable.main_page_new_music);
                    musicNeverPlayProvider.setLoadFinishedHandler(mLoadRowFinishHandler);
                    musicNeverPlayProvider.LoadData(0);
                }
            }
        };
        thread.start();
    }

    /**
     * Opens the full grid page for a link card. The title is the row header, sorting is off, and
     * key_station is 0 for video rows, 1 for photo rows and 2 for music rows. key_api_index
     * matches the row's provider TabInfo number, and subdata is always empty. Example:
     * MUSIC_FAVORITE_INDEX (8) gives station 2 and api index 23. An index with no case starts the
     * activity with only the title and sorting extras.
     */
    private void startContentGridActivity(int linkCardIndex, String title, ArrayList<Parcelable> fullList) {
        Intent intent = new Intent();
        intent.setClass(mActivity, ContentGridActivity.class);
        intent.putExtra("key_title_res", title);
        intent.putExtra("show_sorting", false);
        switch(linkCardIndex) {
            case VIDEO_RECENTLY_WATCHED_INDEX:
                intent.putExtra("key_station", 0);
                intent.putExtra("key_api_index", 1);
                intent.putExtra("key_api_subdata", "");
                break;
            case VIDEO_RECENTLY_IMPORT_INDEX:
                intent.putExtra("key_station", 0);
                intent.putExtra("key_api_index", 2);
                intent.putExtra("key_api_subdata", "");
                break;
            case PHOTO_RECENTLY_IMPORT_INDEX:
                intent.putExtra("key_station", 1);
                intent.putExtra("key_api_index", 1);
                intent.putExtra("key_api_subdata", "");
                break;
            case PHOTO_RECENT_PHOTO_SHOOT_INDEX:
                intent.putExtra("key_station", 1);
                intent.putExtra("key_api_index", 2);
                intent.putExtra("key_api_subdata", "");
                break;
            case MUSIC_RANDOM_100_INDEX:
                intent.putExtra("key_station", 2);
                intent.putExtra("key_api_index", 20);
                intent.putExtra("key_api_subdata", "");
                // Only the random music row passes the link card's full list along; every other
                // row sends no list.
                intent.putParcelableArrayListExtra("key_full_list", fullList);
                break;
            case MUSIC_RECENTLY_IMPORT_INDEX:
                intent.putExtra("key_station", 2);
                intent.putExtra("key_api_index", 21);
                intent.putExtra("key_api_subdata", "");
                break;
            case MUSIC_FREQUENTLY_PLAY_INDEX:
                intent.putExtra("key_station", 2);
                intent.putExtra("key_api_index", 22);
                intent.putExtra("key_api_subdata", "");
                break;
            case MUSIC_FAVORITE_INDEX:
                intent.putExtra("key_station", 2);
                intent.putExtra("key_api_index", 23);
                intent.putExtra("key_api_subdata", "");
                break;
            case MUSIC_NEVER_PLAY_INDEX:
                intent.putExtra("key_station", 2);
                intent.putExtra("key_api_index", 24);
                intent.putExtra("key_api_subdata", "");
                break;
        }
        startActivity(intent);
    }

    /**
     * The presenter comes from the shared card presenter selector and is kept in
     * mNowPlayingPresenter for later status and info updates and for release in onDestroy. The row
     * holds exactly one card, whose media and image are filled in asynchronously by
     * updateNowPlayingCardInfo.
     */
    private CardListRow createNowplayingRow() {
        mNowPlayingPresenter = QmediaShareResource.getCardPresenterSelector(mActivity).getNowPlayingCardViewPresenter();
        ArrayObjectAdapter cardRowAdapter = new ArrayObjectAdapter(mNowPlayingPresenter);
        List<Card> rowCardArray = new ArrayList<>();

        CardRow cardRow = new CardRow();
        cardRow.enableShadow(false);

        //NowPlaying是沒有實際連線結果的Card, 所以要在這裡自行加入到rowCardArray
        mNowPlayingCard = new NowPlayingCard();
        // This starts a worker thread that fills the new card. Because mNowPlayingCardRow is not
        // yet assigned, that thread's adapter check finds no row and posts no UI message from this
        // call.
        updateNowPlayingCardInfo();
        cardRowAdapter.add(mNowPlayingCard);
        rowCardArray.add(mNowPlayingCard);
        HeaderItem headerItem = new HeaderItem(cardRow.getTitle());
        CardListRow cardListRow = new CardListRow(headerItem, cardRowAdapter, cardRow);
        // The row id is NOW_PLAYING_INDEX, which keeps it apart from the content row ids 1 to 9.
        cardListRow.setId(NOW_PLAYING_INDEX);
        return cardListRow;
    }

    /**
     * On a worker thread, reads the current playback file, using an empty QCL_AudioEntry when none
     * exists, together with the music session, and uses them to set the card's media and image. A
     * UI refresh is posted only while the now-playing row is in the adapter.
     */
    private void updateNowPlayingCardInfo() {
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                QCL_AudioEntry audioEntry = mPlayerManager.getCurrentPlaybackFile();
                if(audioEntry == null){
                    audioEntry = new QCL_AudioEntry();
                }
                QCL_Session session = QmediaConnectionHelper.getSingletonObject().getMusicSession(new QBW_CommandResultController());
                mNowPlayingCard.setMedia(audioEntry);
                String imgPath = ImageDisplayHelper.getMS_ImageUrl(session, audioEntry, true);
                // An empty URL switches the card to the bundled default drawable with a null URL.
                // A real URL clears the resource id to 0, so the card carries exactly one image
                // source.
                if(imgPath.equals("")){
                    //沒有播放歌曲，或是 沒有圖檔的歌 需要顯示預設圖
                    mNowPlayingCard.setImageUrl(null);
                    mNowPlayingCard.setLocalImageResourceId(R.drawable.ic_music_default_songs);
                } else {
                    mNowPlayingCard.setImageUrl(imgPath);
                    mNowPlayingCard.setLocalImageResourceId(0);
                }
                if(mRowsAdapter.indexOf(mNowPlayingCardRow) != -1) {
                    //mNowPlayingCardRow在Adapter中, 更新mNowPlayingCardRow的UI
                    mUpdateNowPlayingCardHandler.sendEmptyMessage(0);
                }
            }
        };
        thread.start();
    }

    /**
     * The status is stored on the card even when the row is hidden; only the UI refresh depends on
     * whether the row is in the adapter.
     */
    private void updateNowPlayingCardStatus(int playState) {
        mNowPlayingCard.setPlayStatus(playState);
        if(mRowsAdapter.indexOf(mNowPlayingCardRow) != -1) {
            //mNowPlayingCardRow在Adapter中, 更新mNowPlayingCardRow的UI
            mUpdateNowPlayingCardHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Without a non-empty playlist and a current file, both values stay 0. Example: duration 0
     * with position 35000 becomes -1 and -1, while duration 0 with position -1 is left as -1 and
     * 0.
     */
    private void updatePlaybackProgressPos() {
        if(mPlayerManager != null) {
            int currentPosition = 0;
            int duration = 0;
            if(mPlayerManager.getNowPlayingList() != null && mPlayerManager.getNowPlayingList().size() > 0 && mPlayerManager.getCurrentPlaybackFile() != null) {
                currentPosition = mPlayerManager.getCurrentPosition();
                duration = mPlayerManager.getDuration();
                //Duration == 0 表示正在讀取歌, CurrentPosition是負數-1表示缺少歌曲總長度
                if(duration == 0 && currentPosition >= 0) {
                    currentPosition = -1;
                    duration = -1;
                }
            }
            mNowPlayingCard.setCurrentPosition(currentPosition);
            mNowPlayingCard.setDuration(duration);
            if(mRowsAdapter.indexOf(mNowPlayingCardRow) != -1) {
                //mNowPlayingCardRow在Adapter中, 更新mNowPlayingCardRow的UI
                mUpdateNowPlayingCardHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Zeroes both progress values on the card and refreshes the row only if it is displayed.
     */
    private void resetProgress() {
        mNowPlayingCard.setCurrentPosition(0);
        mNowPlayingCard.setDuration(0);
        if(mRowsAdapter.indexOf(mNowPlayingCardRow) != -1) {
            //mNowPlayingCardRow在Adapter中, 更新mNowPlayingCardRow的UI
            mUpdateNowPlayingCardHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Visibility depends on whether the playlist has entries, not on whether audio is playing, so
     * a paused queue keeps the row visible.
     */
    private void checkNowPlayingCardShowHide() {
        if(mPlayerManager != null && mPlayerManager.getNowPlayingList() != null && mPlayerManager.getNowPlayingList().size() > 0) {
            showNowPlayingCard();
        } else {
            hideNowPlayingCard();
        }
    }

    /**
     * Inserts only when the row is absent, so repeated calls never add a second now-playing row.
     */
    private void showNowPlayingCard() {
        int index = mRowsAdapter.indexOf(mNowPlayingCardRow);
        if(index == -1) {
            mRowsAdapter.add(NOW_PLAYING_INDEX, mNowPlayingCardRow);
        }
    }

    /**
     * Removes only when present; calling it with the row already hidden does nothing.
     */
    private void hideNowPlayingCard() {
        int index = mRowsAdapter.indexOf(mNowPlayingCardRow);
        if(index != -1) {
            mRowsAdapter.remove(mNowPlayingCardRow);
        }
    }

    /**
     * Routes clicks by item type. Link cards open the grid page for their row. Every other Card is
     * dispatched on its Card.Type; types without a branch, and items that are not Cards, are
     * ignored.
     */
    private OnItemViewClickedListener mOnHomeItemViewClickedListener = new OnItemViewClickedListener(){
        @Override
        public void onItemClicked(final Presenter.ViewHolder itemViewHolder
                ,final Object item
                ,final RowPresenter.ViewHolder rowViewHolder
                ,final Row finalRow) {
            if (item instanceof LinkCard) {
                String title = finalRow.getHeaderItem().getName();
                LinkCard linkCard = (LinkCard)item;
                startContentGridActivity(linkCard.getLinkIndex(),title, linkCard.getFullList());
            } else if (item instanceof Card) {
                final Card curCard = (Card)item;
                if (curCard.getType() == Card.Type.PHOTO) {
                    // The photo branch builds the file list from every card in the clicked row and
                    // stores it, with the music-free photo session and the clicked card's id, as
                    // the player's static content. It then starts the player for a result, all on
                    // a worker thread.
                    Thread thread = new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            //Set Up FIle List
                            ConvertRowToFileList convertor = new ConvertRowToFileList<>();
                            ArrayList fileList = convertor.convert(finalRow);

                            QCL_Session session = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
                            PhotoPlayerActivity.setPlayContent(session, fileList, curCard.getId());
                            //Start Photo Player
                            Intent intent = new Intent(mActivity, PhotoPlayerActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_PHOTO_PLAYER);
                        }
                    };
                    thread.start();
                } else if(curCard.getType() == Card.Type.VIDEO){
                    // Video plays only when the card is a MediaCard; its media is cast to
                    // VideoEntry before being handed to playVideo.
                    if(curCard instanceof MediaCard) {
                        VideoEntry media = (VideoEntry) ((MediaCard) item).getMedia();
                        VideoCommonResource.playVideo(mActivity, media, null);
                    }
                }else if(curCard.getType() == Card.Type.MUSIC) {
                    // The row's entries are converted and copied into a new list, then handed to
                    // the player manager with the clicked card's id as the start argument. The
                    // music player screen opens right after.
                    ConvertRowToFileList<QCL_AudioEntry> convertor = new ConvertRowToFileList<>();
                    ArrayList<QCL_AudioEntry> mediaList = convertor.convert(finalRow);
                    ArrayList<QCL_AudioEntry> newList = MusicCommonResource.copyAudioList(mediaList);
                    mPlayerManager.playbackFileList(mActivity, newList, curCard.getId(), null, true);
                    mActivity.startActivity(new Intent(mActivity, MusicPlayerActivity.class));
                } else if(curCard.getType().equals(Card.Type.TEXT)) {
                    QCL_HelperUtil.toastMessage(mActivity, mActivity.getString(R.string.no_files_or_folders), Toast.LENGTH_LONG);
                } else if(curCard.getType().equals(Card.Type.NOW_PLAYING)) {
                    startActivity(new Intent(mActivity, MusicPlayerActivity.class));
                } else if(curCard.getType().equals(Card.Type.DEFAULT)) {
                    // DEFAULT cards react only in the three recently-imported rows, which all show
                    // the same toast text; DEFAULT cards in other rows do nothing.
                    final int rowId = (int)finalRow.getId();
                    switch(rowId) {
                        case VIDEO_RECENTLY_IMPORT_INDEX:
                        case PHOTO_RECENTLY_IMPORT_INDEX:
                        case MUSIC_RECENTLY_IMPORT_INDEX:
                            QCL_HelperUtil.toastMessage(mActivity, "Music Recently import is clicked", Toast.LENGTH_SHORT);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Runs for every provider completion but acts only when the rows adapter is completely empty
     * at that moment. It then adds one placeholder row: NO_FILE when some station had a source
     * path, NO_SOURCE_PATH otherwise.
     */
    private Handler mLoadRowFinishHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(mRowsAdapter != null) {
                if (mRowsAdapter.size() == 0) {
                    if (anyStationHasSourcePath) {
                        //Load data Finished, but no data from API
                        ArrayObjectAdapter noFileAdapter = new ArrayObjectAdapter(new NoFileCardViewPresenter(mActivity));
                        noFileAdapter.add(new Card(Card.Type.NO_FILE));
                        mRowsAdapter.add(new ListRow(noFileAdapter));
                    } else {
                        ArrayObjectAdapter noSetFilePathAdapter = new ArrayObjectAdapter(new NoSetFilePathCardViewPresenter(mActivity));
                        noSetFilePathAdapter.add(new Card(Card.Type.NO_SOURCE_PATH));
                        mRowsAdapter.add(new ListRow(noSetFilePathAdapter));
                    }
                }
            }

            return true;
        }
    });

    /**
     * Clears every row, including the loading rows and the now-playing row, and leaves a single
     * NO_SOURCE_PATH row.
     */
    private Handler mNoSourcePathHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(mRowsAdapter != null) {
                if (mRowsAdapter.size() != 0){
                    mRowsAdapter.clear();
                }
                ArrayObjectAdapter noSetFilePathAdapter = new ArrayObjectAdapter(new NoSetFilePathCardViewPresenter(mActivity));
                noSetFilePathAdapter.add(new Card(Card.Type.NO_SOURCE_PATH));
                mRowsAdapter.add(new ListRow(noSetFilePathAdapter));
            }

            return true;
        }
    });

    /**
     * Remembers the row view, header view and slide layout it last decorated, so the decoration
     * can be undone when selection moves to another row or to a card that takes no banner.
     */
    private OnItemViewSelectedListener mOnItemViewSelectedListener = new OnItemViewSelectedListener() {
        private ListRowView crtSelectedRowView;
        private View crtSelectedHeaderView = null;
        private View additionView;

        @Override
        public void onItemSelected(final Presenter.ViewHolder itemViewHolder, final Object item,
                                   final RowPresenter.ViewHolder rowViewHolder, final Row row) {

            if(item instanceof Card) {
                //紀錄目前選擇的Card
                mCurrentSelectedCard = (Card) item;

                // Only media cards in a ListRowView get the banner; the now-playing card, link
                // cards and other card types take the reset branch below.
                if(rowViewHolder !=null && rowViewHolder.view instanceof ListRowView && !(item instanceof NowPlayingCard) && item instanceof MediaCard) {
                    final ListRowView view = (ListRowView) rowViewHolder.view;
                    final View headerView = rowViewHolder.getHeaderViewHolder().view;
                    final RowHeaderView rowHeaderView = (RowHeaderView) headerView.findViewById(R.id.row_header);
                    Context context = view.getContext();
                    // On moving to a different row, the old row is undone: the banner fades out,
                    // grid and header slide back, and the parent background is cleared. The old
                    // header text is restored from the banner title, because while the banner
                    // showed, the header held the station name.
                    if (crtSelectedRowView != view) {
                        if (additionView != null) {
                            additionView.animate().alpha(0f);
                            crtSelectedRowView.getGridView().animate().translationX(0);
                            ((View) crtSelectedRowView.getParent()).setBackgroundColor(0);

                            if (crtSelectedHeaderView != null) {
                                TextView titleView = (TextView) additionView.findViewById(R.id.home_slide_title);
                                ((RowHeaderView) crtSelectedHeaderView.findViewById(R.id.row_header)).setText(titleView.getText());
                                crtSelectedHeaderView.animate().translationX(0);
                            }
                        }
                    }

                    additionView = view.findViewById(R.id.home_slide_item_layout);
                    if(additionView != null) {
                        // Each of the nine content row ids sets a station title, an icon and a
                        // parent background colour here.
                        int iconResId = 0;
                        int titleStrRes = 0;
                        switch ((int) row.getId()) {
                            case PHOTO_RECENTLY_IMPORT_INDEX:
                            case PHOTO_RECENT_PHOTO_SHOOT_INDEX:
                                titleStrRes = PhotoCommonResource.getResource(R.string.qumagie_station, R.string.photo_station);
                                iconResId = R.drawable.main_page_photo;
                                ((View) view.getParent()).setBackgroundResource(R.color.home_slide_background_photo);
                                break;
                            case VIDEO_RECENTLY_WATCHED_INDEX:
                            case VIDEO_RECENTLY_IMPORT_INDEX:
                                titleStrRes = R.string.video_station;
                                iconResId = R.drawable.main_page_video;
                                ((View) view.getParent()).setBackgroundResource(R.color.home_slide_background_video);
                                break;
                            case MUSIC_RANDOM_100_INDEX:
                            case MUSIC_RECENTLY_IMPORT_INDEX:
                            case MUSIC_FREQUENTLY_PLAY_INDEX:
                            case MUSIC_FAVORITE_INDEX:
                            case MUSIC_NEVER_PLAY_INDEX:
                                titleStrRes = R.string.music_station;
                                iconResId = R.drawable.main_page_music;
                                ((View) view.getParent()).setBackgroundResource(R.color.home_slide_background_music);
                                break;
                        }

                        ImageView slideImageView = null;
                        // A card with id 0 shows the banner: the row name moves into the banner
                        // title, and grid and header shift right by start padding plus card width.
                        // Example: 48 px padding and a 200 px width shift both by 248 px, and the
                        // header then shows the station name. Any other card id reverses this and
                        // restores the row name in the header.
                        if (mCurrentSelectedCard.getId() == 0) {
                            slideImageView = (ImageView) additionView.findViewById(R.id.home_slide_image_view);
                            TextView titleView = (TextView) additionView.findViewById(R.id.home_slide_title);
                            titleView.setText(row.getHeaderItem().getName());
                            additionView.setVisibility(View.VISIBLE);
                            additionView.animate().alpha(1f);
                            int padding = context.getResources().getDimensionPixelSize(R.dimen.lb_browse_padding_start);
                            int width = context.getResources().getDimensionPixelSize(R.dimen.music_image_card_width);
                            view.getGridView().animate().translationX(padding + width);
                            headerView.animate().translationX(padding + width);

                            slideImageView.setImageResource(iconResId);
                            rowHeaderView.setText(titleStrRes);
                            // After the banner is shown, this posts a message that makes the rows
                            // adapter fire change notifications.
                            mForceUpdateRows.sendEmptyMessage(0);
                        } else {
                            additionView.animate().alpha(0f);
                            view.getGridView().animate().translationX(0);
                            headerView.animate().translationX(0);

                            rowHeaderView.setText(row.getHeaderItem().getName());
                        }
                    }

                    // The decorated views are recorded only on this path, so the next selection in
                    // another row knows what to undo.
                    this.crtSelectedRowView = view;
                    this.crtSelectedHeaderView = headerView;
                } else {
                    if (additionView != null) {
                        // The reset animations get a listener that ends them at their final values
                        // if cancelled, so an interrupted reset still leaves alpha 0 and
                        // translation 0.
                        additionView.animate().alpha(0f).setListener(onAnimationCanceledListener);
                    }

                    if (crtSelectedHeaderView != null) {
                        crtSelectedHeaderView.animate().translationX(0).setListener(onAnimationCanceledListener);
                    }

                    if (crtSelectedRowView != null) {
                        crtSelectedRowView.getGridView().animate().translationX(0).setListener(onAnimationCanceledListener);
                        ((View) crtSelectedRowView.getParent()).setBackgroundColor(0);
                    }

                    this.crtSelectedRowView = null;
                    this.crtSelectedHeaderView = null;
                    this.additionView = null;

                }
            }

            // The forwarding click listener is attached only when the item view has none, so later
            // selections never replace it. It passes the holder, item and row captured when it was
            // attached to the row holder's click listener, if one is set.
            if(itemViewHolder != null && itemViewHolder.view != null && !itemViewHolder.view.hasOnClickListeners()) {
                itemViewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(rowViewHolder.getOnItemViewClickedListener() != null){
                            rowViewHolder.getOnItemViewClickedListener().onItemClicked(itemViewHolder,item, rowViewHolder,row);
                        }
                    }
                });
            }
        }
    };

    private View.OnClickListener mTitleButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views whose id was never put in the map are ignored. Refresh repeats onCreate's
            // initUI and loadDataAndUpdateUI sequence without re-registering listeners.
            if(mTitleButtonIdMap.containsKey(v.getId())) {
                int id = mTitleButtonIdMap.get(v.getId());
                switch (id) {
                    case TITLE_BUTTON_SEARCH_INDEX:
                        Intent searchIntent = new Intent(mActivity, SearchMediaActivity.class);
                        startActivity(searchIntent);
                        break;
                    case TITLE_BUTTON_REFRESH_INDEX:
                        initUI();
                        loadDataAndUpdateUI();
                        break;
                    default:
                        QCL_HelperUtil.toastMessage(mActivity, "Unknown TitleButton", Toast.LENGTH_SHORT);
                        break;
                }
            }
        }
    };

    /**
     * Status is pushed on every message. Card info is pushed only when the card's media differs by
     * equals from mShowingAudioEntry, or when nothing has been shown yet, so progress and status
     * messages don't resend the track info.
     */
    private Handler mUpdateNowPlayingCardHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(mNowPlayingPresenter != null && mNowPlayingCard != null) {
                mNowPlayingPresenter.updateNowPlayingStatus(mNowPlayingCard);
                // The card's media is assumed to be a QCL_AudioEntry, as set by
                // updateNowPlayingCardInfo.
                if(mShowingAudioEntry == null || !((QCL_AudioEntry)mNowPlayingCard.getMedia()).equals(mShowingAudioEntry)) {
                    mNowPlayingPresenter.updateNowPlayingCardInfo(mNowPlayingCard);
                }
                mShowingAudioEntry = (QCL_AudioEntry) mNowPlayingCard.getMedia();
            }
            return true;
        }
    });

    /**
     * Adding and at once removing a throwaway View makes the rows adapter send an insert and a
     * remove notification, which prompts the list to bind and lay out again after the banner
     * translations.
     */
    private Handler mForceUpdateRows = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            View v = new View(mActivity);
            mRowsAdapter.add(v);
            mRowsAdapter.remove(v);

            return true;
        }
    });

    /**
     * Only cancellation does anything: end() jumps the cancelled animator to its final values. The
     * other callbacks are empty.
     */
    private Animator.AnimatorListener onAnimationCanceledListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animation.end();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Maps the player's numeric status codes onto card updates; codes without a case are ignored.
     * For code 3, the progress set by updatePlaybackProgressPos is then overwritten with 0 and 0
     * by resetProgress, and each step posts its own UI message while the row is displayed. Code 14
     * hides the row without checking the playlist, while codes 0, 3, 4 and 11 re-decide visibility
     * from it.
     */
    private AudioPlayerStatusListener mPlayerStatusChangeListener = new AudioPlayerStatusListener() {
        @Override
        public void onPlayerStatusChanged(int playerStatus) {
            // status codes as reported by AudioPlayerManager
            switch(playerStatus) {
                case 0:
                    resetProgress();
                    checkNowPlayingCardShowHide();
                    updateNowPlayingCardStatus(0);
                    break;
                case 1:
                    updateNowPlayingCardStatus(1);
                    break;
                case 2:
                    updateNowPlayingCardStatus(2);
                    break;
                case 3:
                    updateNowPlayingCardInfo();
                    updateNowPlayingCardStatus(2);
                    updatePlaybackProgressPos();
                    resetProgress();
                    checkNowPlayingCardShowHide();
                    break;
                case 4:
                    updateNowPlayingCardInfo();
                    updateNowPlayingCardStatus(1);
                    updatePlaybackProgressPos();
                    checkNowPlayingCardShowHide();
                    break;
                case 8:
                    updateNowPlayingCardInfo();
                    updatePlaybackProgressPos();
                    break;
                case 11:
                    checkNowPlayingCardShowHide();
                    updatePlaybackProgressPos();
                    break;
                case 12:
                    updateNowPlayingCardInfo();
                    updatePlaybackProgressPos();
                    break;
                case 13:
                    updatePlaybackProgressPos();
                    break;
                case 14:
                    hideNowPlayingCard();
                    break;
            }
        }

        @Override
        public void notifyChange(int changeType) {
            // Only change type 65536 is handled, and it can only show the row, when the playlist
            // has entries; hiding is left to the status codes above.
            if(changeType == 65536) {
                if(mPlayerManager != null && mPlayerManager.getNowPlayingList() != null && mPlayerManager.getNowPlayingList().size() > 0) {
                    showNowPlayingCard();
                }
            }
        }
    };

}
