/*
 * Connects a leanback playback controls row to one of two interchangeable IVideoPlayer engines, a
 * VlcVideoPlayerImpl or a NativeVideoPlayerImpl, each built once and cached by index, and chosen
 * from a saved preference and the video codec. Playback starts in prepareIfNeededAndPlay. On a
 * worker thread it refreshes the stream URL, takes audio focus, picks the engine and asks
 * VideoStationAPI for saved progress; it then reaches playWithNewProgress, prepareNewMedia,
 * playLocation and finally load, which hands a URI to the engine. Engine events come back as
 * messages on mEventHandler, which update the MediaSession state, the controls row, track choices
 * and error handling. Subtitle lists, subtitle downloads and progress reports run on AsyncTasks
 * and threads that share the subtitle lists, mCrtSubtitleEntry, mCrtSubtitleEncoding and a
 * ReentrantLock that covers loading the list.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zendavel.media.component.SubtitleInfoItem;
import com.zendavel.media.media.MediaDatabase;
import com.zendavel.media.util.WeakHandler;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSPlayProgressEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSearchSubtitleSetting;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qmediatv.AppShareData.GlideApp;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEmbeddedAudioEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.MediaDisplayHelper.VideoDisplay.VideoDisplayHelper;
import com.zendavel.qmediatv.MediaPlayerTv.Base.BasePlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MediaPlayerGlue;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.component.IVideoPlayer;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.component.NativeVideoPlayerImpl;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.component.TrackInfo;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.component.VlcVideoPlayerImpl;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.model.VideoInfo;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.glidelib.ssl.ServerUrlWrapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.videolan.libvlc.util.AndroidUtil;

public class VideoMediaPlayerGlue extends MediaPlayerGlue implements AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = "VideoMediaPlayerGlue";

    /**
     * Preference key in the NAME file for a resume time in milliseconds. playLocation writes -1
     * before each load, and load reads the value, writes -1 again and seeks only when it was above
     * zero, so any stored time is used at most once.
     */
    public static final String VIDEO_RESUME_TIME = "VideoResumeTime";
    /**
     * Preference key in the NAME file for a Base64 text of a serialized ArrayList of subtitle
     * paths, which load decodes and merges into mSubtitleSelectedFiles.
     */
    public static final String VIDEO_SUBTITLE_FILES = "VideoSubtitleFiles";
    public static final String NAME = "VlcSharedPreferences";

    /**
     * Message codes for mHandler. Worker threads post these instead of calling onStateChanged or
     * onMetadataChanged directly, and VideoPlayerHandler dispatches them.
     */
    private static final int ON_STATE_CHANGED = 4;
    private static final int ON_METADATA_CHANGED = 5;

    /**
     * Keys into mArguments. playLocation writes the location, title, quality items and quality
     * index, and load reads the location back to build the engine URI.
     */
    private final String KEY_ITEM_LOCATION = "itemLocation";
    private final String KEY_ITEM_TITLE = "itemTitle";
    private final String kEY_ITEM_POSITION = "itemPosition";
    private final String KEY_DONT_PARSE = "dontParse";
    private final String KEY_FROM_START = "fromStart";
    private final String KEY_QUALITY_ITEM = "qualityItem";
    private final String KEY_QUALITY_INDEX = "qualityIndex";

    // playback_delay
    private final int RESUME_PLAY_DELAY_TIME = 500;

    /**
     * Message codes for mUpdateUiHandler: 0 refreshes the progress bar, 1 shows or hides the
     * closed-captioning action to match the engine.
     */
    private static final int MSG_UPDATE_PROGRESS = 0;
    private static final int MSG_UPDATE_SECOND_ACTION = 1;
    /**
     * Index of the loaded entry in the engine's media list. At -1, load clears the list, adds
     * mLocation and stores the new index; any other value makes load replay that entry.
     * playLocation resets it to -1 before every load.
     */
    protected int mSavedIndexPosition = -1;

    private MediaSession mVideoSession;
    /**
     * Engine in use. selectPlayer replaces it and releaseMediaPlayer sets it to null, which is why
     * many methods test it for null first.
     */
    private IVideoPlayer mVideoPlayer = null;
    /**
     * Player index as requested, kept even when selectPlayer ends up on a different engine. 0 and
     * 3 play in an internal engine, 1 hands the queue to other apps, and 2 goes through
     * checkMXPlayerSubtitleIsReady.
     */
    private int mSelPlayerIndex = 0;
    /**
     * Engines keyed by internal index 0 or 3, so switching back to an index reuses its instance
     * instead of building a new one.
     */
    private HashMap<Integer, IVideoPlayer> mExistPlayerMap = new HashMap<Integer, IVideoPlayer>();

    private FrameLayout mSurfaceFrame = null;
    private SurfaceView mSurfaceView = null;
    private SurfaceView mSubtitleSurfaceView = null;
    private View.OnLayoutChangeListener mOnLayoutChangeListener;
    private String mLocation;
    private ArrayList<String> mSubtitleSelectedFiles = new ArrayList<String>();
    private Bundle mArguments;

    private boolean mIsStreamingFile = false;
    private boolean mWasOpenWithOtherAppDialogShown = false;
    private boolean mWasSurfaceDestroyed = false;

    /**
     * Milliseconds added to both the engine time and the engine duration. It is nonzero when a
     * realtime-transcoded stream is restarted from a seek point, because that stream's own clock
     * starts at zero.
     */
    private long mSeekOffsetPos = 0;

    private boolean mCanSeek;
    private int mAudioFocus = -1;

    private long mTotalLength = 0;

    /**
     * Track ids waiting for setESTracks. A subtitle id is applied when it is at least -1 and then
     * reset to -2, so -2 means nothing pending; the audio id is reset to -1, which setESTracks
     * applies again on its next call.
     */
    private int mLastAudioTrack = -1;
    private int mLastSpuTrack = -2;
    /**
     * Position in milliseconds to seek to when the engine next reports playing. -1 means none; the
     * playing handler ignores values of zero or less.
     */
    private int mNewProgressAfterInitial = -1;

    /**
     * System.currentTimeMillis stamps for seek keys: mLastKeyDownEvent limits handled repeats to
     * one per 200 ms, and mFirstKeyDownEvent records when a hold began and is reset to 0 on
     * release.
     */
    private long mLastKeyDownEvent = 0;
    private long mFirstKeyDownEvent = 0;// first key down of a long press

    /**
     * Set when the end event finishes an item and cleared by load. While it is set, seekTo
     * restarts playback instead of seeking, and prepareIfNeededAndPlay reloads the item from zero.
     */
    private boolean mEndReached = false;
    private boolean mIsDialogShown = false;
    /**
     * mNasSubtitleEntryList holds entries fetched from VideoStationAPI. mSubtitleEntryList is a
     * copy with the disable entry at index 0 plus optional embedded and online-search entries, and
     * its indexes are what the VideoSubtitlePref- preference stores.
     */
    private ArrayList<VideoEmbeddedAudioEntry> mAudioTrackList = new ArrayList<VideoEmbeddedAudioEntry>();
    private ArrayList<SubtitleEntry> mSubtitleEntryList = new ArrayList<SubtitleEntry>();
    private ArrayList<SubtitleEntry> mNasSubtitleEntryList = new ArrayList<SubtitleEntry>();
    private ArrayList<SubtitleEntry> mEmabeddedSubtitleEntryList = new ArrayList<SubtitleEntry>();
    private SubtitleListTask mSubtitleListTask = null;
    private VSSearchSubtitleSetting mSearchSubtitleSetting;

    private SubtitleEntry mCrtSubtitleEntry;
    private ArrayList<SubtitleInfoItem> mDownloadSubtitleList;
    private DownloadSubtitleTask mDownloadSubtitleTask = null;
    private String mCrtSubtitleEncoding = "UTF-8";
    private Thread mSetPlayProgressThread = null;
    private Thread mGetPlayProgressAndPlayThread = null;
    private Thread mUpdateCurrentSubtitleThread = null;
    /**
     * Taken by SubtitleListTask in onPreExecute and released in onPostExecute, and taken by the
     * updateCurrentSubtitle thread while it matches names, so that match waits for a loaded list.
     * checkMXPlayerSubtitleIsReady tests isLocked to decide whether to defer its thread.
     */
    private ReentrantLock mGetSubtitleListThreadLock = new ReentrantLock();

    private Handler mDelayPlayHandler = new Handler();
    private Handler mAudioErrorHandler = new Handler();

    /**
     * Set when a VlcVideoPlayerImpl reports the end more than 5 seconds before the duration. The
     * next play or seekTo then clears it and reloads the item through playWithNewProgress at the
     * current or requested position.
     */
    private boolean mUnexpectedEndReached = false;

    protected ProcessSeekStep mProcessSeekRunnable = null;
    protected Thread mGetSeekSecondThread = null;
    private boolean mPlayWhenResume = false;

    //MXPlayer
    private int mMXPlayerInstallStatus = 0;
    private boolean mIsGoToMXPlayerStore = false;

    /**
     * Subtitle delay in seconds, converted to microseconds when it is sent to the engine.
     */
    private float mCrtTimeShiftValue = 0;
    /**
     * True when the server's saved progress carried a subtitle encoding. The charset preference
     * key then gets the media id appended; otherwise the shared VideoCharsetPref- key is used.
     */
    private boolean mHasStationSubtitleEncoding = false;

    /**
     * Set when a seek key paused playing media, so mPlayRunnable resumes playback after the key is
     * released.
     */
    private boolean mNeedResume = false;

    private AudioManager mAudioManager;
    private final PlaybackControlsRow.ClosedCaptioningAction mClosedCaptioningAction;
    private final PlaybackControlsRow.PictureInPictureAction mPipAction;
    protected final InfoAction mInfoAction;
    protected final BookmarkAction mBookmarkAction;

    private final Handler mHandler = new VideoPlayerHandler(this);
    /**
     * Passed to the engine along with the surfaces. Message 1 runs load and addSubtitleToVLC
     * again, and message 3 refits the surface to the video size, both on the main looper.
     */
    private Handler mPlayerCallbackHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    load();
                    addSubtitleToVLC();
                    break;
                case 3:
                    changeSurfaceViewSize(mCrtVideoInfo);
                    break;
            }
            return true;
        }
    });

    private Handler mUpdateUiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    updateProgress();
                    break;
                case MSG_UPDATE_SECOND_ACTION:
                    updateSecondActionAdapter();
                    break;
            }

            return true;
        }
    });

    /**
     * Receives engine events; both engine constructors get this handler. Each event is mapped to
     * session state, controls row updates, track selection or error handling.
     */
    private final Handler mEventHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 274: // vout
                    Log.i(TAG, "MediaPlayerVout");
                    break;
                case 260: // playing
                    // The first playing event after a load finishes setup: session state and
                    // metadata, progress updates, any stored seek, the audio track list, and the
                    // saved subtitle and audio choices. Later playing events only refresh state.
                    if (!mInitialized) {
                        mInitialized = true;
                        updateVideoSessionPlayState(PlaybackState.STATE_PLAYING);
                        updateVideoSessionMetaData();
                        onMetadataChanged();
                        onStateChanged();
                        enableProgressUpdating(true);
                        // A seek requested before the engine was ready, for example by
                        // playWithNewProgress after the resume dialog, is applied here and then
                        // cleared.
                        if (mNewProgressAfterInitial > 0) {
                            seekTo(mNewProgressAfterInitial);
                            mNewProgressAfterInitial = -1;
                        }
                        setESTrackLists(true);

                        checkSubtitleAndUpdateIfNeed();
                        checkAudioAndUpdateIfNeed();

                    } else {
                        updateVideoSessionPlayState(PlaybackState.STATE_PLAYING);
                        updateVideoSessionMetaData();
                        onMetadataChanged();
                        onStateChanged();
                        enableProgressUpdating(true);
                    }
                    // Sends the subtitle delay on every playing event, scaled from seconds by
                    // 1,000,000.
                    mVideoPlayer.setSubtitleTimeShift((long)mCrtTimeShiftValue * 1000000);
                    Log.i(TAG, "MediaPlayerPlaying");

                    // Asks the engine which codec of the current media it cannot play. For video,
                    // playback stops and goes through error handling unless a player-choice dialog
                    // is already showing. For audio, the audio track is turned off and a toast
                    // follows.
                    TrackInfo trackInfo = mVideoPlayer.checkCrtMediaSupport();

                    DebugLog.log((("MediaPlayerPlaying > " +
                            "UnsupportCodeType:" + trackInfo.getUnsupportCodeType() + ","  +
                            "hasAC3DTS:" + trackInfo.isHasAC3DTS() + "," +
                            "CurrnetAudioTrackId:" + trackInfo.getCurrnetAudioTrackId() + "," +
                            "AllTracksCount:" + trackInfo.getAllTracksCount() + "," +
                            "AudioTrackCount:" + trackInfo.getAudioTrackCount() + "," +
                            "VideoTrackCount:" + trackInfo.getVideoTrackCount()) ) );
                    try{
                        switch (trackInfo.getUnsupportCodeType()) {
                            case VIDEO:
                                if(!mWasOpenWithOtherAppDialogShown) {
                                    if (mVideoPlayer != null) {
                                        mVideoPlayer.stop();
                                    }
                                    encounteredError();
                                }
                                break;
                            case AUDIO:
                                if(mVideoPlayer != null){
                                    mVideoPlayer.setEmbeddedAudioId(-1);
                                }
                                // Removing before posting collapses a burst of events into one
                                // toast, shown 500 ms after the last one.
                                mAudioErrorHandler.removeCallbacks(mAudioToastRunnable);// quickly click problem release
                                mAudioErrorHandler.postDelayed(mAudioToastRunnable, 500);// delay show toast
                                break;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    mMediaFileStateChangeListener.onMediaStateChanged(mCrtVideoInfo, 2);
                    break;
                case 261: // paused
                    Log.i(TAG, "MediaPlayerPaused");
                    setPlayProgress(false);

                    mMediaFileStateChangeListener.onMediaStateChanged(mCrtVideoInfo, 3);
                    break;
                case 259: // buffering
                    // Percentages outside 1..100 are ignored. For example, 40 on a 600,000 ms item
                    // sets the buffered mark at 240,000 ms.
                    if(mInitialized && msg.arg1 > 0 && msg.arg1 < 101) {
                        mControlsRow.setBufferedProgress((int) (getMediaDuration() * (msg.arg1 / 100.0f)));
                    }
                    break;
                case 262: // stopped
                    Log.i(TAG, "MediaPlayerStopped");
                    break;
                case 265: // end reached
                    // An end reported by VlcVideoPlayerImpl more than 5 seconds before the
                    // duration counts as a dropped stream: the state goes to stopped and
                    // mUnexpectedEndReached makes the next play or seek reload the item. Otherwise
                    // progress is saved as completed and the queue moves on.
                    if(mVideoPlayer instanceof VlcVideoPlayerImpl && getCurrentPosition()+5000<getMediaDuration()){
                        Log.i(TAG, "MediaPlayerEndReached");
                        mUnexpectedEndReached = true;
                        updateVideoSessionPlayState(PlaybackState.STATE_STOPPED);
                        onStateChanged();
                    }else {
                        setPlayProgress(true);
                        Log.i(TAG, "MediaPlayerEndReached");
                        updateVideoSessionPlayState(PlaybackState.STATE_STOPPED);

                        if(mWasOpenWithOtherAppDialogShown){
                            onStateChanged(); //player install and return handle
                        }else {
                            // We're done with this track, let's see if there are others...
                            // Switch to the next item in the queue if it exists.
                            if (mVideoInfoList.indexOf( mCrtVideoInfo) + 1 < mVideoInfoList.size()) {
                                mEndReached = true;
                                next();
                            } else {
                                mEndReached = true;
                                onStateChanged();
                            }
                        }
                    }
                    break;
                case 266: // encountered error
                    Log.i(TAG, "MediaPlayerEncounteredError");
                    encounteredError();
                    break;
                case 267: // time changed
                case 268: // position changed
                    break;
                case 278: // track selected
                    try {
                        // Only rechecks support when an audio track is selected; an id below 0
                        // means audio is already off.
                        if(mVideoPlayer != null && mVideoPlayer.getEmbeddedAudioId() >= 0) {

                            TrackInfo selectedTrackInfo = mVideoPlayer.checkCrtMediaSupport();

                            DebugLog.log((("MediaPlayerSelected > " +
                                    "UnsupportCodeType:" + selectedTrackInfo.getUnsupportCodeType() + ","  +
                                    "hasAC3DTS:" + selectedTrackInfo.isHasAC3DTS() + "," +
                                    "CurrnetAudioTrackId:" + selectedTrackInfo.getCurrnetAudioTrackId() + "," +
                                    "AllTracksCount:" + selectedTrackInfo.getAllTracksCount() + "," +
                                    "AudioTrackCount:" + selectedTrackInfo.getAudioTrackCount() + "," +
                                    "VideoTrackCount:" + selectedTrackInfo.getVideoTrackCount()) ) );

                            if (selectedTrackInfo.getUnsupportCodeType() == IVideoPlayer.UnsupportedCodec.AUDIO){
                                mVideoPlayer.setEmbeddedAudioId(-1);
                                mAudioErrorHandler.removeCallbacks(mAudioToastRunnable);// quickly click problem release
                                mAudioErrorHandler.postDelayed(mAudioToastRunnable, 500);// delay show toast
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                default:
                    Log.e(TAG, String.format("Event not handled (0x%x)", msg.what));
                    break;
            }
            return true;
        }
    });

    /**
     * Shown after an unsupported audio codec has been switched off, posted with a 500 ms delay by
     * the event handler.
     */
    private Runnable mAudioToastRunnable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(getContext(), R.string.unsupported_audio_format, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Runs RESUME_PLAY_DELAY_TIME after a seek key is released. At or past the end it moves to the
     * next item. A realtime-transcoded item restarts its stream at the current position through
     * seekTo, and other items resume only when the key press had paused them.
     */
    private Runnable mPlayRunnable = new Runnable() {

        @Override
        public void run() {
            int crtProgress = (int) getCurrentPosition();
            int totalProgress = (int) getMediaDuration();
            if(crtProgress >= totalProgress ){ //this is end
                next();
            }else{
                if(mCrtVideoInfo.isRtt()) {
                    seekTo((int) getCurrentPosition());
                }else{
                    if(mNeedResume){
                        play();
                        mUpdateUiHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                    }
                }
            }
            // mNeedResume is cleared on every run, so a later release does not resume media that
            // the key press did not pause.
            mNeedResume = false;
            mHandler.sendEmptyMessage(ON_STATE_CHANGED);
        }
    };

    /**
     * The engine is chosen from the pref_open_3rd_party preference, default 0, before the extra
     * actions are built; fading of the controls is enabled.
     */
    public VideoMediaPlayerGlue(Context context, PlaybackSupportFragment fragment) {
        super(context, fragment);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int selectPlayer = preferences.getInt("pref_open_3rd_party",0);
        selectPlayer(selectPlayer, null);
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mClosedCaptioningAction = new PlaybackControlsRow.ClosedCaptioningAction(context);
        mPipAction = new PlaybackControlsRow.PictureInPictureAction(context);
        mInfoAction = new InfoAction(context);
        mBookmarkAction = new BookmarkAction(context);

        setFadingEnabled(true);
    }

    /**
     * The closed-captioning action added here is later removed or re-added at the front by
     * updateSecondActionAdapter, depending on the engine.
     */
    protected void addSecondaryActions(final ArrayObjectAdapter secondaryActionsAdapter) {
        secondaryActionsAdapter.add(mClosedCaptioningAction);
        secondaryActionsAdapter.add(mBookmarkAction);
        secondaryActionsAdapter.add(mInfoAction);
    }

    @Override
    public void onActionClicked(Action action) {
        // rewind (32) and fast forward (128) are handled in onKey
        SparseArrayObjectAdapter primaryActionsAdapter = (SparseArrayObjectAdapter) mControlsRow.getPrimaryActionsAdapter();
        if (action == primaryActionsAdapter.lookup(32)
                || action == primaryActionsAdapter.lookup(128))

            return;
        // The closed-captioning action rebuilds mSubtitleEntryList from the server list and opens
        // VideoLanguageSettingsActivity with the current choice, the subtitle delay and any audio
        // tracks. The subtitle list itself goes through a static setter, and the result returns to
        // the fragment with request code 1.
        if (action == mClosedCaptioningAction) {
            setESTrackLists(true);
            mSubtitleEntryList = new ArrayList<SubtitleEntry>(mNasSubtitleEntryList);
            addDefaultSubtitleOption(mSubtitleEntryList);
            VideoLanguageSettingsActivity.setActiveStatus(true);
            Intent languageSettingIntent = new Intent();
            languageSettingIntent.setClass(getContext(), VideoLanguageSettingsActivity.class);
            languageSettingIntent.putExtra("media", mCrtVideoInfo.getVideoEntry());
            languageSettingIntent.putExtra("time_shift_value", mCrtTimeShiftValue);

            languageSettingIntent.putExtra("has_station_subtitle_encoding", mHasStationSubtitleEncoding);

            // With no choice made yet, the disable entry is taken; addDefaultSubtitleOption
            // inserts it at index 0 on every call.
            if (null == mCrtSubtitleEntry) {
                mCrtSubtitleEntry = mSubtitleEntryList.get(0);
            }

            // embedded subtitle option
            if (mCrtSubtitleEntry.getSubtitleOption() == 6) {
                for (int i = 0; i < mSubtitleEntryList.size(); i++) {
                    if (mCrtSubtitleEntry.getEmbeddedId() == mSubtitleEntryList.get(i).getEmbeddedId()) {
                        mCrtSubtitleEntry = mSubtitleEntryList.get(i);
                        languageSettingIntent.putExtra("selected_subtitle_index", i);
                        break;
                    }
                }
            } else if (mCrtSubtitleEntry.getSubtitleOption() == 1) {
                for (int i = 0; i < mSubtitleEntryList.size(); i++) {
                    if (mSubtitleEntryList.get(i).getSubtitleOption() == 1) {
                        mCrtSubtitleEntry = mSubtitleEntryList.get(i);
                        languageSettingIntent.putExtra("selected_subtitle_index", i);
                        break;
                    }
                }
            } else {
                languageSettingIntent.putExtra("selected_subtitle_index", mSubtitleEntryList.indexOf(mCrtSubtitleEntry));
            }

            VideoLanguageSettingsActivity.setSubtitleList(mSubtitleEntryList);
            if(!mAudioTrackList.isEmpty()){
                languageSettingIntent.putParcelableArrayListExtra("audio_list",mAudioTrackList);
            }
            mFragment.startActivityForResult(languageSettingIntent, 1);
        } else if(action == mPipAction) {
            // Picture-in-picture is only requested on Nougat or later; an exception, such as from
            // a context that is not an Activity, is logged.
            try {
                if (QCL_AndroidVersion.isNougatOrLatter()) {
                    ((Activity) getContext()).enterPictureInPictureMode();
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        } else if (action == mInfoAction) {
            if (getContext() instanceof BasePlayerActivity) {
                ((BasePlayerActivity) getContext()).openFileInfoPage(mCrtVideoInfo.getVideoEntry());
            }
        } else if (action == mBookmarkAction) {
            // Opens the bookmark screen for the current entry; its result returns to the fragment
            // with request code 2.
            VideoBookmarkActivity.setActiveStatus(true);
            Intent bookmarkActivityIntent = new Intent();
            bookmarkActivityIntent.setClass(getContext(), VideoBookmarkActivity.class);
            bookmarkActivityIntent.putExtra("media", mCrtVideoInfo.getVideoEntry());
            mFragment.startActivityForResult(bookmarkActivityIntent, 2);
        } else {
            super.onActionClicked(action);
        }
    }

    @Override
    public boolean isMediaPlaying() {
        if (mVideoPlayer == null) {
            return false;
        } else {
            return mVideoPlayer.isPlaying();
        }
    }

    /**
     * Uses mTotalLength when it is set, otherwise the engine duration plus mSeekOffsetPos. For
     * example, with no stored length, an engine duration of 300,000 ms and a 60,000 ms offset give
     * 360,000. An engine duration of 0 returns 0.
     */
    @Override
    public int getMediaDuration() {
        if (mVideoPlayer == null) {
            return 0;
        }
        int length = (int) ((mTotalLength == 0) ? (mVideoPlayer.getDuration() != 0 ? mVideoPlayer.getDuration() + mSeekOffsetPos : mTotalLength) : mTotalLength);
        return length;
    }

    /**
     * Engine time plus mSeekOffsetPos, narrowed to int.
     */
    @Override
    public int getCurrentPosition() {
        return (int) getPlayTimeWithSeekTime();
    }

    @Override
    public void play(int speed) {
        // Acts only with audio focus. An unexpected end reloads at the current position. A surface
        // lost while initialized seeks back to the same position and resumes non-transcoded items.
        // Any other case goes through prepareIfNeededAndPlay, which resumes the same item or
        // starts a new one.
        if (requestAudioFocus()) {
            mAudioFocus = 1;
            if (mUnexpectedEndReached) {
                mUnexpectedEndReached = false;
                playWithNewProgress(mCrtVideoInfo, getCurrentPosition());
            } else if (mInitialized && mWasSurfaceDestroyed) {
                //handling of pausing the player, eg when you answer to an incoming call
                mWasSurfaceDestroyed = false;
                seekTo(getCurrentPosition());
                if(!mCrtVideoInfo.isRtt()){
                    play();
                }
            } else {
                prepareIfNeededAndPlay(mCrtVideoInfo);
            }
            try{
                if(mSurfaceView != null) {
                    mSurfaceView.setKeepScreenOn(true);
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Video player could not obtain audio focus in startPlayback");
        }
    }

    /**
     * The engine and session are only touched while something is playing, so pausing a stopped
     * player leaves the session state unchanged.
     */
    @Override
    public void pause() {
        super.pause();
        if (isMediaPlaying()) {
            mVideoPlayer.pause();
            updateVideoSessionPlayState(PlaybackState.STATE_PAUSED);
            try {
                if (mSurfaceView != null) {
                    mSurfaceView.setKeepScreenOn(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Seek to a precise position in the current media item in milliseconds.
    protected void seekTo(int newPosition) {
        // Before the first playing event the target is only stored in mNewProgressAfterInitial,
        // and the playing handler applies it.
        if (mInitialized) {
            if (mUnexpectedEndReached) {
                mUnexpectedEndReached = false;
                playWithNewProgress(mCrtVideoInfo, newPosition);
                return;
            }
            // A realtime-transcoded item is not sought in place. The URL gets an ss parameter in
            // whole seconds, and ProcessSeekStep reloads from there on a new thread; for example,
            // 95,400 ms becomes &ss=95. Any earlier step is stopped and its thread interrupted
            // first.
            if(mCrtVideoInfo != null && mCrtVideoInfo.isRtt()) {
                long newPos = 0;
                newPos = newPosition / 1000 ;
                DebugLog.log("0. playUrl time: " + newPosition);
                String seekUrl = mCrtVideoInfo.getUrl();
                seekUrl = seekUrl +"&ss="+newPos;
                DebugLog.log( "seek seekUrl:" + seekUrl);
                if(mProcessSeekRunnable != null) {
                    mProcessSeekRunnable.stopThread();
                }

                if(mGetSeekSecondThread != null) {
                    mGetSeekSecondThread.interrupt();
                    mGetSeekSecondThread = null;
                }

                mProcessSeekRunnable = new ProcessSeekStep(newPos, seekUrl, seekUrl, true);
                mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
                mGetSeekSecondThread.start();
                return ;
            }
            // After the end was reached, the target is stored and playback restarted instead of
            // seeking; the playing handler then seeks to it.
            if (mEndReached && newPosition < getMediaDuration()) {
                mNewProgressAfterInitial = newPosition;
                startPlayback();
            } else {
                mVideoPlayer.seekTo(newPosition);
                updateProgress();
            }
        } else {
            mNewProgressAfterInitial = newPosition;
        }
    }

    /**
     * Saves progress unless the end already did, then stops the engine and starts the following
     * item with no resume prompt. On the last item, or for an item missing from the list, nothing
     * changes.
     */
    @Override
    public void next() {
        if (mVideoInfoList != null && mCrtVideoInfo != null) {
            if (!mEndReached) {
                setPlayProgress(false);
            }
            int currentIndex = mVideoInfoList.indexOf( mCrtVideoInfo );
            if(currentIndex >= 0 && currentIndex <= ( mVideoInfoList.size() - 2)) {
                currentIndex++;
                if (currentIndex < mVideoInfoList.size()) {
                    mVideoPlayer.stop();
                    prepareIfNeededAndPlay(mVideoInfoList.get(currentIndex), false);
                } else {
                    if (mVideoPlayer.isPlaying()) {
                        mVideoPlayer.stop();
                    }
                }
            }
        }
    }

    /**
     * Mirrors next: progress is saved unless the end was reached, and the first item or one
     * missing from the list leaves playback unchanged.
     */
    @Override
    public void previous() {
        if (mVideoInfoList != null && mCrtVideoInfo != null) {
            if (!mEndReached) {
                setPlayProgress(false);
            }
            int currentIndex = mVideoInfoList.indexOf( mCrtVideoInfo );
            if (currentIndex > 0) {
                mVideoPlayer.stop();
                prepareIfNeededAndPlay(mVideoInfoList.get(currentIndex - 1), false);
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Handles rewind and fast forward from the media keys, or from the selected row action
        // with the centre key; every other key goes to the superclass.
        if (((mSelectedAction instanceof PlaybackControlsRow.RewindAction ||
                mSelectedAction instanceof PlaybackControlsRow.FastForwardAction) && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) ||
                keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
            if(mInitialized == true) {
                // Key repeats closer than 200 ms apart are dropped, which limits seeking to five
                // steps per second.
                if(event.getAction() == KeyEvent.ACTION_DOWN && (System.currentTimeMillis() - mLastKeyDownEvent) > 200) {//press
                    mLastKeyDownEvent = System.currentTimeMillis();
                    if(mFirstKeyDownEvent==0) {
                        mFirstKeyDownEvent = mLastKeyDownEvent;
                    }

                    // Playing media is paused during the hold so that only the seek steps move the
                    // position; mNeedResume lets mPlayRunnable restart it.
                    if(this.isPlaying()){
                        mNeedResume = true;
                        this.pause();
                    }
                    // the step grows by 10 seconds for every second the key is held down
                    long modifyTime = (mLastKeyDownEvent - mFirstKeyDownEvent)/1000;

                    int deltaInt = 0;

                    // The step is 10 s × (whole seconds held + 1): a single press moves 10,000 ms,
                    // and after 2.5 s of holding each step is 30,000 ms. The clamp stops the int
                    // conversion from overflowing.
                    long tempDelta = 10000 * (modifyTime+1); // 10000 = 10 sec

                    if (tempDelta > Integer.MAX_VALUE) {
                        deltaInt = Integer.MAX_VALUE;
                    } else {
                        deltaInt = (int)tempDelta;
                    }

                    // seek to
                    int currentPosition = getCurrentPosition();
                    int newPosition = currentPosition;

                    if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                        // Fast forward adds one more millisecond than rewind takes away.
                        newPosition += deltaInt + 1;
                    } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                        newPosition -= deltaInt;
                    } else if (mSelectedAction instanceof PlaybackControlsRow.FastForwardAction) {
                        newPosition += deltaInt + 1;
                    } else if (mSelectedAction instanceof PlaybackControlsRow.RewindAction) {
                        newPosition -= deltaInt;
                    }

                    int lengthMs = getMediaDuration();
                    // A target before the start is clamped to 0, and one past the duration seeks
                    // to the duration.
                    if (newPosition <= 0) {
                        newPosition = 0;
                    }

                    if (newPosition > getMediaDuration()) {
                        seekTo(lengthMs);
                    } else {
                        // For a realtime-transcoded item only the offset moves, so the progress
                        // bar follows the hold without reloading the stream. After release,
                        // mPlayRunnable calls seekTo with the resulting position.
                        if(mCrtVideoInfo.isRtt()) {
                            mSeekOffsetPos += (newPosition - currentPosition);
                        }else{
                            seekTo(newPosition);
                        }
                    }

                    updateProgress();
                }  else if (event.getAction() == KeyEvent.ACTION_UP) {//loosen
                    mFirstKeyDownEvent = 0;
                    mDelayPlayHandler.removeCallbacks(mPlayRunnable);
                    mDelayPlayHandler.postDelayed(mPlayRunnable, RESUME_PLAY_DELAY_TIME);
                }

                // Seek keys are consumed once the engine is initialized; before that the hold
                // start is cleared and the key falls through to the superclass.
                return true;
            } else {
                mFirstKeyDownEvent = 0;
            }
        }
        return super.onKey(v, keyCode, event);
    }

    /**
     * mPlayWhenResume is cleared by the cancel paths of the player dialogs and set when the store
     * is opened for an install.
     */
    public boolean isNeedResumePlay(){
        return mPlayWhenResume;
    }

    public void setResumePlay(boolean needResume){
        mPlayWhenResume = needResume;
    }

    @Override
    public void setupControlsRowPresenter(PlaybackControlsRowPresenter presenter) {
        presenter.setProgressColor(getContext().getResources().getColor(R.color.player_progress_color));
        presenter.setBackgroundColor(getContext().getResources().getColor(R.color.player_background_color));
    }

    /**
     * Requests permanent focus on the music stream with this glue as the listener; play and
     * prepareIfNeededAndPlay continue only when the request is granted.
     */
    public boolean requestAudioFocus() {
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public boolean abandonAudioFocus() {
        int result = mAudioManager.abandonAudioFocus(this);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Applies the choice saved in VideoSubtitlePref-<mediaId>, and only for VlcVideoPlayerImpl.
     * Index 0 applies the first entry's embedded id. A list index that differs from the current
     * entry, or a changed charset, downloads that subtitle. A value above 100 selects the embedded
     * track with id value minus 100.
     */
    public void checkSubtitleAndUpdateIfNeed(){
        if(!(mVideoPlayer instanceof VlcVideoPlayerImpl )){
            return;
        }
        int base = 100;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int selectedSubtitleIndex = Integer.parseInt(prefs.getString("VideoSubtitlePref-"+mCrtVideoInfo.getVideoEntry().getMediaId(), "0"));
        String key = "VideoCharsetPref-";
        if (mHasStationSubtitleEncoding) {
            key = key + mCrtVideoInfo.getVideoEntry().getMediaId();
        }
        // The previous charset is kept so that a charset change alone downloads the same entry
        // again.
        String preCrtSubtitleEncoding = mCrtSubtitleEncoding;
        mCrtSubtitleEncoding = prefs.getString(key, "UTF-8");

        // Index 0 is the disable entry. Its embedded id is recorded through
        // MediaDatabase.updateMedia under 15 and sent to the engine.
        if ( selectedSubtitleIndex == 0 && !mSubtitleEntryList.isEmpty() ) {
            mCrtSubtitleEntry = mSubtitleEntryList.get(0);
            MediaDatabase.getInstance(getContext()).updateMedia(Uri.parse(mCrtVideoInfo.getUrl()), 15, mCrtSubtitleEntry.getEmbeddedId());
            mVideoPlayer.setEmbeddedSubtitleId(mCrtSubtitleEntry.getEmbeddedId());
            return;
        }


        // The list index branch is tested first, so a value above 100 only reaches the embedded
        // branch when the list has fewer entries. For example, 103 with a 10-entry list selects
        // embedded id 3.
        if (selectedSubtitleIndex < mSubtitleEntryList.size() &&
               ( selectedSubtitleIndex != mSubtitleEntryList.indexOf( mCrtSubtitleEntry ) ||
                    !mCrtSubtitleEncoding.equals(preCrtSubtitleEncoding) ) ) {
            mCrtSubtitleEntry = mSubtitleEntryList.get(selectedSubtitleIndex);
            startDownloadSubtitleTask(0);
        } else if (selectedSubtitleIndex > base) {// embedded subtitle ids are stored with an offset of 100
            int newIndex = selectedSubtitleIndex - base;

            for (int i = 0; i < mSubtitleEntryList.size(); i++)  {
                if (newIndex == (mSubtitleEntryList.get(i).getEmbeddedId()) )   {
                    mCrtSubtitleEntry = mSubtitleEntryList.get(i);
                    MediaDatabase.getInstance(getContext()).updateMedia(Uri.parse(mCrtVideoInfo.getUrl()), 15, newIndex);
                    mVideoPlayer.setEmbeddedSubtitleId(newIndex);
                    return;
                }
            }
        }
    }

    /**
     * Reads VideoAudioPref-<mediaId>, default -1, and when that id matches a known audio track it
     * is queued in mLastAudioTrack and applied through setESTracks.
     */
    public void checkAudioAndUpdateIfNeed(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int selectedAudioId = Integer.parseInt(prefs.getString("VideoAudioPref-"+mCrtVideoInfo.getVideoEntry().getMediaId(), "-1"));

        for(int i =0;i<mAudioTrackList.size();i++){
            if(mAudioTrackList.get(i).getId() == selectedAudioId){
                mLastAudioTrack = selectedAudioId;
                setESTracks();
            }
        }
    }

    /**
     * Sends a delay only when it changed. For example, 1.5 s becomes (long)(1000 × 1.5) × 1000 =
     * 1,500,000.
     */
    public void checkSubtitleTimeShiftAndUpdateIfNeed(float timeShiftValue){
        if(timeShiftValue != mCrtTimeShiftValue){
            mCrtTimeShiftValue = timeShiftValue;
            long timeShift = (long)(1000 * mCrtTimeShiftValue) * 1000;
            DebugLog.log("delay:" + timeShift);
            mVideoPlayer.setSubtitleTimeShift(timeShift);
        }
    }

    /**
     * Shows the closed-captioning action at the front only for VlcVideoPlayerImpl and removes it
     * for other engines; nothing happens unless the secondary adapter is an ArrayObjectAdapter.
     */
    private void updateSecondActionAdapter(){
        if(getControlsRow() != null){
            ArrayObjectAdapter adapter;
            ObjectAdapter objectAdapter = getControlsRow().getSecondaryActionsAdapter();
            if(objectAdapter instanceof  ArrayObjectAdapter){
                adapter = (ArrayObjectAdapter)objectAdapter;
            }else{
                return ;
            }

            if(mVideoPlayer instanceof VlcVideoPlayerImpl ){
                if(adapter.indexOf(mClosedCaptioningAction) == -1){
                    adapter.add(0, mClosedCaptioningAction);
                }
            }else{
                adapter.remove(mClosedCaptioningAction);
            }
        }
    }

    /**
     * Fills in the title and album art URI, then loads the art with Glide into a target that
     * publishes the metadata to the session; a failed load uses the default video icon. The
     * metadata is only set from these callbacks, so a non-Activity context or a finishing or
     * destroyed Activity leaves it unset.
     */
    private void updateVideoSessionMetaData() {
        if (mCrtVideoInfo == null) {
            throw new IllegalArgumentException("mCurrentMediaItem is null in updateMediaSessionMetaData!");
        }
        final MediaMetadata.Builder metaDataBuilder = new MediaMetadata.Builder();
        if (mCrtVideoInfo.getVideoEntry().getPictureTitle() != null) {
            metaDataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, mCrtVideoInfo.getVideoEntry().getPictureTitle());
        }

        CustomTarget target = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                if (mVideoSession != null) {
                    metaDataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, bitmap);
                    mVideoSession.setMetadata(metaDataBuilder.build());
                }
            }

            @Override
            public void onLoadFailed(Drawable drawable) {
                if (getContext() != null && mVideoSession != null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_video_default);
                    metaDataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, bitmap);
                    mVideoSession.setMetadata(metaDataBuilder.build());
                }
            }

            @Override
            public void onLoadCleared(Drawable drawable) {

            }
        };

        metaDataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, mCrtVideoInfo.getAlbumArtURL());

        if (!(getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity)getContext();
        if( activity.isFinishing() || activity.isDestroyed() ){
            return;
        }
        if (mCrtVideoInfo.getAlbumArtURL() == null || mCrtVideoInfo.getAlbumArtURL().isEmpty()) {
            GlideApp.with(getContext())
                    .asBitmap()
                    .load(R.drawable.ic_video_default)
                    .into(target);
        } else {
            // Remote art is loaded through ServerUrlWrapper with the session's server id, an image
            // id header and the session's header map.
            QCL_Session videoSession = QmediaConnectionHelper.getSingletonObject().getVideoSession(new QBW_CommandResultController());
            String headerStr = ImageDisplayHelper.getVS_ImageUID(videoSession, mCrtVideoInfo.getVideoEntry(), false);

            GlideApp.with(getContext())
                    .asBitmap()
                    .load(new ServerUrlWrapper(videoSession.getServer().getUniqueID(), mCrtVideoInfo.getAlbumArtURL(), headerStr, QmediaShareResource.getHeaderMap(videoSession)))
                    .into(target);
        }
    }

    /**
     * View calls must run on the main thread, so a caller on another thread posts the change to
     * the surface view instead.
     */
    private void setKeepScreenOnSafe(final boolean keepOn) {
        if (mSurfaceView == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mSurfaceView.setKeepScreenOn(keepOn);
        } else {
            mSurfaceView.post(() -> mSurfaceView.setKeepScreenOn(keepOn));
        }
    }

    private void updateVideoSessionPlayState(int playbackState) {
        if (mVideoSession == null) {
            return;
        }
        // Speed is 1 only for playing. The screen stays on for playing, fast forwarding, rewinding
        // and buffering. The reported position comes from getCurrentPosition, so it includes
        // mSeekOffsetPos.
        float playSpeed = (playbackState == PlaybackState.STATE_PLAYING) ? 1.0f : 0.0f;
        boolean isKeepScreenOn = (playbackState == PlaybackState.STATE_PLAYING ||
                playbackState == PlaybackState.STATE_FAST_FORWARDING ||
                playbackState == PlaybackState.STATE_REWINDING ||
                playbackState == PlaybackState.STATE_BUFFERING);

        try{
            setKeepScreenOnSafe(isKeepScreenOn);
            DebugLog.log("updateVideoSessionPlayState playbackState : " + playbackState + ", rate : " + playSpeed);
            DebugLog.log("updateVideoSessionPlayState isKeepScreenOn=" + mSurfaceView.getKeepScreenOn() );
            PlaybackState.Builder builder = new PlaybackState.Builder();
            builder.setState(playbackState, getCurrentPosition(), playSpeed)
                    .setActions(getPlaybackStateActions());
            mVideoSession.setPlaybackState(builder.build());
        }catch(Exception e){
            DebugLog.log(e);
        }
    }

    /**
     * Points the session's activity at VideoPlayerActivity with the current VideoInfo and URL, and
     * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent. A null URL only shows a toast.
     */
    private void updateMediaSessionIntent() {
        if (mVideoSession == null){
            return;
        }
        String uri = mCrtVideoInfo.getUrl();
        if ( uri != null ) {
            Intent intent = new Intent(getContext(), VideoPlayerActivity.class);

            // set intent object
            intent.putExtra("VideoPlayerActivity", mCrtVideoInfo);
            intent.setData(Uri.parse(uri));
            PendingIntent activity = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            mVideoSession.setSessionActivity(activity);
        } else {
            QCL_HelperUtil.toastMessage(getContext(), "URL not found", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Hands the surfaces and mPlayerCallbackHandler to the engine, keeps each non-null view for
     * later engine swaps, and attaches a single layout listener that is created once and reused.
     */
    public void setSurfaceView(FrameLayout surfaceFrame, SurfaceView surfaceView, SurfaceView subtitleSurfaceView ) {
        mVideoPlayer.setSurface(surfaceView, subtitleSurfaceView, mPlayerCallbackHandler);
        if( surfaceFrame != null ) {
            mSurfaceFrame = surfaceFrame;
        }
        if( surfaceView != null ) {
            mSurfaceView = surfaceView;
        }
        if( subtitleSurfaceView != null) {
            mSubtitleSurfaceView = subtitleSurfaceView;
        }
        if (QCL_AndroidVersion.isHoneycombOrLater()) {
            if( mOnLayoutChangeListener == null ){
                mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                    private final Runnable mSwapper = new Runnable() {
                        @Override
                        public void run() {
                            changeSurfaceViewSize(mCrtVideoInfo);
                        }
                    };

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right,
                                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Resizes only when the bounds change; removing before posting merges
                        // several layout passes into one resize.
                        if (left != oldLeft || top != oldTop || right != oldRight
                                || bottom != oldBottom) {
                            mHandler.removeCallbacks(mSwapper);
                            mHandler.post(mSwapper);
                        }
                    }
                };
            }
            mSurfaceFrame.addOnLayoutChangeListener(mOnLayoutChangeListener);
        }
    }

    public void destroySurfaceView(){
        if(mVideoPlayer != null){
            mVideoPlayer.destroySurface();
        }
    }

    public void prepareIfNeededAndPlay(VideoInfo videoInfo) {
        prepareIfNeededAndPlay(videoInfo, true);
    }

    /**
     * isTheSame compares against the item current at call time, before the worker thread runs.
     */
    public void prepareIfNeededAndPlay(VideoInfo videoInfo, boolean needSeekToPlayProgress) {
        boolean isTheSame = videoInfo.equals(mCrtVideoInfo);
        if (videoInfo == null) {
            throw new RuntimeException("Provided metadata is null!");
        }

        // Network and preference work runs on a new thread, and the subtitle list task is started
        // right after on the UI thread, so the two run at the same time.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                // refresh the url if it was built with another session id
                QCL_Session session = QmediaConnectionHelper.getSingletonObject().getVideoSession(new QBW_CommandResultController());
                // A URL that lacks the current session id is rebuilt from the item's quality list
                // for its resolution, so a new login does not leave an outdated URL.
                if( session != null && !session.getSid().isEmpty() ) {
                    if( !videoInfo.getUrl().contains( session.getSid() ) ) {
                        HashMap<Integer, String> videoIdMap = VideoDisplayHelper.getAvailableVideoQualityList(videoInfo.getVideoEntry(), session );
                        String updatedUrl = videoIdMap.get( videoInfo.getResolution() );
                        videoInfo.setUrl( updatedUrl );
                    }
                }

                if (requestAudioFocus()) {
                    mAudioFocus = 1;
                    selectPlayer(mSelPlayerIndex, videoInfo);
                    createMediaSessionIfNeeded();
                    // After the end was reached, the item is reloaded from position zero without
                    // the resume prompt.
                    if (mEndReached) {
                        mNewProgressAfterInitial = 0;
                        prepareNewMedia(videoInfo);
                    } else {
                        // When the same item is already loaded, the engine is only resumed if
                        // paused, with no reload.
                        if (mInitialized && isTheSame) {
                            if (!isMediaPlaying()) {
                                Log.d(TAG, "Video Player is started (meta data is the same)");
                                mVideoPlayer.play();
                                updateVideoSessionPlayState(PlaybackState.STATE_PLAYING);
                                mHandler.sendEmptyMessage(ON_STATE_CHANGED);
                            }
                            return;
                        }
                        // A new item clears the user subtitle files and fetches saved progress,
                        // which may lead to the resume dialog.
                        mSubtitleSelectedFiles.clear();
                        setMediaMetaData(videoInfo);
                        mWasOpenWithOtherAppDialogShown = false;
                        startGetPlayProgressAndPlay(videoInfo, needSeekToPlayProgress);
                    }
                } else {
                    Log.e(TAG, "Video player could not obtain audio focus in prepareIfNeededAndPlay");
                }
            }
        };
        thread.start();

        try {
            // The subtitle list is fetched again when it is empty or the item changed.
            // AsyncTask.execute is started through runOnUiThread.
            if (mNasSubtitleEntryList == null || mNasSubtitleEntryList.isEmpty() || !isTheSame) {
                if (getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSubtitleListTask = new SubtitleListTask(videoInfo);
                            mSubtitleListTask.execute();
                        }
                    });
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }


    }

    /**
     * Refreshes metadata and state directly on the calling thread.
     */
    public  void saveUIState(){
        onMetadataChanged();
        onStateChanged();
    }

    /**
     * The current item switches at once, and the controls metadata refresh runs later through
     * mHandler.
     */
    public void setMediaMetaData(VideoInfo videoInfo) {
        mCrtVideoInfo = videoInfo;
        mHandler.sendEmptyMessage(ON_METADATA_CHANGED);
    }

    /**
     * Resets the subtitle delay, marks the engine uninitialized, publishes the item and stores its
     * duration in milliseconds; for example "125" gives 125,000 and an empty string gives 0. The
     * surface is refit before playLocation loads the URL, and the session shows buffering until
     * the first playing event.
     */
    private void prepareNewMedia(final VideoInfo videoInfo) {
        //update subtitle time shift
        mCrtTimeShiftValue = 0;
        resetPlayer();
        setMediaMetaData(videoInfo);
        mTotalLength = Long.parseLong(mCrtVideoInfo.getVideoEntry().getDuration().equals("") ? "0" : mCrtVideoInfo.getVideoEntry().getDuration()) * 1000;
        updateMediaSessionIntent();
        try {
            if (videoInfo.getUrl() != null) {
                mPlayerCallbackHandler.sendEmptyMessage(3);
                playLocation(videoInfo.getUrl(), videoInfo.getVideoEntry().getPictureTitle(), null, 0, 0);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        updateVideoSessionPlayState(PlaybackState.STATE_BUFFERING);

        mHandler.sendEmptyMessage(ON_STATE_CHANGED);
        updatePreviousNextBtn();
    }

    public void updateSurfaceViewSize(){
        changeSurfaceViewSize(mCrtVideoInfo);
    }

    /**
     * Fits the video inside the screen. A video narrower than the screen fills the height,
     * otherwise it fills the width. For example, 1440×1080 on 1920×1080: 1.33 < 1.78, so the width
     * is ceil(1080 × 1440 / 1080) = 1440 and the height 1080. An unknown video size fills the
     * screen.
     */
    private void changeSurfaceViewSize(VideoInfo videoInfo ) {
        if( videoInfo == null || videoInfo.getVideoEntry() == null ) {
            return;
        }
        final int vw = videoInfo.getVideoEntry().getWidth();
        final int vh = videoInfo.getVideoEntry().getHeight();

        FrameLayout.LayoutParams surfaceViewLayoutParams = (FrameLayout.LayoutParams)mSurfaceView.getLayoutParams();
        int screenSize[] = QCL_ScreenUtil.getScreenSize( (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE) );
        int sw = screenSize[0];
        int sh = screenSize[1];

        if( sw <= 0 || sh <= 0 ) {
            return;
        }

        if (vw > 0 && vh > 0) {
            if (vw / (float) vh < sw / (float) sh) {
                surfaceViewLayoutParams.width = (int) Math.ceil((float) sh * vw / (float) vh);
                surfaceViewLayoutParams.height = screenSize[1];
            } else {
                surfaceViewLayoutParams.width = sw;
                surfaceViewLayoutParams.height = (int) Math.ceil((float) sw * vh / (float) vw);
            }
        } else {
            // fill the screen
            surfaceViewLayoutParams.width = sw;
            surfaceViewLayoutParams.height = screenSize[1];
        }

        if(mVideoPlayer != null) {
            mVideoPlayer.changeWindowSize(surfaceViewLayoutParams.width, surfaceViewLayoutParams.height);
        }
        // The frame is centred in its RelativeLayout parent and takes the same size as the
        // surface.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSurfaceFrame.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        lp.width = surfaceViewLayoutParams.width;
        lp.height = surfaceViewLayoutParams.height;
        mSurfaceFrame.setLayoutParams(lp);
    }

    /**
     * getArguments and getBundle both return the bundle that playLocation last stored.
     */
    public Bundle getArguments() {
        return mArguments;
    }

    public Bundle getBundle() {
        return mArguments;
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    /**
     * Stores the start position for the playing handler, then acts on the requested player. 0 and
     * 3 reload in the internal engine. 1 reloads only inside VideoPlayerFragment and otherwise
     * passes the whole queue to other apps. 2 goes through checkMXPlayerSubtitleIsReady, whose
     * launch reads mNewProgressAfterInitial as the resume time.
     */
    public void playWithNewProgress(VideoInfo videoInfo, int newProgress) {
        mNewProgressAfterInitial = newProgress;
        switch (mSelPlayerIndex) {
            case 0: {
                prepareNewMedia(videoInfo);
            }
            break;
            case 1: {
                if (mFragment instanceof VideoPlayerFragment) {
                    prepareNewMedia(videoInfo);
                }else{
                    ArrayList<VideoEntry> videoList = new ArrayList<VideoEntry>();
                    if (mVideoInfoList != null) {
                        for (int i = 0; i < mVideoInfoList.size(); i++) {
                            videoList.add(mVideoInfoList.get(i).getVideoEntry());
                        }
                    }
                    VideoCommonResource.playVideoWithOtherApps(getContext(), videoInfo.getVideoEntry(), videoList);
                }
            }
            break;
            case 2: {
                checkMXPlayerSubtitleIsReady();
            }
            break;
            case 3: {
                prepareNewMedia(videoInfo);
            }
            break;
        }
    }

    /**
     * Records where a mid-item stream starts and the full length, then loads; an offset of zero or
     * less is stored as 0.
     */
    public void playLocation(String location, String title, String[] qualitityItem, int qualitityIndex,
                             long offsetTime, long totalTime) {
        if (offsetTime <= 0) {
            mSeekOffsetPos = 0;
        } else {
            mSeekOffsetPos = offsetTime;
        }
        mTotalLength = (int) totalTime;
        playLocation(location, title, qualitityItem, qualitityIndex);
    }

    /**
     * Same as the longer overload but leaves mTotalLength unchanged.
     */
    public void playLocation(String location, String title, String[] qualitityItem, int qualitityIndex,
                             long offsetTime) {
        if (offsetTime <= 0) {
            mSeekOffsetPos = 0;
        } else {
            mSeekOffsetPos = offsetTime;
        }
        playLocation(location, title, qualitityItem, qualitityIndex);
    }

    /**
     * Stores the location, title and quality details in mArguments, clears the one-shot resume
     * time, resets the media-list index and the engine's list, then loads and adds the user
     * subtitle files. An https location is first passed through getUrlFromTransferHttpServer with
     * the session's server id.
     */
    public void playLocation(String location, String title, String[] qualitityItem, int qualitityIndex) {
        if (mVideoPlayer == null) {
            DebugLog.log("Unexpected null videoPlayer");
            return;
        }

        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }

        // set public transfer url
        if( location != null && !location.isEmpty() && location.startsWith("https") )  {
            QCL_Session session = QmediaConnectionHelper.getSingletonObject().getVideoSession(new QBW_CommandResultController());
            if( session != null && session.getServer() != null ) {
                location = QmediaShareResource.getUrlFromTransferHttpServer(getContext(), location, session.getServer().getUniqueID() );
            }

        }
        // end of set public transfer url

        Log.i(TAG, "[QNAP]---playLocation location:" + location);
        Log.i(TAG, "[QNAP]---playLocation title:" + title);
        bundle.putString(KEY_ITEM_LOCATION, location);
        bundle.putString(KEY_ITEM_TITLE, title);
        bundle.putStringArray(KEY_QUALITY_ITEM, qualitityItem);
        bundle.putInt(KEY_QUALITY_INDEX, qualitityIndex);
        setArguments(bundle);

        if (getContext() != null) {
            SharedPreferences settings = getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(VideoMediaPlayerGlue.VIDEO_RESUME_TIME, -1);
            editor.commit();
        }
        mSavedIndexPosition = -1;
        mVideoPlayer.clearMediaList();
        load();
        addSubtitleToVLC();
        try{
            if (mSurfaceView != null) {
                mSurfaceView.setKeepScreenOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clearing mInitialized makes the next playing event run first-play setup again.
     */
    public void resetPlayer() {
        mInitialized = false;
        if (mVideoPlayer != null) {
            updateVideoSessionPlayState(PlaybackState.STATE_PAUSED);
        }
    }

    /**
     * Records the requested index, then maps it to an internal engine: 3 stays 3, any other value
     * becomes 0, and an HEVC item that is not realtime-transcoded forces 3. The engine for that
     * index is created on first use, given the surfaces if it has none, and the secondary actions
     * are refreshed.
     */
    public void selectPlayer(int idx, VideoInfo videoInfo) {
        mSelPlayerIndex = idx;
        idx = (idx == 3) ? 3 : 0;

        if(videoInfo != null && videoInfo.getVideoEntry() != null) {
            if(videoInfo.getVideoEntry().getVideoCodec().equals("HEVC") && !videoInfo.isRtt()){
                idx = 3;
            }
        }

        mVideoPlayer = mExistPlayerMap.get(idx);
        if (mVideoPlayer == null) {
            switch (idx) {
                case 0:
                    mVideoPlayer = new VlcVideoPlayerImpl(getContext(), mEventHandler);
                    break;
                case 3:
                    mVideoPlayer = new NativeVideoPlayerImpl(getContext(), mEventHandler);
                    break;
            }
            mExistPlayerMap.put(idx, mVideoPlayer);
        }
        if(mSurfaceView != null && mVideoPlayer.getSurfaceView() == null) {
            setSurfaceView( mSurfaceFrame, mSurfaceView, mSubtitleSurfaceView );
        }
        mUpdateUiHandler.sendEmptyMessage(MSG_UPDATE_SECOND_ACTION);
    }

    public void restart() {
        if(mVideoPlayer != null) {
            mVideoPlayer.restart();
        }
    }

    /**
     * Switches engine for the current item and starts it; index 1 instead passes the queue to
     * other apps.
     */
    public void changePlayerAndPlay(int idx) {
        selectPlayer(idx, mCrtVideoInfo);
        switch (idx) {
            case 0: {
                play();
            }
            break;
            case 1: {
                ArrayList<VideoEntry> videoList = new ArrayList<VideoEntry>();
                if (mVideoInfoList != null) {
                    for (int i = 0; i < mVideoInfoList.size(); i++) {
                        videoList.add(mVideoInfoList.get(i).getVideoEntry());
                    }
                }
                VideoCommonResource.playVideoWithOtherApps(getContext(), mCrtVideoInfo.getVideoEntry(), videoList);
            }
            break;
            case 2: {
                play();
                break;
            }
            case 3:
                play();
                break;
        }
    }

    /**
     * On a separate thread, cancels the subtitle tasks, releases the engine, gives up audio focus
     * and interrupts the progress fetch. mVideoPlayer is null afterwards, so later calls must
     * handle having no engine.
     */
    public void releaseMediaPlayer() {
        try {
            Thread releaseThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mSubtitleListTask != null) {
                        mSubtitleListTask.cancel(true);
                    }
                    if (mDownloadSubtitleTask != null) {
                        mDownloadSubtitleTask.cancel(true);
                    }

                    resetPlayer();
                    if (mVideoPlayer != null) {
                        mVideoPlayer.release();
                        mVideoPlayer = null;
                    }
                    if (!abandonAudioFocus()) {
                        Log.e(TAG, "Video player could not abandon audio focus in releaseResources");
                    }
                    if (mGetPlayProgressAndPlayThread != null) {
                        mGetPlayProgressAndPlayThread.interrupt();
                    }
                }
            });
            releaseThread.start();
        } catch (Exception e) {
            DebugLog.log(e.toString());
        }
    }

    /**
     * Builds the session only once, with media-button and transport-control flags, local movie
     * playback and VideoSessionCallback. A MediaController on its token is then set on the
     * fragment's Activity so that media keys reach the session.
     */
    public void createMediaSessionIfNeeded() {
        if (mVideoSession == null) {
            mVideoSession = new MediaSession(getContext(), "VideoPlayer Session");
            mVideoSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mVideoSession.setPlaybackToLocal(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build());
            mVideoSession.setCallback(new VideoSessionCallback());
            mVideoSession.setActive(true);
            updateVideoSessionPlayState(PlaybackState.STATE_PAUSED);
            // bind the activity's media controller to this session
            MediaController mediaController = new MediaController(getContext(), mVideoSession.getSessionToken());
            mFragment.getActivity().setMediaController(mediaController);
        }
    }


    /**
     * Play maps to startPlayback and pause to pause; the remaining transport callbacks keep the
     * default MediaSession behaviour.
     */
    private class VideoSessionCallback extends MediaSession.Callback {

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Log.d(TAG, "onMediaButtonEvent in VideoSessionCallback called with event: " + event);
            return super.onMediaButtonEvent(mediaButtonIntent);
        }

        @Override
        public void onPlay() {
            Log.d(TAG, "onPlay in VideoSessionCallback called");
            startPlayback();
        }

        @Override
        public void onPause() {
            Log.d(TAG, "onPause in VideoSessionCallback called");
            pause();
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
        }

        @Override
        public void onFastForward() {
            super.onFastForward();
        }

        @Override
        public void onRewind() {
            super.onRewind();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
        }
    }

    /**
     * Engine time plus mSeekOffsetPos in milliseconds. It returns 0 without an engine and falls
     * back to 0, after logging, if the engine throws.
     */
    public long getPlayTimeWithSeekTime() {
        long pos = 0;
        try{
            if (mVideoPlayer != null) {
                pos =  mVideoPlayer.getTime() + mSeekOffsetPos;
            }
        } catch(Exception e) {
            DebugLog.log(e);
        }

        return pos;
    }

    /**
     * Deactivates and releases the session once and sets it to null, so createMediaSessionIfNeeded
     * builds a new one next time.
     */
    public void releaseMediaSession() {
        Log.d(TAG, "Media session being released!");
        if (mVideoSession != null) {
            mVideoSession.setActive(false);
            mVideoSession.release();
            mVideoSession = null;
        }
        if (!abandonAudioFocus()) {
            Log.e(TAG, "Video player could not abandon audio focus in releaseResources");
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only a permanent loss reacts, by abandoning the focus request; transient losses are only
        // logged and playback goes on.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d(TAG, "AudioFocus Gained");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                abandonAudioFocus();
                Log.d(TAG, "AudioFocus loss");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d(TAG, "AudioFocus loss transient.");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d(TAG, "AudioFocus loss transient can duck.");
                break;
        }
    }

    /**
     * Transport actions the session advertises with each PlaybackState update.
     */
    private long getPlaybackStateActions() {
        return PlaybackState.ACTION_PLAY |
                PlaybackState.ACTION_PAUSE |
                PlaybackState.ACTION_SKIP_TO_NEXT |
                PlaybackState.ACTION_SKIP_TO_PREVIOUS |
                PlaybackState.ACTION_FAST_FORWARD |
                PlaybackState.ACTION_REWIND |
                PlaybackState.ACTION_PLAY_PAUSE |
                PlaybackState.ACTION_SEEK_TO;
    }

    /**
     * Single-state action that reuses the leanback high-quality id, with an information icon and
     * label; the index argument is not used.
     */
    public static class InfoAction extends PlaybackControlsRow.MultiAction {

        public InfoAction(Context context) {
            this(context, 0);
        }

        public InfoAction(Context context, int index) {
            super(R.id.lb_control_high_quality);
            Drawable[] drawables = new Drawable[1];
            drawables[0] = context.getResources().getDrawable(R.drawable.qbu_ic_actionbar_information);
            setDrawables(drawables);
            String[] labels = new String[1];
            labels[0] = context.getString(R.string.tv_info);
            setLabels(labels);
        }
    }

    /**
     * Single-state action that reuses the leanback more-actions id, with a bookmark icon and
     * label.
     */
    public static class BookmarkAction extends PlaybackControlsRow.MultiAction {

        public BookmarkAction(Context context) {
            this(context, 0);
        }

        public BookmarkAction(Context context, int index) {
            super(R.id.lb_control_more_actions);
            Drawable[] drawables = new Drawable[1];
            drawables[0] = context.getResources().getDrawable(R.drawable.action_cion_bookmark);
            setDrawables(drawables);
            String[] labels = new String[1];
            labels[0] = context.getString(R.string.tv_bookmark);
            setLabels(labels);
        }
    }

    /**
     * Interrupts any earlier fetch so only the newest may start playback; the thread checks both
     * its interrupt flag and whether it is still mGetPlayProgressAndPlayThread.
     */
    public void startGetPlayProgressAndPlay(VideoInfo videoInfo, boolean needSeekToPlayProgress) {
        try{
            if( mGetPlayProgressAndPlayThread != null ) {
                mGetPlayProgressAndPlayThread.interrupt();
            }
            mGetPlayProgressAndPlayThread = new GetPlayProgressAndPlayThread(videoInfo, needSeekToPlayProgress);
            mGetPlayProgressAndPlayThread.start();
        }catch( Exception e ) {
            DebugLog.log(e.toString());
        }

    }

    public void setPlayProgress(boolean isCompleted) {
        setPlayProgress(isCompleted, -1);
    }

    /**
     * Sends progress in whole seconds to the server on a new thread, replacing any pending send.
     * An explicit progress takes priority, completed sends 0, and otherwise the current time is
     * used; for example, a progress of 95,400 ms sends 95.
     */
    public void setPlayProgress(boolean isCompleted, int progress) {
        if( mSetPlayProgressThread != null ) {
            mSetPlayProgressThread.interrupt();
            mSetPlayProgressThread = null;
        }

        // The thread gets a separate VideoInfo object, so reassigning mCrtVideoInfo later does not
        // change which item it reports.
        VideoInfo copyCrtVideoInfo = new VideoInfo(mCrtVideoInfo);
        VSPlayProgressEntry playProgressEntry = new VSPlayProgressEntry();
        if (progress != -1) {
            playProgressEntry.setProgress(progress / 1000);
        } else if (isCompleted) {
            playProgressEntry.setProgress(0);
        } else {
            playProgressEntry.setProgress(getPlayTimeWithSeekTime() / 1000);
        }
        // The disable entry at index 0 is sent as an empty subtitle name.
        if( mCrtSubtitleEntry != null ) {
            if (mSubtitleEntryList != null && mSubtitleEntryList.indexOf(mCrtSubtitleEntry) == 0) {
                playProgressEntry.setSubtitle("");
            } else {
                playProgressEntry.setSubtitle(mCrtSubtitleEntry.getSubtitleName());
            }
        }

        // The encoding is sent only when more than two non-embedded entries exist, counting the
        // disable entry and, when present, the online-search entry.
        int realNasSubtitleSize = 0;
        if(mSubtitleEntryList != null) {
            for (int i = 0; i < mSubtitleEntryList.size(); i++) {

                // skip embedded subtitles
                if (mSubtitleEntryList.get(i).getSubtitleOption() != 6) {
                    ++realNasSubtitleSize;
                }
            }
        }

        if (realNasSubtitleSize > 2 && mCrtSubtitleEncoding != null) {
            playProgressEntry.setEncoding(mCrtSubtitleEncoding);
        }
        mSetPlayProgressThread = new SetPlayProgressThread(copyCrtVideoInfo, playProgressEntry);
        mSetPlayProgressThread.start();
    }

    /**
     * Posts one progress entry for one item; nothing is sent when no VideoStationAPI is available.
     */
    private class SetPlayProgressThread extends Thread {

        private VideoInfo mCopyCrtVideoInfo;
        private VSPlayProgressEntry mCrtPlayProgressEntry;

        public SetPlayProgressThread(VideoInfo videoInfo, VSPlayProgressEntry playProgressEntry) {
            mCopyCrtVideoInfo = videoInfo;
            mCrtPlayProgressEntry = playProgressEntry;
        }

        @Override
        public void run() {
            super.run();
            VideoStationAPI videoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(getContext()).getVideoStationAPI();
            if (videoStationAPI != null) {
                videoStationAPI.setPlayProgress(mCopyCrtVideoInfo.getVideoEntry(), mCrtPlayProgressEntry, new QtsHttpCancelController());
            }
        }
    }

    /**
     * Fetches the saved progress for an item, applies its subtitle name and charset, and either
     * shows the resume dialog or starts from 0 on the main looper.
     */
    private class GetPlayProgressAndPlayThread extends Thread {

        private VideoInfo videoInfo;
        private boolean needSeekToPlayProgress;

        public GetPlayProgressAndPlayThread(VideoInfo videoInfo, boolean needSeekToPlayProgress) {
            this.videoInfo = videoInfo;
            this.needSeekToPlayProgress = needSeekToPlayProgress;
        }

        @Override
        public void run() {
            super.run();
            VideoStationAPI videoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(getContext()).getVideoStationAPI();
            if (videoStationAPI != null) {
                QtsHttpCancelController cancelController = new QtsHttpCancelController();
                VSPlayProgressEntry playProgressEntry = videoStationAPI.getPlayProgress(videoInfo.getVideoEntry(), cancelController);
                if( !isInterrupted() ) {
                    if( playProgressEntry != null )  {
                        updateCurrentSubtitle( playProgressEntry.getSubtitle() );
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                        // A non-empty server encoding is stored under the per-item charset key;
                        // otherwise the shared charset key is read, with UTF-8 as the default.
                        mHasStationSubtitleEncoding = !playProgressEntry.getEncoding().isEmpty();
                        if (mHasStationSubtitleEncoding) {
                            mCrtSubtitleEncoding = playProgressEntry.getEncoding();
                            SharedPreferences.Editor editor = prefs.edit();
                            String key = "VideoCharsetPref-" + videoInfo.getVideoEntry().getMediaId();
                            editor.putString(key, mCrtSubtitleEncoding);
                            editor.commit();
                        } else {
                            mCrtSubtitleEncoding = prefs.getString("VideoCharsetPref-", "UTF-8");
                        }

                        // Saved progress above zero, when resuming is allowed, shows the dialog,
                        // which picks the start position. The value is in seconds here, and the
                        // dialog scales it to milliseconds.
                        if( needSeekToPlayProgress && playProgressEntry.getProgress() > 0 ) {
                            mGetPlayProgressAndPlayThread = null;
                            showSeekToDialog( videoInfo, playProgressEntry.getProgress() );
                            return;
                        }
                    } else {
                        updateCurrentSubtitle( null );
                        mCrtSubtitleEncoding = "UTF-8";
                    }
                }
            }
            // A thread that a newer fetch has replaced exits here without starting playback.
            if (isInterrupted() || mGetPlayProgressAndPlayThread != this) {
                return;
            }
            mGetPlayProgressAndPlayThread = null;

            // playWithNewProgress touches views and the engine, so it is posted to the main
            // looper.
            Handler handlerMain = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    playWithNewProgress(videoInfo, 0);
                }
            };
            handlerMain.sendEmptyMessage(0);
        }
    }

    /**
     * Turns the location in mArguments into an engine URI and plays it, or replays
     * mSavedIndexPosition when that is set. Nothing happens while the engine waits for the
     * previous media to stop, and an empty location returns early. Afterwards the engine's stored
     * time or the one-shot resume time is sought, and the stored subtitle paths are merged.
     */
    private void load() {
        Log.i(TAG, "load() called");
        if(getContext() == null) {
            Log.i(TAG, "load getActivity() == null");
            return;
        }
        if (mVideoPlayer.waitingForPreviousMediaStopped()) {
            return;
        }
        mEndReached = false;
        mUnexpectedEndReached = false;

        try {
            mLocation = null;
            boolean isInMediaLibrary = true;
            Bundle extras = getBundle();
            if (extras != null) {
                //extras for start of video with a quit position to be accessed
                mLocation = getBundle().getString(KEY_ITEM_LOCATION);
                Log.i(TAG, "load media mLocation:" +mLocation);
                if (mLocation != null && mLocation.length() == 0) {
                    Log.i(TAG, "mLocation null or empty, don't load media");
                    return;
                }

                mIsStreamingFile = false;
                if (getBundle().getString(KEY_ITEM_LOCATION) != null) {
                    String itemLocation = getBundle().getString(KEY_ITEM_LOCATION);

                    // Only http and https count as streaming, which decides how encounteredError
                    // reacts.
                    if (itemLocation.startsWith("http://") ||
                            itemLocation.startsWith("https://")) {
                        mIsStreamingFile = true;
                    }
                    if (itemLocation.startsWith("http://") ||
                            itemLocation.startsWith("https://") ||
                            itemLocation.startsWith("file://")) {
                        // Streams with network protocol need to be encoded
                        // because of unsupported characters when invoked via ADB
                        mLocation = AndroidUtil.LocationToUri(itemLocation).toString();
                    } else {
                        mLocation = AndroidUtil.PathToUri(itemLocation).toString();
                    }
                }
                Log.i(TAG, "Location After Util parsed : " + mLocation);
            }
            DebugLog.log("VideoMediaPlayerGlue load () mLocation: " +mLocation);
            // Replaying a saved index takes the other branch below, so only the one-shot resume
            // time applies.
            if (mSavedIndexPosition > -1) {
                DebugLog.log("load media mSavedIndexPosition > -1");
                mVideoPlayer.playIndex(mSavedIndexPosition);
                isInMediaLibrary = false;
            } else if (mLocation != null && mLocation.length() > 0) {
                mVideoPlayer.clearMediaList();
                mVideoPlayer.addMedia(mLocation);
                mSavedIndexPosition = mVideoPlayer.getMediaListSize() - 1;
                DebugLog.log("load media mSavedIndexPosition :" + mSavedIndexPosition);
                mVideoPlayer.playIndex(mSavedIndexPosition);

            } else {
                DebugLog.log("load media---location is empty!!");
                isInMediaLibrary = false;
            }

            DebugLog.log("After load media mSavedIndexPosition");
            if (mLocation != null && mLocation.length() > 0) {
                SharedPreferences settings = getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);

                // Control if video is from a saved playlist
                if (isInMediaLibrary) {
                    // An entry just added seeks to the time the engine stores for it, if above
                    // zero, and records its current tracks for setESTracks.
                    DebugLog.log("load media in media library");
                    // in a saved playlist
                    if (mVideoPlayer.getMediaTime(mSavedIndexPosition) > 0)
                        mVideoPlayer.seekTo(mVideoPlayer.getMediaTime(mSavedIndexPosition));

                    // Set the audio tracks in case of .mkv ( for subtitles )
                    mLastAudioTrack = mVideoPlayer.getEmbeddedAudioId();
                    mLastSpuTrack = mVideoPlayer.getEmbeddedSubtitleId();
                } else {
                    DebugLog.log("load media not in media library");
                    // get resume video playback time
                    long rTime = settings.getLong(VIDEO_RESUME_TIME, -1);
                    // The resume time is cleared straight after reading, so it seeks at most once.
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putLong(VIDEO_RESUME_TIME, -1);
                    editor.commit();
                    DebugLog.log("VideoMediaPlayerGlue-----rTime:" + rTime);
                    if(rTime > 0){
                        mVideoPlayer.seekTo(rTime);
                    }
                }

                // Paths already in mSubtitleSelectedFiles are not added twice.
                String m_subs = settings.getString(VIDEO_SUBTITLE_FILES, null);
                ArrayList<String> subtitleList = new ArrayList<String>();
                if (m_subs != null) {
                    // The subtitle list is stored as a serialized ArrayList in Base64 text. A
                    // parse failure leaves the list empty.
                    try {
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64.decode(m_subs, Base64.NO_WRAP));
                        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                        subtitleList = (ArrayList<String>) objectInputStream.readObject();
                    } catch (ClassNotFoundException | IOException | IllegalArgumentException e) {
                    }
                }
                for (String subtitlePath : subtitleList) {
                    if (!mSubtitleSelectedFiles.contains(subtitlePath)) {
                        DebugLog.log("VideoMediaPlayerGlue load():mSubtitleSelectedFiles.add(x)");
                        mSubtitleSelectedFiles.add(subtitlePath);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
    }

    /**
     * Hands every user subtitle file to the engine; does nothing when there are none or no engine
     * exists.
     */
    private void addSubtitleToVLC(){
        DebugLog.log("VideoMediaPlayerGlue addSubtitleTrack");
        if (mSubtitleSelectedFiles.size() > 0) {
            for (String file : mSubtitleSelectedFiles) {
                DebugLog.log("VideoMediaPlayerGlue Adding user-selected subtitle: " + file);
                if( mVideoPlayer != null ) {
                    mVideoPlayer.addSubtitle(file);
                }
            }
        }
    }

    /**
     * Applies the queued audio and subtitle ids and resets them, so each queued value is applied
     * once.
     */
    private void setESTracks() {
        if (mLastAudioTrack >= -1) {
            mVideoPlayer.setEmbeddedAudioId(mLastAudioTrack);
            mLastAudioTrack = -1;
        }
        if (mLastSpuTrack >= -1) {
            mVideoPlayer.setEmbeddedSubtitleId(mLastSpuTrack);
            mLastSpuTrack = -2;
        }
    }

    /**
     * When isRetry is set, the audio list is refreshed from the engine. It is kept only when the
     * engine reports more than two tracks, and the first id above -1 becomes
     * VideoAudioPref-<mediaId> when no choice is saved. The embedded subtitle list is replaced
     * only by a non-empty track list.
     */
    private void setESTrackLists(boolean isRetry) {
        int count = 0;
        if(isRetry) {
            ArrayList<VideoEmbeddedAudioEntry> audioList = mVideoPlayer.getEmbeddedAudioEntryList();
            count = audioList.size();
            // For Disable must more than two audio list
            if (count > 2) {
                mAudioTrackList.clear();
                mAudioTrackList.addAll(audioList);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                String key = "VideoAudioPref-" + mCrtVideoInfo.getVideoEntry().getMediaId();
                if (!prefs.contains(key)) {
                    for (int i = 0; i < mAudioTrackList.size(); i++) {
                        if (mAudioTrackList.get(i).getId() > -1) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(key, Integer.toString(mAudioTrackList.get(i).getId()));
                            editor.apply();
                            break;
                        }
                    }
                }
            }
        }
        if ( !mEmabeddedSubtitleEntryList.isEmpty() && !isRetry) {
            return;
        }
        ArrayList<SubtitleEntry> spuTracks = new ArrayList<>();
        count = spuTracks.size();

        if (count > 0) {
            DebugLog.log("VideoMediaPlayerGlue getSpuTracksCount: " + count);
            mEmabeddedSubtitleEntryList.clear();
            mEmabeddedSubtitleEntryList.addAll( spuTracks );
        } else {
            DebugLog.log("VideoMediaPlayerGlue getSpuTracksCount = 0 ");
        }
    }

    /**
     * Loads the server's subtitle settings and list for one item in the background. The lock taken
     * in onPreExecute keeps updateCurrentSubtitle and a deferred player thread waiting until
     * onPostExecute releases it.
     */
    private class SubtitleListTask extends AsyncTask<String, Void, Boolean> {

        private VideoInfo crtVideoInfo;
        public SubtitleListTask(VideoInfo videoInfo) {
            crtVideoInfo = videoInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mGetSubtitleListThreadLock.lock();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            VideoStationAPI videoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(getContext()).getVideoStationAPI();
            if (videoStationAPI != null) {
                mSearchSubtitleSetting = videoStationAPI.getSubtitleSettings(new QtsHttpCancelController());

                ArrayList<VSSubtitleEntry> subtitleEntries =
                        videoStationAPI.getSubtitleInfoList(crtVideoInfo.getVideoEntry(), new QtsHttpCancelController());
                mNasSubtitleEntryList.clear();


                if(subtitleEntries != null && subtitleEntries.size() != 0){
                    for(int i=0;i<subtitleEntries.size();i++){
                        VSSubtitleEntry entry = subtitleEntries.get(i);
                        int type = VideoCommonResource.transferToSubtitleEntryType(entry.getType());
                        // Unknown types (-1) are dropped, and type 7 entries are kept only when
                        // they are text tracks of a realtime-transcoded item.
                        if (type != -1) {
                            if (type == 7) {
                                // embedded tracks are only listed as text tracks of realtime transcoded videos
                                if (entry.getTrackCodec().equals("text") && crtVideoInfo.isRtt() ) {
                                    mNasSubtitleEntryList.add(new SubtitleEntry(entry.getFileName(), type, entry.getTrackLang(),
                                            "", "",entry.geTtrackId(),entry.getSubtitleStatus()));
                                }
                            }
                            else {
                                mNasSubtitleEntryList.add(new SubtitleEntry(entry.getFileName(), type, entry.getTrackLang(),
                                        "", "",entry.geTtrackId(),entry.getSubtitleStatus()));
                            }
                        }
                    }
                }
                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The display list is rebuilt on the UI thread from the server list plus the default
            // options. The lock is then released, and a player thread created while it was held is
            // started.
            if(mNasSubtitleEntryList != null) {
                mSubtitleEntryList = new ArrayList<SubtitleEntry>(mNasSubtitleEntryList);
            } else {
                mSubtitleEntryList = new ArrayList<SubtitleEntry>();
            }

            addDefaultSubtitleOption(mSubtitleEntryList);
            mGetSubtitleListThreadLock.unlock();
            mSubtitleListTask = null;

            if(mStartMXPlayerThread != null){
                mStartMXPlayerThread.start();
            }
        }
    }

    /**
     * Downloads mCrtSubtitleEntry into the cache's subtitle folder using the current charset and
     * an offset in seconds for realtime-transcoded streams, then makes that file the only user
     * subtitle.
     */
    private class DownloadSubtitleTask  extends AsyncTask<String, Void, Boolean> {

        private long mOffset = 0;

        public DownloadSubtitleTask () {
            mOffset = 0;
        }
        public DownloadSubtitleTask (long offset){
            mOffset = offset;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            File subtitleFile = null;
            // The external cache is preferred; the internal cache is used when no external one is
            // available.
            File cacheDir = getContext().getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = getContext().getCacheDir();
            }

            if(mCrtSubtitleEntry == null) {
                return false;
            }

            VSSubtitleEntry subtitleEntry = new VSSubtitleEntry();
            subtitleEntry.setType( mCrtSubtitleEntry.getSubtitleOption() );
            String subtitlePath = mCrtSubtitleEntry.getSubtitleName();

            // Options 1 and 2 get the .srt extension if missing and a fixed file name in the
            // request; other options send their own name.
            if (mCrtSubtitleEntry.getSubtitleOption() == 1) {
                if(!subtitlePath.contains(VideoCommonResource.SUBTITLE_SRT_EXTENSTION)) {
                    subtitlePath += VideoCommonResource.SUBTITLE_SRT_EXTENSTION;
                }
                subtitleEntry.setFileName("download");
            } else if (mCrtSubtitleEntry.getSubtitleOption() == 2) {
                if(!subtitlePath.contains(VideoCommonResource.SUBTITLE_SRT_EXTENSTION)) {
                    subtitlePath += VideoCommonResource.SUBTITLE_SRT_EXTENSTION;
                }
                subtitleEntry.setFileName("import");
            } else {
                subtitleEntry.setFileName(subtitlePath);
            }

            VideoStationAPI videoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(getContext()).getVideoStationAPI();
            if (videoStationAPI != null) {
                subtitleFile = videoStationAPI.downloadSubtitle(mCrtVideoInfo.getVideoEntry(), subtitleEntry,
                        cacheDir.getAbsolutePath() + "/subtitle/" + VideoCommonResource.renameDownloadSubtitleToLocal(subtitlePath),
                        mOffset, mCrtSubtitleEncoding, new QtsHttpCancelController());
                if (subtitleFile != null && subtitleFile.length() > 0) {
                    mDownloadSubtitleList = new ArrayList<SubtitleInfoItem>();
                    SubtitleInfoItem subtitleInfoItem = new SubtitleInfoItem();
                    subtitleInfoItem.setSubtitleDisplayName(subtitlePath);
                    subtitleInfoItem.setSubtitlePathName(subtitlePath);
                    subtitleInfoItem.setSubtitleFilePath(subtitleFile.getPath());
                    mDownloadSubtitleList.add(subtitleInfoItem);
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                // A cancelled task does not replace the subtitle files even when its download
                // succeeded.
                if (mDownloadSubtitleList != null && !mDownloadSubtitleList.isEmpty() && !isCancelled()) {
                    mSubtitleSelectedFiles.clear();
                    mSubtitleSelectedFiles.add(mDownloadSubtitleList.get(0).getSubtitleFilePath());
                    addSubtitleToVLC();
                }
            } else {
                // A failed download of an entry whose status is not "1" shows the please-wait
                // hint.
                if (mCrtSubtitleEntry != null && !mCrtSubtitleEntry.getStatus().equals("1") && getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    String hint = getContext().getString(R.string.adding_subtitle_please_wait);
                    QCL_HelperUtil.toastMessage(activity, hint, Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Confirming resumes at the saved seconds scaled to milliseconds, for example 95.5 gives
     * 95,500; cancelling starts at 0.
     */
    private void showSeekToDialog(final VideoInfo videoInfo, final float newProgress) {
        showCustomDialog(R.string.seek_to_last_watched_progress, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                playWithNewProgress(videoInfo, (int)(newProgress * 1000));
            }
        },
        new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                playWithNewProgress(videoInfo, 0);
            }
        });
    }

    /**
     * On OK, passes the whole queue to other apps and sets the play/pause button to index 1;
     * cancelling clears mPlayWhenResume and reports playing.
     */
    @Deprecated
    private void showOpenWith3rdPartyDialog() {
        String message = getContext().getString(R.string.transcoding_and_playing_video_on_the_fly_requires_video_station) + "\n\n"
                + getContext().getString(R.string.play_by_3rd_party_msg);
        showCustomDialog(message, R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ArrayList<VideoEntry> videoList = new ArrayList<VideoEntry>();
                if (mVideoInfoList != null) {
                    for (int j = 0; j < mVideoInfoList.size(); j++) {
                        videoList.add(mVideoInfoList.get(j).getVideoEntry());
                    }
                }
                VideoCommonResource.playVideoWithOtherApps(getContext(), mCrtVideoInfo.getVideoEntry(), videoList);
                setPlayPauseBtnIndex(1);
                onStateChanged();
            }
        },
        new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPlayWhenResume = false;
                updateVideoSessionPlayState(PlaybackState.STATE_PLAYING);
                onStateChanged();
            }
        });
    }

    /**
     * Offers an install when the status is 0 and sets mIsGoToMXPlayerStore, so
     * checkIsGoToMXPlayerStore can continue after the store; otherwise goes through
     * checkMXPlayerSubtitleIsReady.
     */
    @Deprecated
    private void showOpenWithMXPlayerDialog() {
        boolean isNeedInstall = false;
        mMXPlayerInstallStatus = VideoCommonResource.getMXPlayerInstallStatus(getContext());
        if (mMXPlayerInstallStatus == 0) {
            isNeedInstall = true;
        }
        int btnRes = R.string.ok;
        if (isNeedInstall) {
            btnRes = R.string.install;
        }

        final boolean p_isNeededInstall = isNeedInstall;
        String message = getContext().getString(R.string.transcoding_and_playing_video_on_the_fly_requires_video_station)
                + "\n\n" + getContext().getString(R.string.play_by_mx_player_msg);
        showCustomDialog(message, btnRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                mPlayWhenResume = mPlayWhenResume || p_isNeededInstall;
                if (p_isNeededInstall) {
                    mIsGoToMXPlayerStore = true;
                    QCL_HelperUtil.downloadApplication(getContext(), "com.mxtech.videoplayer.ad");
                } else {
                    checkMXPlayerSubtitleIsReady();
                }
                setPlayPauseBtnIndex(1);
                onStateChanged();
            }
        },
        new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPlayWhenResume = false;
                updateVideoSessionPlayState(PlaybackState.STATE_PLAYING);
                onStateChanged();
            }
        });
    }

    /**
     * Explains the failure and, on OK, opens SelectVideoPlayerActivity with the engine in use (3
     * for NativeVideoPlayerImpl, otherwise 0) under request code 4; cancelling skips to the next
     * item.
     */
    private void showOpenWithSelectedPlayer() {
        String message = getContext().getString(R.string.str_this_video_does_not_support_online_playback_or_does_not_exist);
        if (mCrtVideoInfo.isRtt()) {
            message = message + "\n" + getContext().getString(R.string.transcoding_and_playing_video_on_the_fly_requires_video_station);
        }
        message = message + "\n\n" + getContext().getString(R.string.str_select_another_player);
        showCustomDialog(message, R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent languageSettingIntent = new Intent();
                languageSettingIntent.setClass(getContext(), SelectVideoPlayerActivity.class);
                int selectedPlayer = mVideoPlayer instanceof NativeVideoPlayerImpl
                    ? 3
                    : 0;
                languageSettingIntent.putExtra("selected_player",  selectedPlayer);
                languageSettingIntent.putExtra("is_realtime_transcode", mCrtVideoInfo.isRtt());
                mFragment.startActivityForResult(languageSettingIntent, 4);
            }
        },
        new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                next();
            }
        });
    }

    private void showCustomDialog(final int titleRes, final DialogInterface.OnClickListener positiveBtnListener, final DialogInterface.OnCancelListener cancelListener) {
        final String message = getContext().getString(titleRes);
        showCustomDialog(message, R.string.ok, positiveBtnListener, cancelListener);
    }

    private void showCustomDialog(final int titleRes, final int positiveBtnRes, final DialogInterface.OnClickListener positiveBtnListener, final DialogInterface.OnCancelListener cancelListener) {
        final String message = getContext().getString(titleRes);
        showCustomDialog(message, positiveBtnRes, positiveBtnListener, cancelListener);
    }

    /**
     * Builds the dialog on the UI thread, with a bold white custom title, a positive button that
     * takes focus when shown, and a negative button that cancels so cancelListener runs.
     * mWasOpenWithOtherAppDialogShown stays true from show until dismiss and stops error handling
     * from opening a second dialog.
     */
    private void showCustomDialog(final String message, final int positiveBtnRes,
                                  final DialogInterface.OnClickListener positiveBtnListener,
                                  final DialogInterface.OnCancelListener cancelListener) {
        try {
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isDestroyed()) {
                            return;
                        }

                        Context applicationContext = getContext().getApplicationContext();
                        if (applicationContext == null) {
                            return;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        Resources r = getContext().getResources();
                        int mPadding = r.getDimensionPixelOffset(R.dimen.lb_action_with_icon_padding_end);
                        TextView mTitle = new TextView(applicationContext);
                        mTitle.setPadding(mPadding, mPadding, mPadding, mPadding);
                        mTitle.setTypeface(null, Typeface.BOLD);
                        mTitle.setTextColor(0xFFFFFFFF);
                        mTitle.setTextSize(0, r.getDimension(R.dimen.lb_browse_row_hovercard_title_font_size));
                        mTitle.setText(message);
                        builder.setCustomTitle(mTitle);
                        builder.setPositiveButton(positiveBtnRes, positiveBtnListener);
                        builder.setNegativeButton(r.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                                dialogInterface.dismiss();
                            }
                        });
                        final AlertDialog alertDialog = builder.create();
                        // Touching outside does not cancel, so cancelListener runs only from the
                        // negative button or the back key.
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                btn.setFocusable(true);
                                btn.setFocusableInTouchMode(true);
                                btn.requestFocus();
                            }
                        });
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                mWasOpenWithOtherAppDialogShown = false;
                            }
                        });
                        alertDialog.setOnCancelListener(cancelListener);
                        alertDialog.show();
                        mWasOpenWithOtherAppDialogShown = true;

                    }
                });
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Inserts the disable entry at index 0, appends named embedded entries starting from index 1
     * of the embedded list, and adds online search last when the server enables it. Callers rely
     * on index 0 being the disable entry.
     */
    private void addDefaultSubtitleOption(ArrayList<SubtitleEntry> subtitleList) {
        SubtitleEntry disableSubtitle = new SubtitleEntry(getContext().getString(R.string.disable), -2, -1);
        SubtitleEntry onlineSearchSubtitle = new SubtitleEntry(getContext().getString(R.string.subtitle_name_online_search), 5);
        subtitleList.add(0, disableSubtitle);//add Disable option
        if(mEmabeddedSubtitleEntryList != null && mEmabeddedSubtitleEntryList.size() > 1){
            // add subtitle infos which has embedded id.
            for(int j=1 ; j < mEmabeddedSubtitleEntryList.size() ; j++){
                DebugLog.log("Embedded subtitle: " + mEmabeddedSubtitleEntryList.get(j).getSubtitleName());
                // skip embedded subtitles without a name
                if(mEmabeddedSubtitleEntryList.get(j).getSubtitleName().isEmpty()) {
                    continue;
                }
                subtitleList.add(mEmabeddedSubtitleEntryList.get(j));
            }
        }
        // base on vs setting, online search should not show if search option disabled
        if( mSearchSubtitleSetting != null && mSearchSubtitleSetting.isSearchEnable() ) {
            subtitleList.add(onlineSearchSubtitle);
        }
    }

    //update current subtitle when fist load video
    private void updateCurrentSubtitle(final String currentSubtitle) {
        // Runs on its own thread while holding the subtitle list lock and turns the server's
        // subtitle name into a VideoSubtitlePref- index. Null picks index 1 unless that entry is
        // online search, empty picks 0, and a name picks its matching index; with no match the
        // preference is left alone. checkSubtitleAndUpdateIfNeed then applies it.
        if( mUpdateCurrentSubtitleThread != null ) {
            mUpdateCurrentSubtitleThread.interrupt();
        }
        mUpdateCurrentSubtitleThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    mGetSubtitleListThreadLock.lock();
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
                    String prefKey = "VideoSubtitlePref-" + mCrtVideoInfo.getVideoEntry().getMediaId();
                    SharedPreferences.Editor editor = pref.edit();
                    mSubtitleSelectedFiles.clear();
                    // null for first play video option
                    if (currentSubtitle == null) {

                        // use other option except online search
                        if (mSubtitleEntryList != null && mSubtitleEntryList.size() > 1 && mSubtitleEntryList.get(1).getSubtitleOption() != 5 ) {
                            editor.putString(prefKey, "1");// 0: disable, 1:second option
                            editor.apply();
                        }
                        // is Empty set to disable
                    } else if (currentSubtitle.isEmpty()) {
                        editor.putString(prefKey, "0");// 0: disable
                        editor.apply();
                        // match title
                    } else if( mSubtitleEntryList != null ) {
                        for (int i = 0; i < mSubtitleEntryList.size() && !isInterrupted(); i++) {
                            if (mSubtitleEntryList.get(i).getSubtitleName().equals(currentSubtitle)) {
                                editor.putString(prefKey, Integer.toString(i));
                                editor.apply();
                                break;
                            }
                        }
                    }
                    checkSubtitleAndUpdateIfNeed();
                } finally {
                    mGetSubtitleListThreadLock.unlock();
                    mUpdateCurrentSubtitleThread = null;
                }
            }
        };
        mUpdateCurrentSubtitleThread.start();
    }

    /**
     * A streaming item without network shows a toast. Requested index 2 when checkIsFireTv is
     * false skips ahead. Otherwise a player-choice dialog opens unless one is showing. A local
     * item shows a toast and moves to the next item.
     */
    private void encounteredError() {
        if(getContext() != null ){
            if (mIsStreamingFile) {
                if (!QCL_NetworkCheck.checkNetwork()) {
                    Toast.makeText(getContext(), R.string.noNetwork, Toast.LENGTH_SHORT).show();
                } else if (!QmediaShareResource.checkIsFireTv(getContext()) && mSelPlayerIndex == 2) {
                    next();
                } else {
                    if(!mWasOpenWithOtherAppDialogShown)
                    {
                        showOpenWithSelectedPlayer();
                    }
                }
            } else {
                Toast.makeText(getContext(), R.string.encountered_error_message_local, Toast.LENGTH_SHORT).show();
                next();
            }
        }

    }

    /**
     * Creates the launch thread, after a prompt when the install status is 0, and starts it at
     * once unless the subtitle list is still loading; in that case SubtitleListTask starts it when
     * done.
     */
    public void checkMXPlayerSubtitleIsReady(){
        mMXPlayerInstallStatus = VideoCommonResource.getMXPlayerInstallStatus(getContext());
        if (mMXPlayerInstallStatus == 0) {
            showCustomDialog(R.string.not_install_mx_player_msg,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mStartMXPlayerThread = new StartMXPlayerThread();
                            if (!mGetSubtitleListThreadLock.isLocked()) {
                                mStartMXPlayerThread.start();
                            }// else started once the subtitle list is loaded
                        }
                    }, null);
        } else {
            mStartMXPlayerThread = new StartMXPlayerThread();
            if (!mGetSubtitleListThreadLock.isLocked()) {
                mStartMXPlayerThread.start();
            }// else started once the subtitle list is loaded
        }
        updatePreviousNextBtn();
    }

    private Thread mStartMXPlayerThread = null;
    /**
     * Clears mStartMXPlayerThread before launching, so a new request can create another thread.
     */
    private class StartMXPlayerThread extends Thread {

        @Override
        public void run() {
            super.run();
            mStartMXPlayerThread = null;
            startPlayToMXPlayer();
        }
    }

    /**
     * Status 0 calls downloadApplication and sets mIsGoToMXPlayerStore. Otherwise
     * MXPlayerSubtitleActivity receives a VideoInfo (freshly created for realtime-transcoded
     * items), the resume time, the charset, the saved subtitle index with its entry, and the
     * server, under request code 3.
     */
    public void startPlayToMXPlayer() {
        mMXPlayerInstallStatus = VideoCommonResource.getMXPlayerInstallStatus(getContext());
        DebugLog.log("startPlayByMXPlayer status: " + mMXPlayerInstallStatus);
        if (mMXPlayerInstallStatus == 0) {
            mIsGoToMXPlayerStore = true;
            QCL_HelperUtil.downloadApplication(getContext(), "com.mxtech.videoplayer.ad");
        } else {
            ArrayList<SubtitleEntry> playList = new ArrayList<SubtitleEntry>(mNasSubtitleEntryList);
            addDefaultSubtitleOption(playList);
            VideoInfo videoInfo = mCrtVideoInfo.isRtt()
                    ? VideoCommonResource.createVideoInfo(mCrtVideoInfo.getVideoEntry(), 0)
                    : new VideoInfo(mCrtVideoInfo);
            Intent intent = new Intent();
            intent.setClass(getContext(), MXPlayerSubtitleActivity.class);
            intent.putExtra("video_info", videoInfo);
            // A stored start position takes priority over the current position.
            intent.putExtra("video_resume_time", mNewProgressAfterInitial < 0 ? getCurrentPosition() : mNewProgressAfterInitial);
            if (!mCrtSubtitleEncoding.isEmpty()) {
                intent.putExtra("key_selected_subtitle_charset", mCrtSubtitleEncoding);
            }
            String selectedSubtitleId = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("VideoSubtitlePref-" + mCrtVideoInfo.getVideoEntry().getMediaId(), "0");
            intent.putExtra("key_selected_subtitle_index", Integer.parseInt(selectedSubtitleId));
            try {
                int subtitleId = Integer.parseInt(selectedSubtitleId);
                if (subtitleId < playList.size()) {
                    intent.putExtra("key_selected_subtitle_entry", (Parcelable) playList.get(subtitleId));
                }
            } catch (NumberFormatException e) {
            }
            QCL_Session session = QmediaConnectionHelper.getSingletonObject().getVideoSession(new QBW_CommandResultController());
            if( session != null && session.getServer() != null ) {
                intent.putExtra( "server", session.getServer());
            }


            MXPlayerSubtitleActivity.setSubtitleList(playList);
            if (mFragment.isAdded()) {
                mFragment.startActivityForResult(intent, 3);
            }
        }
    }

    /**
     * Returns true once after the store was opened, and retries the launch if the install status
     * is now non-zero.
     */
    public boolean checkIsGoToMXPlayerStore() {
        if(mIsGoToMXPlayerStore){
            mIsGoToMXPlayerStore = false;
            if (VideoCommonResource.getMXPlayerInstallStatus(getContext()) != 0) {
                checkMXPlayerSubtitleIsReady();
            }
            return true;
        }
        return false;
    }

    /**
     * Performs one realtime seek: starts the subtitle download at the new second, then reloads the
     * transcoded URL with an offset of seekTime × 1000 ms. stopThread only clears isRunning, which
     * is checked between steps, so work already past a check still runs.
     */
    private class ProcessSeekStep implements Runnable {

        private long seekTime = 0;
        private String seekUrl = "";
        private String seekTransferUrl = "";
        private boolean isRunning = true;
        private boolean isRealTimeCase = false;

        public ProcessSeekStep(long newPosition, String seekUrl, String seekTransferUrl, boolean isRealTimeCase) {
            this.seekTime = newPosition;
            this.seekUrl = seekUrl;
            this.seekTransferUrl = seekTransferUrl;
            this.isRealTimeCase = isRealTimeCase;
        }

        @Override
        public void run() {
            if (!isRunning) {
                return;
            }
            VideoStationAPI videoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(getContext()).getVideoStationAPI();
            if( videoStationAPI != null ) {
                DebugLog.log("ProcessSeekStep() seekTime:" + seekTime);
                DebugLog.log("ProcessSeekStep() seekUrl:" + seekUrl);
                DebugLog.log("ProcessSeekStep() seekTransferUrl:" + seekTransferUrl);
                long newPos = seekTime;
                // download subtitle
                if(isRunning) {
                    DebugLog.log( "4. playUrl download subtitle, newPos = " + newPos );

                    if( isRealTimeCase ) { //still need check subtitle
                        DebugLog.log( "ProcessSeekStep Real time case" );
                        startDownloadSubtitleTask(newPos);
                    } else {
                        DebugLog.log("ProcessSeekStep Origin file case");
                        startDownloadSubtitleTask(0);
                    }

                    if( isRunning ) {
                        DebugLog.log("5. playUrl +++++");
                        if( isRealTimeCase ) {
                            playLocation(seekTransferUrl, mCrtVideoInfo.getVideoEntry().getPictureTitle(), null, 0, seekTime*1000);
                            mUpdateUiHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                        } else {
                            mVideoPlayer.seekTo( newPos );
                        }
                    }
                }

                // end download subtitle
            }
        }

        public void stopThread() {
            isRunning = false;
        }
    }

    /**
     * Cancels any running download so only the newest entry or offset is applied; the older task's
     * result is skipped in onPostExecute.
     */
    private void startDownloadSubtitleTask(long offset) {
        if (mDownloadSubtitleTask != null) {
            mDownloadSubtitleTask.cancel(true);
        }
        mDownloadSubtitleTask = new DownloadSubtitleTask(offset);
        mDownloadSubtitleTask.execute();
    }

    /**
     * Dispatches ON_STATE_CHANGED and ON_METADATA_CHANGED, dropping messages when getOwner returns
     * null.
     */
    private class VideoPlayerHandler extends WeakHandler<VideoMediaPlayerGlue> {

        public VideoPlayerHandler(VideoMediaPlayerGlue owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoMediaPlayerGlue player = getOwner();
            if (player == null) {
                return;
            }

            switch (msg.what) {
                case ON_STATE_CHANGED:
                    onStateChanged();
                    break;
                case ON_METADATA_CHANGED:
                    onMetadataChanged();
                    break;
            }
        }
    }

}
