/*
 * Shows a leanback details screen for one movie, one episode or a whole TV show, with a play
 * action and rows of related videos below it. onViewCreated starts InitDataAsyncTask, which on a
 * worker thread reads the fragment arguments into shared fields and fetches info and episode
 * lists. Its onPostExecute then calls setupUi and setupEventListeners on the main thread, so the
 * UI is built only after those fields are filled. The play action starts playback, a card opens
 * another VideoDetailViewActivity, and returning from a TV-show card runs
 * UpdateTVshowListAsyncTask to refresh the resume label.
 */
package com.zendavel.qmediatv.DetailPageTv.Video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ItemAlignmentFacet;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSMovieImdbInfo;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.TVshowEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.Video.XMLVideoListData;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.ContentPageTv.componet.CustomListRowPresenter;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.VideoListContentProvider;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.Widget.LoadingLinearLayout;
import com.zendavel.qmediatv.card.DetailedCard;
import com.zendavel.qmediatv.card.presenter.CardPresenterSelector;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Acts as its own item click and selection listener; both are registered in setupEventListeners,
 * after the rows exist.
 */
public class VideoDetailViewFragment extends DetailsFragment implements OnItemViewClickedListener, OnItemViewSelectedListener{

    /**
     * Holds the overview row first, then the related rows; setupUi creates it anew and hands it to
     * setAdapter.
     */
    private ArrayObjectAdapter mRowsAdapter;
    public final static String EXTRA_CARD = "card";
    /**
     * Shared-element name that the overview image's enter transition uses in setupUi.
     */
    static final public String TRANSITION_NAME = "t_for_transition";
    /**
     * Intent extra that carries the clicked card's image as JPEG bytes; setupUi decodes it as the
     * overview image and then removes it from the intent.
     */
    public static final String KEY_COVER_IMAGE = "COVER IMAGE";
    /**
     * Request code for opening another detail screen from a card; onActivityResult refreshes
     * TV-show resume data only for this code.
     */
    public static final int REQUEST_CODE_UPDATE_STATUS = 1;
    private Activity mActivity = null;
    private View mRootView = null;
    private VideoEntry mVideoEntry = null;
    private TVshowEntry mTVshowEntry = null;
    /**
     * Taken from the "isPoster" argument; it is passed to the logo presenter and chooses the
     * poster default drawable instead of the video default.
     */
    private boolean mIsShowPosterMode = false;
    /**
     * Id of the single action added to the overview row; UpdateTVshowListAsyncTask finds the
     * action by this id to relabel it.
     */
    private final int ACTION_ID_RESUME_PLAY = 1;
    private VSMovieImdbInfo mMovieImdbInfo = null;
    private QCL_Session mVideoSession = null;
    private VideoListContentProvider mContentProvider = null;
    /**
     * The list the current movie was opened from; mNextMovieList is derived from it, and it is
     * passed on when a next-movie card is opened.
     */
    private ArrayList<VideoEntry> mCurrentMovieList = null;
    /**
     * Up to five movies that follow mVideoEntry in mCurrentMovieList; empty when the current movie
     * is last or is not found.
     */
    private ArrayList<VideoEntry> mNextMovieList = null;
    private ArrayList<VideoEntry> mTVshowSeasonList = null;
    /**
     * Maps each season key to that season's episodes, in getSeasonList order, so the rows appear
     * in that order; the keys are later parsed as long for row header ids.
     */
    private LinkedHashMap<String, ArrayList<VideoEntry>> mTVshowVideoMap = null;
    /**
     * Episodes of the recently played season, or null when the show has no recently played data;
     * onItemClicked searches it before mTVshowVideoMap.
     */
    private ArrayList<VideoEntry> mTVshowSeasonRecentlyPlaySeasonList = null;
    private LoadingLinearLayout mLoadingLayout = null;
    /**
     * Holds the play or resume action; kept as a field so its label can be changed after returning
     * from another screen.
     */
    private ArrayObjectAdapter mActionsAdapter = null;
    /**
     * Passed to the TV-show list request in UpdateTVshowListAsyncTask.
     */
    protected QtsHttpCancelController mCancelController = new QtsHttpCancelController();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Cached once so the worker thread and later callbacks share one Activity reference.
        mActivity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(R.drawable.bg_content_page_video);
        mRootView = view;
        // Overlay shown while the async tasks run; it is added to the view tree only when the root
        // is a FrameLayout, otherwise it is created but never shown.
        mLoadingLayout = new LoadingLinearLayout(getActivity());
        if (mRootView instanceof FrameLayout) {
            ((FrameLayout) mRootView).addView(mLoadingLayout);
        }
        // Runs on the thread pool so the info and episode-list requests stay off the main thread;
        // the rows are built in its onPostExecute.
        new InitDataAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called by DetailsFragment to configure the overview row presenter; it installs an alignment
     * facet with two definitions so the details frame scrolls to a fixed position depending on
     * which view has focus.
     */
    @Override
    protected void setupDetailsOverviewRowPresenter(FullWidthDetailsOverviewRowPresenter presenter) {
        // Align the details frame at fixed offsets when the actions or the
        // description get the focus.

        final ItemAlignmentFacet facet = new ItemAlignmentFacet();
        ItemAlignmentFacet.ItemAlignmentDef facetViewAlignment = new ItemAlignmentFacet.ItemAlignmentDef();
        facetViewAlignment.setItemAlignmentViewId(R.id.details_frame);
        // Default definition: the offset is negated and the percent is 0, so the alignment point
        // sits the actions dimension in pixels above the top edge of details_frame.
        facetViewAlignment.setItemAlignmentOffset(- mActivity.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_align_pos_for_actions));
        facetViewAlignment.setItemAlignmentOffsetPercent(0);

        ItemAlignmentFacet.ItemAlignmentDef facetViewAlignment2 = new ItemAlignmentFacet.ItemAlignmentDef();
        facetViewAlignment2.setItemAlignmentViewId(R.id.details_frame);
        // This definition applies only while the description view holds focus, and uses the
        // description dimension instead.
        facetViewAlignment2.setItemAlignmentFocusViewId(R.id.details_overview_description);
        facetViewAlignment2.setItemAlignmentOffset(- mActivity.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_align_pos_for_description));
        facetViewAlignment2.setItemAlignmentOffsetPercent(0);

        facet.setAlignmentDefs(new ItemAlignmentFacet.ItemAlignmentDef[]{facetViewAlignment,facetViewAlignment2});

        presenter.setFacet(ItemAlignmentFacet.class, facet);
    }

    /**
     * Loads everything setupUi needs; fields written in doInBackground are read in onPostExecute
     * on the main thread after the background work has ended.
     */
    private class InitDataAsyncTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            if(mLoadingLayout != null){
                mLoadingLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            setupUi();
            setupEventListeners();
            if(mLoadingLayout != null){
                mLoadingLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... voids){

            // Session used later in setupUi to build the image URL and uid of every card.
            mVideoSession = QmediaConnectionHelper.getSingletonObject().getVideoSession(new QBW_CommandResultController());
            // Built with tab id -1 and an empty name; in this class the provider is used only for
            // info lookups and season episode lists.
            mContentProvider = new VideoListContentProvider(mActivity, new TabInfo(-1, ""), null);
            Bundle bundle = getArguments();
            if(bundle != null){
                // Any missing argument key leaves its field null, or false for isPoster, and that
                // decides which of the three modes below is taken.
                mVideoEntry = bundle.getParcelable("VideoEntry");
                mTVshowEntry = (TVshowEntry)bundle.getSerializable("tvShow");
                mIsShowPosterMode = bundle.getBoolean("isPoster");
                mCurrentMovieList = (ArrayList<VideoEntry>)bundle.getSerializable("currentMoviesList");
                mTVshowSeasonList = (ArrayList<VideoEntry>)bundle.getSerializable("tvShowSeasonList");
            }
            // Three modes are tried in order: a movie with its source list, a TV show, or an
            // episode with its season list. A VideoEntry without a movie list falls through to the
            // later checks.
            if(mVideoEntry != null && mCurrentMovieList != null){
                mMovieImdbInfo = mContentProvider.getImdbInfo(mVideoEntry);
                // collect up to 5 movies following the current one
                mNextMovieList = new ArrayList<>();
                // Worked example: list A to H with the current movie B at index 1. At i=1
                // currentIndex becomes 1 but nothing is added, i=2 to 6 add C to G, and at i=7 the
                // size is 5 so the loop stops. If the id is never found, the list stays empty.
                int currentIndex = -1;
                for(int i = 0 ; i < mCurrentMovieList.size(); i++){
                    //find current video index
                    if(mVideoEntry.getMediaId().equals(mCurrentMovieList.get(i).getMediaId())){
                        currentIndex = i;
                    }
                    // Checked before the add, so the list never holds more than five entries.
                    if(mNextMovieList.size() == 5){
                        break;
                    }
                    // A later entry with the same media id resets currentIndex to its own index
                    // and is itself skipped.
                    if(currentIndex != -1 && i > currentIndex){
                        mNextMovieList.add(mCurrentMovieList.get(i));
                    }
                }
            }else if(mTVshowEntry != null){
                // One episode-list request per season, in season-list order; each value is the
                // list returned for that season key.
                mTVshowVideoMap = new LinkedHashMap<>();
                for(int i = 0; i < mTVshowEntry.getSeasonList().size(); i++){
                    mTVshowVideoMap.put(mTVshowEntry.getSeasonList().get(i), mContentProvider.getTVshowSeasonVideoList(mTVshowEntry, mTVshowEntry.getSeasonList().get(i)));

                }
                try {
                    mTVshowSeasonRecentlyPlaySeasonList = null;
                    // A show counts as recently played when it has a nonzero season or positive
                    // progress; setupUi, onItemClicked and UpdateTVshowListAsyncTask repeat the
                    // same test.
                    if(mTVshowEntry != null && (mTVshowEntry.getRecentlyPlaySeason() != 0 || mTVshowEntry.getRecentlyPlayProgress() > 0)) {
                        mTVshowSeasonRecentlyPlaySeasonList = new ArrayList<>();
                        mTVshowSeasonRecentlyPlaySeasonList.addAll(mContentProvider.getTVshowSeasonVideoList(mTVshowEntry, Integer.toString(mTVshowEntry.getRecentlyPlaySeason())));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if(mTVshowSeasonList != null){
                // Episode opened from a season: only its info is fetched, since the season list
                // itself came in the arguments.
                mMovieImdbInfo = mContentProvider.getImdbInfo(mVideoEntry);
            }

            return null;
        }

    }

    /**
     * Builds the detail card, overview presenter, action and related rows from the fields
     * InitDataAsyncTask filled, then sets the adapter and releases the entrance transition; it
     * must run on the main thread after loading.
     */
    private void setupUi() {
        DetailedCard detailCard = new DetailedCard();
        // Movie or episode info takes priority over TV-show data; with neither, the card gets only
        // the image fields set below.
        if(mMovieImdbInfo != null){
            // The rating is concatenated as text, so a rating of 8 is shown as "8/10".
            detailCard.setRating(mMovieImdbInfo.getRating() + "/10");
            detailCard.setType(mMovieImdbInfo.getGenre());
            detailCard.setDate(mMovieImdbInfo.getYear());
            detailCard.setDirector(mMovieImdbInfo.getCreators());
            detailCard.setCast(mMovieImdbInfo.getActors());
            detailCard.setOutline(mMovieImdbInfo.getOutline());
            // The source label is chosen by a substring of the id; an id that matches none of the
            // three keeps no reference.
            if(!mMovieImdbInfo.getImdbId().isEmpty()){
                if(mMovieImdbInfo.getImdbId().contains("imdb")){
                    detailCard.setReference(mActivity.getString(R.string.ref_imdb));
                }else if(mMovieImdbInfo.getImdbId().contains("tmdb")){
                    detailCard.setReference(mActivity.getString(R.string.ref_tmdb));
                }else if(mMovieImdbInfo.getImdbId().contains("atmoviescraper")){
                    detailCard.setReference(mActivity.getString(R.string.ref_atmoviescraper));
                }
            }
        }else if(mTVshowEntry != null){
            detailCard.setRating(mTVshowEntry.getRating() + "/10");
            detailCard.setType(mTVshowEntry.getGenre());
            // A TV show is given date 0 here instead of a year.
            detailCard.setDate(0);
            detailCard.setDirector(mTVshowEntry.getCreators());
            detailCard.setCast(mTVshowEntry.getActors());
            detailCard.setOutline(mTVshowEntry.getOutline());
            if(!mTVshowEntry.getImdbId().isEmpty()){
                if(mTVshowEntry.getImdbId().contains("imdb")){
                    detailCard.setReference(mActivity.getString(R.string.ref_imdb));
                }else if(mTVshowEntry.getImdbId().contains("tmdb")){
                    detailCard.setReference(mActivity.getString(R.string.ref_tmdb));
                }else if(mTVshowEntry.getImdbId().contains("tvdb")){
                    detailCard.setReference(mActivity.getString(R.string.ref_tvdb));
                }
            }
        }
        String videoUrl = "";
        String videoUid = "";
        if(mVideoEntry != null){
            // A non-empty poster path wins over the generic video image URL; the uid is computed
            // separately and stored beside the URL.
            if(mVideoEntry.getPosterPath() != null && !mVideoEntry.getPosterPath().isEmpty()){
                videoUrl = ImageDisplayHelper.getVS_ImagePosterUrl(mVideoSession, mVideoEntry.getPosterPath(), false);
            }else {
                videoUrl = ImageDisplayHelper.getVS_ImageUrl(mVideoSession, mVideoEntry, false);
            }
            videoUid = ImageDisplayHelper.getVS_ImageUID(mVideoSession, mVideoEntry,false);
        }else if(mTVshowEntry != null){
            if(mTVshowEntry.getPosterPath() != null && !mTVshowEntry.getPosterPath().isEmpty()){
                videoUrl = ImageDisplayHelper.getVS_ImagePosterUrl(mVideoSession, mTVshowEntry.getPosterPath(), true);
            }else {
                videoUrl = ImageDisplayHelper.getVS_ImageUrl(mVideoSession, mTVshowEntry.getFirstVideoMediaId(), false);
            }
            // For a TV show the uid call also takes the URL chosen above, unlike the video case.
            videoUid = ImageDisplayHelper.getVS_ImageUID(mVideoSession, mTVshowEntry, videoUrl,false);
        }
        detailCard.setImageUrl(videoUrl);
        detailCard.setImageUid(videoUid);
        // The logo presenter receives the same poster-mode flag that picks the default drawable
        // further down.
        VideoDetailsOverviewLogoPresenter verticalPrestner = new VideoDetailsOverviewLogoPresenter();
        verticalPrestner.setIsShowPosterMode(mIsShowPosterMode);
        VideoFullWidthDetailsOverviewRowPresenter detailsPresenter =  new VideoFullWidthDetailsOverviewRowPresenter(new VideoDetailsDescriptionPresenter(mActivity), verticalPrestner) {
            @Override
            protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
                RowPresenter.ViewHolder viewHolder = super.createRowViewHolder(parent);

                // modify the backgrounds for the action list (NOTE:The list consists of action _and_ the content
                // within the description)
                View actionContainer
                        = viewHolder.view.findViewById(R.id.details_overview_actions_background);
                actionContainer.setBackgroundColor(
                        mActivity.getResources().getColor(R.color.detail_view_actionbar_background));

                return viewHolder;
            }
        };

        if(mVideoEntry != null){
            // An extended season of -1 means the entry is not an episode; otherwise, for example,
            // season 2 episode 5 gives detail_seasons_title formatted with 2 and 5, then a space
            // and the episode title.
            if(mVideoEntry.getExtSeason() != -1){
                String title = String.format(mActivity.getString(R.string.detail_seasons_title), mVideoEntry.getExtSeason(), mVideoEntry.getEpisodeOrder())
                        + " " +
                        mVideoEntry.getPictureTitle();
                detailsPresenter.setTitle(title);
            }else {
                detailsPresenter.setTitle(mVideoEntry.getPictureTitle());
            }
            String footage = VideoCommonResource.convertDuration(mVideoEntry.getDuration());
            detailsPresenter.setFootage(footage);
        }else if(mTVshowEntry != null){
            detailsPresenter.setTitle(mTVshowEntry.getTvName());
            // For a show the footage line holds the season and episode counts instead of a
            // duration.
            String footage = String.format(mActivity.getString(R.string.detail_seasons_episodes_count), mTVshowEntry.getSeasonList().size(), mTVshowEntry.getVideoCount());
            detailsPresenter.setFootage(footage);
        }
        FullWidthDetailsOverviewSharedElementHelper helper = new FullWidthDetailsOverviewSharedElementHelper();
        // The overview image enters as the shared element named TRANSITION_NAME.
        helper.setSharedElementEnterTransition(mActivity, TRANSITION_NAME);
        detailsPresenter.setListener(helper);
        // The overview row takes no part in the fragment's own entrance transition and is left to
        // the shared-element transition.
        detailsPresenter.setParticipatingEntranceTransition(false);

        // Paired with startEntranceTransition at the end of this method, so the transition is held
        // until the adapter is set.
        prepareEntranceTransition();

        CustomListRowPresenter rowPresenter = new CustomListRowPresenter();
        rowPresenter.setShadowEnabled(false);

        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        // set detail background and style
        presenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);

        // Only CardListRow rows get the presenter with shadows disabled; the ListRow instances
        // added below use a separate CustomListRowPresenter with its default settings.
        presenterSelector.addClassPresenter(CardListRow.class, rowPresenter);
        presenterSelector.addClassPresenter(ListRow.class, new CustomListRowPresenter());
        mRowsAdapter = new ArrayObjectAdapter(presenterSelector);

        DetailsOverviewRow row = new DetailsOverviewRow(detailCard);


        // When this screen was opened from a card in onItemClicked, that card's image arrives here
        // as JPEG bytes.
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            if (intent.hasExtra(KEY_COVER_IMAGE)) {
                byte[] bytes = intent.getByteArrayExtra(KEY_COVER_IMAGE);
                if (bytes != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    row.setImageBitmap(mActivity.getApplicationContext(), bitmap);
                }
                // Removed after the first use, so only the first setupUi call on this activity's
                // intent sees the bytes.
                intent.removeExtra(KEY_COVER_IMAGE);
            }
        }
        // Recorded before the fallback below, so the presenter knows whether the image is a
        // placeholder.
        verticalPrestner.setIsDefaultImage((row.getImageDrawable() == null));
        if(row.getImageDrawable() == null){
            int id = -1;
            if(mIsShowPosterMode){
                id = R.drawable.video_default_poster;
            }else{
                id = R.drawable.video_default_video;
            }
            row.setImageDrawable(mActivity.getResources().getDrawable(id, null));
        }
        mActionsAdapter = new ArrayObjectAdapter();
        // Example: recently played season 3, episode order 4 gives resume_play, a space, then
        // detail_seasons_title formatted with 3 and 4; without recent data the label is plain
        // play. Both labels use ACTION_ID_RESUME_PLAY.
        if(mTVshowEntry != null && (mTVshowEntry.getRecentlyPlaySeason() != 0 || mTVshowEntry.getRecentlyPlayProgress() > 0)){
            String season = String.format(mActivity.getString(R.string.detail_seasons_title),
                    mTVshowEntry.getRecentlyPlaySeason(), mTVshowEntry.getRecentlyPlaySeasonOrder());
            mActionsAdapter.add(new Action(ACTION_ID_RESUME_PLAY, mActivity.getString(R.string.resume_play) + " " + season));
        }else{
            mActionsAdapter.add(new Action(ACTION_ID_RESUME_PLAY, mActivity.getString(R.string.play)));
        }
        row.setActionsAdapter(mActionsAdapter);
        mRowsAdapter.add(row);

        // Only one kind of related row set is shown, checked in order: next movies, then TV-show
        // seasons, then the episode's season list; an empty next list falls through to the later
        // checks.
        if(mNextMovieList != null && mNextMovieList.size() > 0){
            CardPresenterSelector cardPresenter = QmediaShareResource.getCardPresenterSelector(mActivity);

            ArrayObjectAdapter adapter = new ArrayObjectAdapter(cardPresenter);
            for(int i = 0; i < mNextMovieList.size(); i++){
                MediaCard<VideoEntry> card = new MediaCard(Card.Type.VIDEO_POSTER);
                card.setMedia(mNextMovieList.get(i));
                card.setTitle(mNextMovieList.get(i).getPictureTitle());
                card.setDescription(VideoCommonResource.convertDuration(mNextMovieList.get(i).getDuration()));
                String url = "";
                if(mNextMovieList.get(i).getPosterPath() != null && !mNextMovieList.get(i).getPosterPath().isEmpty()){
                    url = ImageDisplayHelper.getVS_ImagePosterUrl(mVideoSession, mNextMovieList.get(i).getPosterPath(), false);
                }else{
                    url = ImageDisplayHelper.getVS_ImageUrl(mVideoSession, mNextMovieList.get(i), false);
                }
                // An empty URL means no image, so the card shows a bundled poster drawable instead
                // of loading one.
                if (url.equals("")) {
                    card.setLocalImageResourceId(R.drawable.video_default_poster);
                }else{
                    card.setImageUrl(url);
                    card.setImageUid(ImageDisplayHelper.getVS_ImageUID(mVideoSession, mNextMovieList.get(i),false));
                }
                adapter.add(card);
            }
            // Header id 1 is fixed here; only the per-season rows below use the season number as
            // the id.
            HeaderItem header = new HeaderItem(1, mActivity.getString(R.string.detail_next_movies));
            mRowsAdapter.add(new ListRow(header, adapter));
        }else if(mTVshowVideoMap != null && mTVshowVideoMap.size() > 0){
            CardPresenterSelector cardPresenter = QmediaShareResource.getCardPresenterSelector(mActivity);
            // Iterates in insertion order, so the seasons appear as ordered in getSeasonList, each
            // in its own row.
            Iterator iterator = mTVshowVideoMap.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry entry = (Map.Entry)iterator.next();
                ArrayObjectAdapter adapter = new ArrayObjectAdapter(cardPresenter);
                ArrayList<VideoEntry> seriesVideoList = (ArrayList<VideoEntry>)entry.getValue();
                for(int i = 0; i < seriesVideoList.size(); i++){
                    MediaCard<VideoEntry> card = new MediaCard(Card.Type.VIDEO);
                    card.setMedia(seriesVideoList.get(i));
                    card.setTitle(seriesVideoList.get(i).getPictureTitle());
                    card.setDescription(VideoCommonResource.convertDuration(seriesVideoList.get(i).getDuration()));
                    String url = "";
                    if(seriesVideoList.get(i).getPosterPath() != null && !seriesVideoList.get(i).getPosterPath().isEmpty()){
                        url = ImageDisplayHelper.getVS_ImagePosterUrl(mVideoSession, seriesVideoList.get(i).getPosterPath(), false);
                    }else{
                        url = ImageDisplayHelper.getVS_ImageUrl(mVideoSession, seriesVideoList.get(i), false);
                    }
                    if (url.equals("")) {
                        card.setLocalImageResourceId(R.drawable.video_default_video);
                    }else{
                        card.setImageUrl(url);
                        card.setImageUid(ImageDisplayHelper.getVS_ImageUID(mVideoSession, seriesVideoList.get(i),false));
                    }
                    adapter.add(card);
                }
                // The season key must parse as a long; onItemClicked maps the header id back with
                // Long.toString to find the season, so key "2" gives id 2 and back "2".
                HeaderItem header = new HeaderItem(Long.parseLong((String)entry.getKey()), String.format(mActivity.getString(R.string.tv_show_season),entry.getKey()));
                mRowsAdapter.add(new ListRow(header, adapter));
            }
        }else if(mTVshowSeasonList != null){
            CardPresenterSelector cardPresenter = QmediaShareResource.getCardPresenterSelector(mActivity);

            ArrayObjectAdapter adapter = new ArrayObjectAdapter(cardPresenter);
            for(int i = 0; i < mTVshowSeasonList.size(); i++){
                MediaCard<VideoEntry> card = new MediaCard(Card.Type.VIDEO);
                card.setMedia(mTVshowSeasonList.get(i));
                card.setTitle(mTVshowSeasonList.get(i).getPictureTitle());
                card.setDescription(VideoCommonResource.convertDuration(mTVshowSeasonList.get(i).getDuration()));
                String url = "";
                if(mTVshowSeasonList.get(i).getPosterPath() != null && !mTVshowSeasonList.get(i).getPosterPath().isEmpty()){
                    url = ImageDisplayHelper.getVS_ImagePosterUrl(mVideoSession, mTVshowSeasonList.get(i).getPosterPath(), false);
                }else{
                    url = ImageDisplayHelper.getVS_ImageUrl(mVideoSession, mTVshowSeasonList.get(i), false);
                }
                if (url.equals("")) {
                    card.setLocalImageResourceId(R.drawable.video_default_poster);
                }else{
                    card.setImageUrl(url);
                    card.setImageUid(ImageDisplayHelper.getVS_ImageUID(mVideoSession, mTVshowSeasonList.get(i),false));
                }
                adapter.add(card);

            }
            // Uses mVideoEntry from the arguments; the season number shown is that of the opened
            // episode.
            HeaderItem header = new HeaderItem(1, String.format(mActivity.getString(R.string.tv_show_season), Integer.toString(mVideoEntry.getExtSeason())));
            mRowsAdapter.add(new ListRow(header, adapter));
        }
        setAdapter(mRowsAdapter);
        // Releases the transition held by prepareEntranceTransition after 500 ms rather than at
        // once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startEntranceTransition();
            }
        }, 500);
    }

    /**
     * Called from onPostExecute after setupUi, so both listeners are attached once the rows exist.
     */
    private void setupEventListeners() {
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);

    }

    /**
     * Handles both the overview action and the related-row cards: an Action starts playback, and
     * any other item is cast to MediaCard.
     */
    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder,
                              Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof Action) {
            // setupUi adds only ACTION_ID_RESUME_PLAY (1); an action with id 3 would move the
            // selection to row 1, the first related row.
            if (((Action) item).getId() == 3) {
                setSelectedPosition(1);
            } else {
                if(mVideoEntry != null) {
                    // An episode opened from a season plays with that season as its list; a movie
                    // is played with no list.
                    if (mTVshowSeasonList != null) {
                        VideoCommonResource.playVideo(mActivity, mVideoEntry, mTVshowSeasonList, 1);
                    } else {
                        VideoCommonResource.playVideo(mActivity, mVideoEntry, null, 1);
                    }
                }else if(mTVshowEntry != null){
                    try {
                        VideoEntry preferVideoEntry = null;
                        //Play previous play episode if exist
                        ArrayList<VideoEntry> targetList = (mTVshowSeasonRecentlyPlaySeasonList != null && mTVshowSeasonRecentlyPlaySeasonList.size() > 0 ? mTVshowSeasonRecentlyPlaySeasonList : mTVshowVideoMap.get(Integer.toString(mTVshowEntry.getRecentlyPlaySeason())));
                        if(targetList != null) {
                            for (int j = 0; j < targetList.size(); j++) {
                                if (targetList.get(j).getMediaId().equals(mTVshowEntry.getRecentlyPlayMediaId())) {
                                    preferVideoEntry = targetList.get(j);
                                    break;
                                }
                            }
                        }
                        // Only a show with no recently played data falls back to the first episode
                        // of the first season in map order.
                        if(preferVideoEntry == null && !(mTVshowEntry.getRecentlyPlaySeason() != 0 || mTVshowEntry.getRecentlyPlayProgress() > 0) && mTVshowVideoMap != null && mTVshowVideoMap.size() > 0) {
                            targetList = mTVshowVideoMap.values().iterator().next();
                            if(targetList != null && targetList.size() > 0) {
                                preferVideoEntry = targetList.get(0);
                            }
                        }
                        if(preferVideoEntry != null) {
                            // The list passed along is whichever list the chosen episode was found
                            // in.
                            VideoCommonResource.playVideo(mActivity, preferVideoEntry, targetList, 1);
                        }else{
                            DebugLog.log("VideoDetailViewFragment - No video source found");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    DebugLog.log("VideoDetailViewFragment - No video source found");
                }
            }
        } else {
            // A card opens a new detail screen; its state is handed over through static setters on
            // VideoDetailViewActivity before the intent is sent.
            Intent intent = new Intent(mActivity, VideoDetailViewActivity.class);
            // The bytes may be null when the view has no image; setupUi on the new screen skips
            // null bytes.
            intent.putExtra(KEY_COVER_IMAGE, getByteArray(itemViewHolder.view));
            VideoDetailViewActivity.setVideoEntry((VideoEntry)(((MediaCard) item).getMedia()));
            // Movie mode: the next screen shows the chosen movie in poster mode with the same
            // source list, and this screen finishes.
            if(mTVshowEntry == null && mTVshowSeasonList == null) {
                VideoDetailViewActivity.setTVshowEntry(null);
                VideoDetailViewActivity.setCurrentMoviesList(mCurrentMovieList);
                VideoDetailViewActivity.setTVshowSeasonList(null);
                VideoDetailViewActivity.isShowPosterMode(true); // VideoEntry Selected type is movie so we use poster mode
                mActivity.finish();
            }else if(mTVshowVideoMap != null){
                VideoDetailViewActivity.setTVshowEntry(null);
                VideoDetailViewActivity.setCurrentMoviesList(null);
                VideoDetailViewActivity.setTVshowSeasonList(mTVshowVideoMap.get(Long.toString(row.getHeaderItem().getId())));
                VideoDetailViewActivity.isShowPosterMode(false);


            }else if(mTVshowSeasonList != null){
                VideoDetailViewActivity.setTVshowEntry(null);
                VideoDetailViewActivity.setCurrentMoviesList(null);
                VideoDetailViewActivity.setTVshowSeasonList(mTVshowSeasonList);
                VideoDetailViewActivity.isShowPosterMode(false);
                mActivity.finish();
            }
            startActivityForResult(intent, REQUEST_CODE_UPDATE_STATUS);
        }
    }

    /**
     * The first time an item view is selected it gets a click listener that forwards to the row's
     * clicked listener, so a direct click on the view reaches onItemClicked; the
     * hasOnClickListeners check stops a second listener from being set.
     */
    @Override
    public void onItemSelected(final Presenter.ViewHolder viewHolder, final Object item,
                               final RowPresenter.ViewHolder rowViewHolder, final Row row) {
        if (viewHolder != null && viewHolder.view != null && !viewHolder.view.hasOnClickListeners()) {
            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rowViewHolder.getOnItemViewClickedListener() != null) {
                        rowViewHolder.getOnItemViewClickedListener().onItemClicked(viewHolder, item, rowViewHolder, row);
                    }
                }
            });
        }
    }


    /**
     * The result code and data are not inspected; only a TV show is refreshed, since only that
     * mode shows resume data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_UPDATE_STATUS){
            //Update ui by tvshow entry recently play data
            if(mTVshowEntry != null){
                new UpdateTVshowListAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Returns the card's main image as JPEG at quality 100, or null when the view is not an
     * ImageCardView or has no image yet.
     */
    private byte[] getByteArray(View view ) {
        byte[] bytes = null;
        Drawable drawable = (view instanceof ImageCardView) ? ((ImageCardView)view).getMainImage() : null;
        if (drawable != null) {
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            bytes = stream.toByteArray();
        }
        return bytes;
    }
    /**
     * Reloads the show's entry from the server after returning from an episode, then refreshes the
     * recent-season list and the resume action label.
     */
    private class UpdateTVshowListAsyncTask extends AsyncTask<Long, Void ,Boolean>{
        /**
         * Server result of the list request; only 0 lets the entry and recent list be updated.
         */
        private int resultCode = -1;
        /**
         * Set only when the recent-season reload ends without an exception, so after a failure
         * onPostExecute keeps the previous list.
         */
        private boolean mRecentListLoaded = false;
        private ArrayList<VideoEntry> mRecentList = null;
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            if(mLoadingLayout != null){
                mLoadingLayout.setVisibility(View.VISIBLE);
            }
        }
        @Override
        protected Boolean doInBackground(Long... params){
            VideoStationAPI videoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(getActivity().getApplicationContext()).getVideoStationAPI();
            if(videoStationAPI != null) {
                XMLVideoListData tvList = new XMLVideoListData();
                String classification = mTVshowEntry.getClassificationId();
                // The request asks for count 1000 of the show's classification; a show missing
                // from the returned list keeps its previous data.
                int start = 1;
                int startIndex = 0;
                int count = 1000;
                this.resultCode = videoStationAPI.getTVshowList(tvList, classification, start, startIndex, 1, count, "", "", "", "", mCancelController);
                if(this.resultCode == 0){
                    //traverse TV show list
                    for(int i = 0 ; i < tvList.getTVshowlist().size(); i++){
                        // Matched by tv id; copyFrom updates the shared mTVshowEntry in place,
                        // which onItemClicked and onPostExecute read afterwards.
                        if(mTVshowEntry.getTvId().equals(tvList.getTVshowlist().get(i).getTvId())){
                            mTVshowEntry.copyFrom(tvList.getTVshowlist().get(i));
                            break;
                        }
                    }
                    try {
                        // With no recent data mRecentList stays null, and once it is copied in
                        // onPostExecute, onItemClicked falls back to mTVshowVideoMap.
                        if(mTVshowEntry.getRecentlyPlaySeason() != 0 || mTVshowEntry.getRecentlyPlayProgress() > 0) {
                            mRecentList = new ArrayList<>();
                            mRecentList.addAll(mContentProvider.getTVshowSeasonVideoList(mTVshowEntry, Integer.toString(mTVshowEntry.getRecentlyPlaySeason())));
                        }
                        mRecentListLoaded = true;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                DebugLog.log("(UpdateTVshowListAsyncTask)S: " + mTVshowEntry.getRecentlyPlaySeason() + " E: " + mTVshowEntry.getRecentlyPlaySeasonOrder());
                // Returns true whenever the API object exists, whether or not the request
                // succeeded.
                return true;
            }else {
                return false;
            }
        }
        @Override
        protected void onPostExecute(Boolean result){
            if(mRecentListLoaded){
                // Assigned on the main thread, so onItemClicked sees either the old list or the
                // complete new one.
                mTVshowSeasonRecentlyPlaySeasonList = mRecentList;
            }
            // refresh the resume play label with the latest recently played episode
            for(int i = 0; i < mActionsAdapter.size(); i++){
                Action action = (Action)mActionsAdapter.get(i);
                // With no recent data the label is left as it was, for example plain play.
                if(action.getId() == ACTION_ID_RESUME_PLAY && mTVshowEntry != null && (mTVshowEntry.getRecentlyPlaySeason() != 0 || mTVshowEntry.getRecentlyPlayProgress() > 0)){

                    String season = String.format(mActivity.getString(R.string.detail_seasons_title),
                            mTVshowEntry.getRecentlyPlaySeason(), mTVshowEntry.getRecentlyPlaySeasonOrder());
                    action.setLabel1(mActivity.getString(R.string.resume_play) + " " + season);
                    // Changing the label does not notify the adapter by itself; this re-binds only
                    // the changed item.
                    mActionsAdapter.notifyArrayItemRangeChanged(i, 1);
                }
            }
            if(mLoadingLayout != null){
                mLoadingLayout.setVisibility(View.GONE);
            }

        }
    }

}
