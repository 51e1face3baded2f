/*
 * Runs video playback for the TV player on Leanback's playback fragment, with a
 * VideoMediaPlayerGlue doing the actual player work. onCreate builds the glue and takes the
 * playlist from the static field or the launching intent. It borrows the video and subtitle
 * surfaces from a sibling fragment tagged "VideoSurfaceFragment" and builds a rows adapter that
 * starts with the controls row. onViewCreated starts the item chosen by the intent and, for
 * playlists of two or more videos, adds a row of clickable cards. Lifecycle callbacks,
 * sub-activity results and the back key are all routed through the glue; the static playlist
 * persists across instances until onDestroy clears it.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.app.PlaybackSupportFragmentGlueHost;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewSelectedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ListRowView;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ViewHolderTask;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.MediaPlayerTv.MediaPlayerGlue;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Splash.SplashActivity;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.card.presenter.CardPresenterSelector;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;
import com.zendavel.qmediatv.model.VideoInfo;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * mSelectedCard and mIsControlRowHidden exist so dispatchKeyEvent can decide whether the back key
 * scrolls the playlist row or falls through to the host.
 */
public class VideoPlayerFragment extends PlaybackSupportFragment{
    public static final String TAG = "VideoPlayerFragment";
    private static final String URL = "http://techslides.com/demos/sample-videos/small.mp4";
    /**
     * Created in initGlue during onCreate; the lifecycle and result callbacks below use it without
     * a null check, so onCreate must run first.
     */
    private VideoMediaPlayerGlue mGlue;
    private ArrayObjectAdapter mRowsAdapter;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mSurface;
    private FrameLayout mSurfaceFrame;
    private SurfaceView mSubtitleSurface;
    /**
     * Last focused MediaCard, updated by mOnItemViewSelectedListener; reset to null when focus
     * moves to anything that is not a card.
     */
    private MediaCard mSelectedCard = null;
    /**
     * Request codes matched in onActivityResult; code 1000 is used there as well, to relaunch the
     * intent returned for REQUEST_CODE_MXPLAYER.
     */
    public static final int REQUEST_CODE_LANGUAGE = 1;
    public static final int REQUEST_CODE_BOOKMARK = 2;
    public static final int REQUEST_CODE_MXPLAYER = 3;
    public static final int REQUEST_CODE_SELECT_PLAYER = 4;
    /**
     * Set by mOnFadeCompleteListener when the controls overlay finishes fading in or out.
     */
    protected boolean mIsControlRowHidden = false;
    /**
     * Static, so it is shared by every instance; filled by setVideoInfoList or by initGlue from
     * the "playlist" extra, and cleared in onDestroy.
     */
    private static ArrayList<VideoInfo> mVideoInfoList = null;

    /**
     * Registered in onCreate right after the pixel format is chosen.
     */
    private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Re-attaches all three views each time the surface is created, because
            // surfaceDestroyed detaches them from the glue.
            mGlue.setSurfaceView(mSurfaceFrame, mSurface, mSubtitleSurface);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int width, int height) {
            // Only logs the format; the format itself is picked in onCreate from the
            // "chroma_format" preference.
            if (format == PixelFormat.RGBX_8888) {
                Log.d(TAG, "Pixel format is RGBX_8888");
            } else if (format == PixelFormat.RGB_565) {
                Log.d(TAG, "Pixel format is RGB_565");
            } else if (format == ImageFormat.YV12) {
                Log.d(TAG, "Pixel format is YV12");
            } else {
                Log.d(TAG, "Pixel format is other/unknown");
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
			// Pauses first, then detaches the surface, then stops progress updates; nothing
			// renders or updates again until surfaceCreated re-attaches.
			mGlue.pause();
			mGlue.destroySurfaceView();
            mGlue.enableProgressUpdating(false);
        }
    };

    /**
     * Registered in onCreate; the flag it keeps is only read by dispatchKeyEvent.
     */
    private OnFadeCompleteListener mOnFadeCompleteListener = new OnFadeCompleteListener() {
        @Override
        public void onFadeInComplete() {
            mIsControlRowHidden = false;
        }

        @Override
        public void onFadeOutComplete() {
            mIsControlRowHidden = true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup glue layer
        initGlue();
        // The surface views belong to another fragment in the same manager. If its view does not
        // exist yet, onCreate returns early, leaving mSurface null and no adapter set;
        // onViewCreated checks mSurface before doing anything.
        View videoViewLayout = getFragmentManager().findFragmentByTag("VideoSurfaceFragment").getView();
        if (videoViewLayout == null) {
            return;
        }

        mSurface = videoViewLayout.findViewById(R.id.video_player_surface);
        // Paints the root view black so areas the video does not cover stay black.
        mSurface.getRootView().setBackgroundColor(0xFF000000);
        mSurfaceHolder = mSurface.getHolder();

        mSubtitleSurface = videoViewLayout.findViewById(R.id.video_subtitles_surface);
        // The subtitle surface sits above the video surface in z-order and is transparent, so only
        // the subtitle pixels cover the video.
        mSubtitleSurface.setZOrderMediaOverlay(true);
        mSubtitleSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
        
        mSurfaceFrame = videoViewLayout.findViewById(R.id.video_surface_layout);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // "YV12" selects YV12, "RV16" selects RGB_565, and any other value, including the
        // missing-key default "", selects RGBX_8888.
        String chroma = prefs.getString("chroma_format", "");

        if (chroma.equals("YV12")) {
            mSurfaceHolder.setFormat(ImageFormat.YV12);
        } else if (chroma.equals("RV16")) {
            mSurfaceHolder.setFormat(PixelFormat.RGB_565);
        } else
            mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);

        // The callback handles later surface recreation; the direct setSurfaceView call attaches
        // the views right away without waiting for surfaceCreated.
        mSurfaceHolder.addCallback(mSurfaceHolderCallback);
        mGlue.setSurfaceView(mSurfaceFrame, mSurface, mSubtitleSurface);

        setBackgroundType(PlaybackSupportFragment.BG_LIGHT);

        // Build row for playback controls
        PlaybackControlsRowPresenter playbackControlsPresenter = (PlaybackControlsRowPresenter) mGlue.getPlaybackRowPresenter();
        // Maps row classes to presenters: ListRow for the playlist row added in onViewCreated,
        // PlaybackControlsRow for the glue's controls presenter.
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
        presenterSelector.addClassPresenter(PlaybackControlsRow.class, playbackControlsPresenter);

        // Add playback controls row
        mRowsAdapter = new ArrayObjectAdapter(presenterSelector);
        // The controls row becomes index 0 of mRowsAdapter; the playlist ListRow is appended after
        // it.
        addPlaybackControlsRow();
        setOnItemViewSelectedListener(mOnItemViewSelectedListener);
        setFadeCompleteListener(mOnFadeCompleteListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mSurface is non-null only when onCreate found the surface fragment's view.
        if (mSurface != null){
            // Progress updates are turned on only if media is already loaded and playing, as when
            // the view is recreated during playback.
            mGlue.enableProgressUpdating(mGlue.hasValidMedia() && mGlue.isMediaPlaying());
            mGlue.createMediaSessionIfNeeded();
            if (mVideoInfoList != null && !mVideoInfoList.isEmpty()) {
                // "playing_index" from the launching intent picks the start item, defaulting to
                // the first; the same list indices become the card ids below.
                int playIndex = getActivity().getIntent().getIntExtra("playing_index", 0);
                VideoInfo videoInfo = mVideoInfoList.get(playIndex);
                mGlue.setOnMediaFileFinishedPlayingListener(mOnMediaStateChangeListener);
                mGlue.prepareIfNeededAndPlay(videoInfo);

                // A single video shows only the controls row; the card row is built only for two
                // or more entries.
                if (mVideoInfoList.size() > 1){
                    try{
                        final CardPresenterSelector cardPresenterSelector = QmediaShareResource.getCardPresenterSelector(getContext());
                        final ArrayObjectAdapter mAdapter = new ArrayObjectAdapter(cardPresenterSelector);

                        for (int i=0; i<mVideoInfoList.size();i++){
                            MediaCard card = new MediaCard<>(Card.Type.VIDEO);
                            VideoEntry videoEntry = mVideoInfoList.get(i).getVideoEntry();

                            // The card id equals its index in mVideoInfoList. The click listener
                            // uses it as the list index, and dispatchKeyEvent treats an id above 0
                            // as "not on the first card".
                            card.setId(i);
                            card.setMedia(videoEntry);
                            card.setTitle(videoEntry.getPictureTitle());
                            card.setDescription(VideoCommonResource.convertDuration(videoEntry.getDuration()));
                            String thumbnailUrl = "";
                            // A non-empty poster path selects the poster URL; otherwise the
                            // entry's image URL is used. An empty result falls back to the bundled
                            // default drawable, with no image uid set.
                            if (videoEntry.getPosterPath() != null && !videoEntry.getPosterPath().isEmpty())
                                thumbnailUrl = ImageDisplayHelper.getVS_ImagePosterUrl(QmediaConnectionHelper.getSingletonObject().getVideoSessionInMemory(),
                                                                                        videoEntry.getPosterPath(), false);
                            else thumbnailUrl = ImageDisplayHelper.getVS_ImageUrl(QmediaConnectionHelper.getSingletonObject().getVideoSessionInMemory(), videoEntry, false);
                            if(thumbnailUrl.equals("")){
                                card.setLocalImageResourceId(R.drawable.video_default_video);
                            }else {
                                card.setImageUrl(thumbnailUrl);
                                card.setImageUid(ImageDisplayHelper.getVS_ImageUID(QmediaConnectionHelper.getSingletonObject().getVideoSessionInMemory(),
                                                                                        videoEntry, false));
                            }

                            mAdapter.add(card);
                        }
                        // The header uses "playing_list_title" when it is non-empty. Otherwise it
                        // formats tv_show_season with the first entry's season, e.g. season 3 is
                        // passed as the string "3".
                        String playlistTitle = "";
                        if (getActivity().getIntent().getStringExtra("playing_list_title") != null)
                            playlistTitle = getActivity().getIntent().getStringExtra("playing_list_title");
                        HeaderItem nowPlayingHeader = null;
                        if(playlistTitle != null && playlistTitle.length() > 0){
                            nowPlayingHeader = new HeaderItem(1, playlistTitle);
                        }
                        else {
                            nowPlayingHeader = new HeaderItem( 1,
                                    String.format( getActivity().getString(R.string.tv_show_season),
                                            Integer.toString( mVideoInfoList.get(0).getVideoEntry().getExtSeason() ) ) );
                        }
                        mRowsAdapter.add(new ListRow(nowPlayingHeader, mAdapter));
                    }
                    catch (Exception ecx){
                        ecx.printStackTrace();
                    }
                }
            } else {
                // With no playlist, the player shows a toast and finishes. When the running-task
                // list is null or has fewer than two entries, it also starts SplashActivity.
                QCL_HelperUtil.toastMessage(getContext(), getContext().getString(R.string.there_is_no_video_in_now_playing), Toast.LENGTH_LONG);
                getActivity().finish();
                ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);
                if (tasks == null || tasks.size() < 2) {
                    Intent intent = new Intent(getContext(), SplashActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resume flag is cleared before play() so that a single request resumes playback only
        // once.
        if (mGlue != null && !mGlue.checkIsGoToMXPlayerStore())// If going to the MX Player store, do not play
        {
            if (mGlue.isNeedResumePlay()) {
                mGlue.setResumePlay(false);
                mGlue.play();
            }
        }
    }

    @Override
    public void onPause() {
        // A playing video keeps playing if visible-behind is granted, if the activity is in
        // picture-in-picture, or if the language or bookmark screen is active. Otherwise it is
        // paused. When nothing is playing, visible-behind is still requested.
        if(mGlue.isMediaPlaying()){
            boolean backgroundPlayback = getActivity().requestVisibleBehind(true);
            boolean pipModePlayback = VideoPlayerActivity.supportsPictureInPicture(getContext()) && getActivity().isInPictureInPictureMode();
            boolean inPlayerSettings = VideoLanguageSettingsActivity.isActive() || VideoBookmarkActivity.isActive();
            if(!backgroundPlayback && !pipModePlayback && !inPlayerSettings){
                mGlue.pause();
            }
        }
        else getActivity().requestVisibleBehind(true);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unlike onPause, onStop always pauses and saves UI state, whatever the background or
        // picture-in-picture state.
        mGlue.enableProgressUpdating(false);
        mGlue.pause();
        mGlue.saveUIState();
    }

    @Override
    public void onDestroy() {
        // Teardown order: reset the player, release the media session, drop the shared static
        // playlist, then release the player.
        super.onDestroy();
        mGlue.resetPlayer();
        mGlue.releaseMediaSession();
        mVideoInfoList = null;
        mGlue.releaseMediaPlayer();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	// Subtitle and audio selections are re-checked whenever the language screen returns,
    	// whatever the result code.
    	if (requestCode == REQUEST_CODE_LANGUAGE ) {    			
    		mGlue.checkSubtitleAndUpdateIfNeed();
    		mGlue.checkAudioAndUpdateIfNeed();
    		
			// Result code 100 restarts the player at the same point. The position is read before
			// restart(), and the surfaces are re-attached and resized. Then it either seeks
			// (isRtt) or starts playing again from that position.
			if(100 == resultCode) {
	    			int playedTime = mGlue.getCurrentPosition();
					mGlue.restart();
					mGlue.setSurfaceView(mSurfaceFrame, mSurface, mSubtitleSurface);
					mGlue.updateSurfaceViewSize();
					if(mGlue.getCrtVideoInfo().isRtt()) {
						mGlue.seekTo(playedTime);
					} else {
						mGlue.playWithNewProgress(mGlue.getCrtVideoInfo(), playedTime);
					}
			}
			
			// A subtitle time-shift extra is applied independently of the restart branch above.
			if(data != null && data.hasExtra("time_shift_value")) {
				float timeShiftValue = data.getFloatExtra("time_shift_value", 0);
				mGlue.checkSubtitleTimeShiftAndUpdateIfNeed(timeShiftValue);
			}
		}else if(requestCode == REQUEST_CODE_BOOKMARK){
            // The bookmark position arrives in seconds as a float and is converted to
            // milliseconds, e.g. 12.5 becomes 12500. The default -1 marks a missing value.
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("position")) {
                float time = data.getFloatExtra("position", -1);
                if (time != -1) {
                    mGlue.seekTo((int)(time*1000));
                }
            }
        } else if (requestCode == REQUEST_CODE_MXPLAYER){
            // The returned intent is launched as a new activity under request code 1000, whose
            // result is handled in the next branch.
            if (data != null){
                startActivityForResult(data, 1000);
            }

        } else if (requestCode == 1000) {  //The request code is defined by us. It is used in the upper step
            try {
                if (data != null && data.getExtras() != null){
                    // "position" defaults to -1. An end_by of "playback_completion" marks progress
                    // as done and advances with next(). Any other end_by stores the returned
                    // position. With no end_by, nothing changes.
                    int position = data.getExtras().getInt("position", -1);
                    DebugLog.log("Return from MX Player position:" + position);
                    if (data.getExtras().getString("end_by") != null) {
                        String end_by = data.getExtras().getString("end_by");
                        DebugLog.log("Return from MX Player end_by:" + end_by);
                        if (end_by.equals("playback_completion")) {
                            mGlue.setPlayProgress(true);
                            mGlue.next();
                        } else {
                            mGlue.setPlayProgress(false, position);
                        }
                    }
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

        } else if (requestCode == REQUEST_CODE_SELECT_PLAYER){
            if (data != null) {
                // The chosen mode is passed to the glue as-is, including the -1 default when the
                // extra is absent.
                int selectedMode = data.getIntExtra("selected_player",-1);
                mGlue.changePlayerAndPlay(selectedMode);
                DebugLog.log("REQUEST_CODE_SELECT_PLAYER");
            }
        }
    }
    
    /**
     * Returns false before the glue exists.
     */
    public boolean isMediaPlaying(){
    	if(mGlue != null){
    		return mGlue.isMediaPlaying();
    	}
    	return false;
    }
    
    /**
     * Not an override; the caller must forward key events here and honor the return value. Back or
     * escape is consumed on both down and up while a card past the first is selected and the
     * controls are visible. Only ACTION_UP scrolls the row back to its first card; all other cases
     * return false.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            if(mSelectedCard != null && mSelectedCard.getId() > 0 && !mIsControlRowHidden) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Runs on the view holder at the dock's selected row. It finds the focused
                    // ListRowView child and smoothly selects card 0.
                    ViewHolderTask viewHolderTask = new ViewHolderTask() {
                        @Override
                        public void run(RecyclerView.ViewHolder viewHolder) {
                            if (viewHolder.itemView instanceof ViewGroup) {
                                ViewGroup parent = (ViewGroup) viewHolder.itemView;
                                View view = parent.getFocusedChild();
                                if (view instanceof ListRowView) {
                                    HorizontalGridView horizontalGridView = ((ListRowView) view).getGridView();
                                    horizontalGridView.setSelectedPositionSmooth(0);
                                }
                            }
                        }
                    };
                    // Re-selecting the dock's current position does not move focus; it only serves
                    // to run viewHolderTask on that row's view holder.
                    RowsSupportFragment frag = (RowsSupportFragment) getChildFragmentManager().findFragmentById(
                                                                                                    R.id.playback_controls_dock);
                    if (frag != null) {
                        final int selectedPosition = frag.getVerticalGridView().getSelectedPosition();
                        frag.getVerticalGridView().setSelectedPositionSmooth(selectedPosition, viewHolderTask);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Must be called before the fragment's onCreate to take effect, and a "playlist" intent extra
     * still replaces it in initGlue.
     */
    public static void setVideoInfoList(ArrayList<VideoInfo> list) {
        mVideoInfoList = list;
    }

    /**
     * The controls row is added before setAdapter, so it is present when the adapter is attached.
     */
    private void addPlaybackControlsRow() {
        mRowsAdapter.add(mGlue.getControlsRow());
        setAdapter(mRowsAdapter);
        setOnItemViewClickedListener(mOnItemViewClickedListener);
    }

    /**
     * The glue is created before the playlist is resolved because the list is handed to it
     * straight after.
     */
    private void initGlue() {
        mGlue = new VideoMediaPlayerGlue(getActivity(),this);
        // Take the playlist from the intent if none is set or one is passed
        Intent intent = getActivity().getIntent();
        // A "playlist" extra always replaces the static list; when the static list is null it is
        // read from the intent regardless and may stay null.
        if ((mVideoInfoList== null) || intent != null && intent.hasExtra("playlist")) {
            mVideoInfoList = intent.getParcelableArrayListExtra("playlist");
        }
        // The glue gets the list only when it is non-empty; the empty case is handled in
        // onViewCreated.
        if (mVideoInfoList != null && !mVideoInfoList.isEmpty()) {
            mGlue.setVideoInfoList(mVideoInfoList);
        }
        mGlue.setHost(new PlaybackSupportFragmentGlueHost(this));
    }

    private OnItemViewClickedListener mOnItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            DebugLog.log("item = " + item);
            if (item instanceof MediaCard) {
                MediaCard card = (MediaCard) item;
                try{
                    // Card ids are playlist indices, assigned in onViewCreated.
                    final int videoCardPosition = card.getId();
                    // Progress is reset before switching videos; setSelectedPosition(0) then moves
                    // selection back to the controls row.
                    mGlue.setPlayProgress(false);
                    VideoInfo videoInfo = mVideoInfoList.get(videoCardPosition);
                    mGlue.prepareIfNeededAndPlay(videoInfo);
                    setSelectedPosition(0);
                } catch (Exception ex){
                    DebugLog.log(ex);
                    ex.printStackTrace();
                }
            }
        }
    };

    private MediaPlayerGlue.OnMediaStateChangeListener mOnMediaStateChangeListener = new MediaPlayerGlue.OnMediaStateChangeListener() {
        @Override
        public void onMediaStateChanged(VideoInfo videoInfo, int state) {
            // Only state value 2 is acted on; every other state is ignored.
            if (state != 2) {
                return;
            }
            // Re-enable auto hide to restart the overlay timer
            setControlsOverlayAutoHideEnabled( false );
            setControlsOverlayAutoHideEnabled( true );

        }
    };

    private BaseOnItemViewSelectedListener mOnItemViewSelectedListener = new BaseOnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
            // Keeps mSelectedCard in step with focus, then forwards the selection to the glue.
            mSelectedCard = (item instanceof MediaCard) ? (MediaCard) item : null;
            mGlue.onItemSelected(itemViewHolder, item, rowViewHolder, (Row)row);
        }
    };

}
