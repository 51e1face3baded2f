/*
 * Connects a shared AudioPlayerManager to a Leanback playback control row for music. The manager
 * reports status changes to a listener, which forwards them as messages to playbackStatusHandler.
 * On the main looper, that handler re-reads the play state, reloads cover art, redraws the
 * now-playing row and updates the enabled look of the previous/next buttons. Cover art loads on a
 * background thread and is applied through mHandler, which also runs the periodic progress
 * refresh. Shuffle, repeat and info are secondary buttons whose clicks change the manager's modes
 * and then re-sync the button states from it.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.media.PlaybackControlGlue;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ControlButtonPresenterSelector;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.PlaybackRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;

import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MediaPlayerTv.Base.BasePlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerStatusListener;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.MusicStationAPI;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * control bar system to control the music playback
 */

public class MusicPlayerGlue extends PlaybackControlGlue {

    /**
     * Message codes for mHandler: REFRESH_PROGRESS drives the periodic progress loop, and the
     * cover-art thread posts META_MEDIA_CHANGED to apply new art on the handler's thread.
     */
    private static final int REFRESH_PROGRESS = 1;
    private static final int META_MEDIA_CHANGED = 2;

    /**
     * Previous and next are looked up in onCreateControlsRowAndPresenter so their icons can be
     * swapped for disabled drawables; until then they are null and updatePreviousNextBtn skips
     * them.
     */
    private Action mSelectedAction,mPreviousAction,mNextAction;
    private final PlaybackControlsRow.ShuffleAction mShuffleAction;
    private final PlaybackControlsRow.RepeatAction mRepeatAction;
    protected final InfoAction mAudioAction;

    protected PlaybackControlsRow mControlsRow;

    private PlaybackSupportFragment mFragment;

    private AudioPlayerManager mPlayerManager = null;
    /**
     * The entry the glue treats as current; it is re-read from the manager after each non-progress
     * status message, and the art thread compares against it to drop covers for an entry that is
     * no longer current.
     */
    private QCL_AudioEntry mCurrentPlaybackAudio = null;
    private Drawable mCurrentMediaArt = null;
    /**
     * Only the newest cover load is kept: starting another one interrupts this thread first.
     */
    private Thread mUpdateArtThread = null;

    private final Activity mActivity;

    /**
     * Registers the status listener, which releaseServiceCallback removes. The shuffle and repeat
     * buttons are synced to the manager's modes here, before the controls row exists, so their
     * previous/next icon update has no actions to change yet.
     */
    public MusicPlayerGlue(Activity context, PlaybackSupportFragment fragment) {
        // A single seek speed is passed; getSupportedActions offers no fast-forward or rewind in
        // any case.
        super(context, new int[]{
                1            // SPEED_X1
        });
        mActivity = context;
        this.mFragment = fragment;
        mPlayerManager = AudioPlayerManager.initialize(context.getApplicationContext(),null);
        mPlayerManager.setOnPlayerStatusChangeListener(mAudioPlayerStatusListener);
        // Seeding the current entry lets the title and subtitle show at once if the manager
        // already has a file loaded.
        mCurrentPlaybackAudio = mPlayerManager.getCurrentPlaybackFile();
        mShuffleAction = new PlaybackControlsRow.ShuffleAction(context);
        mRepeatAction = new PlaybackControlsRow.RepeatAction(context);
        mAudioAction =  new InfoAction(context);
        // Records which action has focus in the fragment's rows.
        fragment.setOnItemViewSelectedListener(mItemViewSelectedListener);

        updateShuffleButton();
        updateLoopStatusButton();
    }

    @Override
    public boolean isMediaPlaying() {
        return mPlayerManager != null && mPlayerManager.isPlaying();
    }

    /**
     * A MultiAction with one drawable and one label, so its index stays 0; its id comes from
     * View.generateViewId().
     */
    public static class InfoAction extends PlaybackControlsRow.MultiAction {
        public static int ON = 1;
        public static int OFF = 0;
        public InfoAction(Context context) {
            this(context,0);
        }
        public InfoAction(Context context, int colorId) {
            super(View.generateViewId());
            Drawable[] drawables =
                    new Drawable[] {
                            context.getResources().getDrawable(R.drawable.qbu_ic_actionbar_information),
                    };

            String[] labels = new String[] {
                    "Info"
            };
            setDrawables(drawables);
            setLabels(labels);
        }
    }

    @Override
    public boolean hasValidMedia() {
        if(mCurrentPlaybackAudio != null) return true;
        return false;
    }

    @Override
    public CharSequence getMediaTitle() {
        if(hasValidMedia()) return mCurrentPlaybackAudio.getTitle();
        return mActivity.getString(R.string.str_unknown);
    }

    @Override
    public CharSequence getMediaSubtitle() {
        // Album and artist fall back to the unknown string separately, e.g. an empty album with
        // artist "X" gives "<unknown> / X".
        if(hasValidMedia()) return (mCurrentPlaybackAudio.getAlbum().isEmpty()? mActivity.getString(R.string.str_unknown) : mCurrentPlaybackAudio.getAlbum())
                + " / " + (mCurrentPlaybackAudio.getArtist().isEmpty()? mActivity.getString(R.string.str_unknown) : mCurrentPlaybackAudio.getArtist());
        return mActivity.getString(R.string.str_unknown) + " / " + mActivity.getString(R.string.str_unknown);
    }

    @Override
    public int getMediaDuration() {
        if(mPlayerManager != null)
            return mPlayerManager.getDuration();
        else
            return 0;
    }

    @Override
    public Drawable getMediaArt() {
        // Null until the first cover load finishes and posts META_MEDIA_CHANGED.
        return mCurrentMediaArt;
    }

    @Override
    public long getSupportedActions() {
        // Only these three are primary actions; shuffle, repeat and info are added separately as
        // secondary actions.
        return ACTION_PLAY_PAUSE
                | ACTION_SKIP_TO_PREVIOUS
                | ACTION_SKIP_TO_NEXT;
    }

    @Override
    public int getCurrentSpeedId() {
        // Speed id 1 is normal playback and 0 is paused for the base glue, so the play/pause
        // button follows the manager's playing state.
        return isMediaPlaying() ? 1 : 0;
    }

    @Override
    public int getCurrentPosition() {
        if(mPlayerManager != null)
            return mPlayerManager.getCurrentPosition();
        else
            return 0;
    }

    @Override
    public void play(int speed) {
        // player status 1: playing
        if(mPlayerManager != null && mPlayerManager.getPlayerStatus() != 1 ) {
            mPlayerManager.play();
        }
    }

    @Override
    public void pause() {
        // Pauses only when the manager reports status 1; any other status makes this a no-op.
        if(mPlayerManager != null && mPlayerManager.getPlayerStatus() == 1) {
            mPlayerManager.pause();
        }
    }

    @Override
    public void next() {
        if(mPlayerManager != null ) {
            mPlayerManager.next();
        }
    }

    @Override
    public void previous() {
        if(mPlayerManager != null ) {
            mPlayerManager.previous();
        }
    }

    @Override
    protected void onCreateControlsRowAndPresenter() {
        // The super call builds the row and its primary actions adapter, in which previous and
        // next are found by their action keys.
        super.onCreateControlsRowAndPresenter();
        PlaybackRowPresenter pres = getPlaybackRowPresenter();
        mControlsRow = getControlsRow();

        SparseArrayObjectAdapter sa = (SparseArrayObjectAdapter) mControlsRow.getPrimaryActionsAdapter();
        int pos0 = sa.indexOf(ACTION_SKIP_TO_PREVIOUS);
        if( pos0 != -1) {
            mPreviousAction = (Action) sa.get(pos0);
        }
        int pos1 = sa.indexOf(ACTION_SKIP_TO_NEXT);
        if( pos1 != -1) {
            mNextAction = (Action) sa.get(pos1);
        }
        // Sets the icons now that both actions are known.
        updatePreviousNextBtn();
        // Replaces the row's secondary adapter with one holding shuffle, repeat and info.
        ArrayObjectAdapter secondaryActionsAdapter = new ArrayObjectAdapter(new ControlButtonPresenterSelector());
        mControlsRow.setSecondaryActionsAdapter(secondaryActionsAdapter);

        addSecondaryActions(secondaryActionsAdapter);

        // Colors and the presenter are applied only when the presenter is a
        // PlaybackControlsRowPresenter.
        if(pres instanceof PlaybackControlsRowPresenter ) {
            setupControlsRowPresenter((PlaybackControlsRowPresenter)pres);
            setPlaybackRowPresenter(pres);
        }

    }

    @Override
    public void enableProgressUpdating(final boolean enabled) {
        // Disabling drops the pending refresh, which ends the loop; enabling starts it again.
        if (!enabled) {
            mHandler.removeMessages(REFRESH_PROGRESS);
            return;
        }
        queueNextRefresh();
    }


    /**
     * A Handler built with only a callback uses the looper of the thread that creates the glue.
     * Status codes from the manager's listener arrive here, as does code 11 for a ready
     * now-playing list.
     */
    private Handler playbackStatusHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // All handling is skipped unless the message is dispatched on the main looper.
            if( Looper.myLooper() == Looper.getMainLooper()){
                // Codes 1, 2, 3 and 5 re-read the play state, 4 and 10 reload art and the file
                // info page for the current file, and 13 only moves the progress bar.
                switch (msg.what){
                    case 1:
                        onStateChanged();
                        break;
                    case 2:
                        onStateChanged();
                        break;
                    case 3:
                        onStateChanged();
                        break;
                    case 4:
                    case 10:
                        if(mPlayerManager != null) {
                            updateMediaArt(mPlayerManager.getCurrentPlaybackFile());
                        }
                        if( mActivity instanceof BasePlayerActivity){
                            ((BasePlayerActivity)mActivity).updateFileInfoPage(mPlayerManager.getCurrentPlaybackFile());
                        }
                        break;
                    case 5:
                        onStateChanged();
                        break;
                    case 13:
                        updateProgress();
                        break;
                }
                // Refresh the now playing row and metadata

                if( msg.what != 13){
                    // Every code but 13 also refreshes the now-playing row, including 11, which
                    // has no case above. The old entry's index is found before
                    // mCurrentPlaybackAudio is replaced, so the row that loses its playing mark is
                    // the one redrawn.
                    if( mPlayerManager != null){
                        int index = getNowPlayingList().indexOf(mCurrentPlaybackAudio);
                        // The index is shifted by 2 to get an adapter position: index 0 notifies
                        // position 2, and an entry not in the list (-1) notifies position 1.
                        mFragment.getAdapter().notifyItemRangeChanged((index+2),1);
                        mCurrentPlaybackAudio = mPlayerManager.getCurrentPlaybackFile();
                        updatePreviousNextBtn();
                        onMetadataChanged();

                    }
                }
            }
            return true;
        }
    });

    /**
     * Returns an empty list instead of null when there is no manager.
     */
    public List<QCL_AudioEntry> getNowPlayingList(){
        if( mPlayerManager != null){
            return mPlayerManager.getNowPlayingList();
        }
        return new ArrayList<>();
    }


    /**
     * Plays a certain audio entry from the now playing list.
     *
     * @param AudioEntry The audio entry to play.
     */
    public void prepareAndPlay(QCL_AudioEntry AudioEntry) {
        // A null entry throws. Storing the entry before asking the manager to play it lets the
        // title and checkItemPlayStatus-style comparisons use it at once.
        if (AudioEntry == null) {
            throw new RuntimeException("Provided uri is null!");
        }
        mCurrentPlaybackAudio = AudioEntry;
        mPlayerManager.playbackFileFromNowPlayingList(AudioEntry,null);
    }

    /**
     * Call this when the screen is done, so the manager stops posting status messages to this
     * glue.
     */
    public void releaseServiceCallback(){
        if( mPlayerManager != null) {
            mPlayerManager.removePlayerStatusChangeListener(mAudioPlayerStatusListener);
        }
    }

    // 2: playing, 1: current but not playing, 0: not current
    public int checkItemPlayStatus(QCL_AudioEntry audio){
        // The audio argument must be non-null, since equals is called on it.
        if( mPlayerManager != null){
            if (audio.equals(mPlayerManager.getCurrentPlaybackFile())) {
                if (isMediaPlaying()) return 2;
                else return 1;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Buttons appear in add order: shuffle, repeat, info.
     */
    protected void addSecondaryActions(ArrayObjectAdapter secondaryActionsAdapter) {
        secondaryActionsAdapter.add(mShuffleAction);
        secondaryActionsAdapter.add(mRepeatAction);
        secondaryActionsAdapter.add(mAudioAction);
    }

    protected void seekTo(int newPosition) {
        if(mPlayerManager != null) {
            mPlayerManager.seek(newPosition);
        }
    }

    @Override
    public void onActionClicked(Action action) {
        // The super call handles the primary actions; every click, primary ones included, then
        // refreshes the metadata.
        super.onActionClicked(action);
        if (action instanceof PlaybackControlsRow.ShuffleAction) {
            changeShuffleStatus();
        } else if (action instanceof PlaybackControlsRow.RepeatAction) {
            changeLoopStatus();
        } else if (action instanceof InfoAction){
            if( mActivity instanceof BasePlayerActivity) {
                ((BasePlayerActivity)mActivity).openFileInfoPage(mCurrentPlaybackAudio);
            }
        }
        onMetadataChanged();
    }

    public void setupControlsRowPresenter(PlaybackControlsRowPresenter controlsRowPresenter) {
        // Customize colors
        controlsRowPresenter.setProgressColor(getContext().getResources().getColor(R.color.player_progress_color));
        controlsRowPresenter.setBackgroundColor(getContext().getResources().getColor(R.color.player_background_color));
    }

    /**
     * The message is obtained before pending ones are removed, so exactly one refresh stays
     * queued, due after getUpdatePeriod().
     */
    private void queueNextRefresh() {
        Message msg = mHandler.obtainMessage(REFRESH_PROGRESS);
        mHandler.removeMessages(REFRESH_PROGRESS);
        mHandler.sendMessageDelayed(msg, getUpdatePeriod());
    }

    /**
     * Bound to the creating thread's looper. The art thread posts META_MEDIA_CHANGED here so
     * onMetadataChanged runs on this thread. REFRESH_PROGRESS re-queues itself until
     * enableProgressUpdating(false) removes it.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case META_MEDIA_CHANGED:
                    // Update playback
                    onMetadataChanged();
                    break;
                case REFRESH_PROGRESS:
                    updateProgress();
                    queueNextRefresh();
                    break;
            }
            return true;
        }
    });

    private OnItemViewSelectedListener mItemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Focus on anything that is not an Action clears the selection.
            if (item instanceof Action) {
                mSelectedAction = (Action) item;
            } else {
                mSelectedAction = null;
            }
        }
    };

    private void updateShuffleButton(){
        if(mPlayerManager != null) {
            // Shuffle modes other than 0 and 1 leave the button index unchanged.
            int shuffle = mPlayerManager.getShuffleMode();
            switch (shuffle) {
                case 1:
                    mShuffleAction.setIndex(1);
                    break;
                case 0:
                    mShuffleAction.setIndex(0);
                    break;
            }
            // Shuffle index 1 lifts the previous/next limits, so those icons are recomputed.
            updatePreviousNextBtn();

        }
    }

    // repeat mode 2 (all) shows index 1, repeat mode 1 (one) shows index 2
    private void updateLoopStatusButton(){
        if(mPlayerManager != null) {
            // Repeat values outside 0 to 2 leave the button unchanged; the icons are recomputed
            // because index 1 lifts the previous/next limits.
            int repeat = mPlayerManager.getRepeatMode();
            switch (repeat) {
                case 2:
                    mRepeatAction.setIndex(1);
                    break;
                case 1:
                    mRepeatAction.setIndex(2);
                    break;
                case 0:
                    mRepeatAction.setIndex(0);
                    break;
            }
            updatePreviousNextBtn();

        }
    }

    private void changeShuffleStatus() {
        if(mPlayerManager != null) {
            int shuffle = mPlayerManager.getShuffleMode();
                // Toggles the mode: 0 becomes 1, and 1 becomes 0.
                switch ((shuffle+1)%2) {
                    case 0:
                        mPlayerManager.setShuffleMode(0);
                        break;
                    case 1:
                        mPlayerManager.setShuffleMode(1);
                        break;
                }
                updateShuffleButton();
        }
    }

    private void changeLoopStatus() {
        if(mPlayerManager != null) {
            int repeat = mPlayerManager.getRepeatMode();
            // Cycles the mode 0 → 1 → 2 → 0, e.g. mode 2 gives (2+1)%3 = 0. Via
            // updateLoopStatusButton, the button index then goes 0 → 2 → 1 → 0.
            switch ((repeat+1)%3) {
                case 2:
                    mPlayerManager.setRepeatMode(2);
                    break;
                case 1:
                    mPlayerManager.setRepeatMode(1);
                    break;
                case 0:
                    mPlayerManager.setRepeatMode(0);
                    break;
            }
            updateLoopStatusButton();
        }
    }

    private void setRepeatState(int settingRepeatState){
    }

    /**
     * Does nothing for a null entry. Otherwise it loads the cover off the main thread and hands
     * the result back through mHandler.
     */
    private void updateMediaArt(final QCL_AudioEntry audio){
        if( audio != null ) {
            // The overridden interrupt also cancels the old thread's command controller.
            if( mUpdateArtThread != null) mUpdateArtThread.interrupt();
                mUpdateArtThread = new Thread(){
                    // Each load has its own controller, so cancelling one load leaves the others
                    // alone.
                    QBW_CommandResultController commandResultController = new QBW_CommandResultController();
                    @Override
                    public void run() {
                        super.run();
                        String artUrl = MusicCommonResource.generateCoverUrl(mActivity,audio,true);
                        Drawable drawable = null;
                        try {
                            MusicStationAPI musicStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(getContext()).getMusicStationAPI();
                            String coverPath = audio.getImagePath();
                            // Only image paths containing "imagepath=" are fetched; any other path
                            // leaves drawable null and the default art is used.
                            if( coverPath != null && !coverPath.isEmpty() && coverPath.contains("imagepath=")) {
                                String key = audio.getSongID();
                                // The key is the imagepath parameter up to the next '&', e.g.
                                // "x?imagepath=abc&s=1" gives "imagepath=abc", passed as the last
                                // argument to getAudioCover.
                                String coverPathTrim = coverPath.substring(coverPath.indexOf("imagepath="));
                                int and = coverPathTrim.indexOf('&');
                                if( and != -1) coverPathTrim = coverPathTrim.substring(0,and);
                                if( !coverPathTrim.isEmpty()) key = coverPathTrim;
                                Bitmap bitmap = musicStationAPI.getAudioCover(artUrl,commandResultController,true,key);
                                if (bitmap != null) {
                                    if(mActivity != null) {
                                        drawable = new BitmapDrawable(mActivity.getResources(), bitmap);
                                    }else{
                                        drawable = new BitmapDrawable(bitmap);
                                    }
                                }
                            }
                            else {
                                drawable = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Thread.interrupted() also clears the flag. A thread replaced by a newer
                        // load returns here without touching the art.
                        if( Thread.interrupted() ) {
                            DebugLog.log("interupeed");
                            return;
                        }

                        // The default song icon is used when no cover was fetched.
                        if (drawable == null &&  mActivity != null){
                            drawable = mActivity.getResources().getDrawable(R.drawable.ic_music_songs_default,mActivity.getTheme());
                        }

                        // Art is stored only while this entry is still current, otherwise the
                        // result is dropped. The field is written on this background thread, and
                        // the posted message then runs onMetadataChanged on the handler's thread.
                        if( (audio.equals(mCurrentPlaybackAudio)) == false ) return;
                        else mCurrentMediaArt = drawable;
                        mHandler.sendEmptyMessage(META_MEDIA_CHANGED);
                        mUpdateArtThread = null;
                    }

                    @Override
                    public void interrupt() {
                        super.interrupt();
                        commandResultController.cancel();
                    }
                };
                mUpdateArtThread.start();
        }
    }

    /**
     * Greys out previous/next at the ends of the now-playing list unless repeat-all or shuffle is
     * on.
     */
    public void updatePreviousNextBtn(){
        if(mPlayerManager != null) {
            int index = mPlayerManager.getCurrentAudioIndex();
            int size = 0;
            ArrayList<QCL_AudioEntry> array  = mPlayerManager.getNowPlayingList();
            if( array != null){
                size =  mPlayerManager.getNowPlayingList().size();
            }
            // E.g. with size 5, index 0 disables only previous and index 4 disables only next;
            // size 0 or 1 disables both.
            boolean disablePrevious = (index == 0 && size > 0) || (size == 1) || (size == 0);
            boolean disableNext = (index == size-1) || (size == 1) || (size == 0);
            // Reads the button indices rather than the manager's modes, so the icons follow the
            // last updateShuffleButton/updateLoopStatusButton call.
            int repeatState =  (mRepeatAction != null)?mRepeatAction.getIndex():0;
            int shuffleState =  (mShuffleAction != null)?mShuffleAction.getIndex():0;
            // repeat all or shuffle on: previous/next are always available
            boolean noLimit = (repeatState == 1 || shuffleState == 1);

            if (mPreviousAction != null) {
                // A disabled look only swaps the icon; the action stays in the row.
                int prev_id = (!noLimit && disablePrevious)?R.drawable.btn_previous_disabled:R.drawable.lb_ic_skip_previous;
                mPreviousAction.setIcon(mActivity.getDrawable(prev_id));
            }
            if (mNextAction != null) {
                int next_id = (!noLimit && disableNext)?R.drawable.btn_next_disabled:R.drawable.lb_ic_skip_next;
                mNextAction.setIcon(mActivity.getDrawable(next_id));
            }
        }
    }
    /**
     * Forwards callbacks as messages, so handling happens on playbackStatusHandler's looper
     * whatever thread the manager calls from.
     */
    private AudioPlayerStatusListener mAudioPlayerStatusListener = new AudioPlayerStatusListener() {
        @Override
        public void onPlayerStatusChanged(int status) {
            playbackStatusHandler.sendEmptyMessage(status);
        }

        @Override
        public void notifyChange(int NOTIFY_TYPE) {
            // now playing list changed
            if( (NOTIFY_TYPE == 65536) && mPlayerManager.isNowPlayinglistReady()) {
                // Code 11 matches no case in the switch and only triggers the shared now-playing
                // row refresh; it is sent only once the list reports ready.
                playbackStatusHandler.sendEmptyMessage(11);
            }
        }
    };
}
