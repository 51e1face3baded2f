/*
 * Provides a base Leanback playback glue for playing one video out of a list. It supplies the
 * controls row with the title, a duration subtitle, the supported actions and the state of the
 * previous/next buttons. The current entry is held in mCrtVideoInfo, and while it is null the
 * title and subtitle read "N/a". setVideoInfoList provides the list that decides whether the skip
 * actions appear. A Handler loop refreshes progress while updating is enabled, and the glue
 * listens to the fragment to remember the focused control.
 */
package com.zendavel.qmediatv.MediaPlayerTv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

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

import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.VideoInfo;

import java.util.ArrayList;

/**
 * Base class for playing media.
 */
public abstract class MediaPlayerGlue extends PlaybackControlGlue implements
        OnItemViewSelectedListener {
    // Message id for the periodic progress update
    private static final int REFRESH_PROGRESS = 1;

    /**
     * Each REFRESH_PROGRESS message updates progress and posts the next one, so the loop repeats
     * every getUpdatePeriod() ms until enableProgressUpdating(false) removes it. Handler(Callback)
     * binds to the looper of the constructing thread.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == REFRESH_PROGRESS) {
                updateProgress();
                queueNextRefresh();
            }
            return true;
        }
    });

    /**
     * Stays null until onCreateControlsRowAndPresenter runs, and setPlayPauseBtnIndex dereferences
     * it unconditionally.
     */
    protected PlaybackControlsRow mControlsRow;
    protected PlaybackSupportFragment mFragment;

    /** Listens to state change of current media file playing. */
    protected OnMediaStateChangeListener mMediaFileStateChangeListener;

    protected boolean mInitialized = false;
    protected VideoInfo mCrtVideoInfo = null;
    protected ArrayList<VideoInfo> mVideoInfoList = null;

    /**
     * Holds the last focused control item, or null when focus moves to a non-action item.
     */
    protected Action mSelectedAction;
    /**
     * These skip buttons are fetched once by updatePreviousNextBtn and then reused so their icons
     * can be swapped.
     */
    private Action mPreviousAction;
    private Action mNextAction;

    /**
     * Listens to state changes in playing media files.
     */
    public interface OnMediaStateChangeListener {
        public void onMediaStateChanged(VideoInfo videoInfo, int state);
    }

    public MediaPlayerGlue(Context context, PlaybackSupportFragment fragment) {
        // The single seek speed 1 is the only fast-forward/rewind step. Registering as listener
        // lets onItemSelected track focus.
        super(context, new int[]{1});
        mFragment = fragment;
        mFragment.setOnItemViewSelectedListener(this);
    }

    protected void addSecondaryActions(ArrayObjectAdapter secondaryActionsAdapter) {
    }

    /**
     * Copies the entries into a list this glue owns and reuses, so later edits to the caller's
     * list have no effect. A null argument throws at addAll.
     */
    public void setVideoInfoList(ArrayList<VideoInfo> vList) {
        if (mVideoInfoList == null) {
            mVideoInfoList = new ArrayList<>();
        } else {
            mVideoInfoList.clear();
        }
        mVideoInfoList.addAll(vList);
    }

    protected abstract void seekTo(int position);

    public void setOnMediaFileFinishedPlayingListener(OnMediaStateChangeListener listener) {
        mMediaFileStateChangeListener = listener;
    }

    /**
     * No cover image is shown on the player control.
     */
    @Override
    public Drawable getMediaArt() {
        return null;
    }

    public void setupControlsRowPresenter(PlaybackControlsRowPresenter controlsRowPresenter) {
        controlsRowPresenter.setProgressColor(getContext().getResources().getColor(R.color.player_progress_color));
        controlsRowPresenter.setBackgroundColor(getContext().getResources().getColor(R.color.player_background_color));
    }

    @Override
    protected void onCreateControlsRowAndPresenter() {
        // super runs first so the row exists before updatePreviousNextBtn reads it. The secondary
        // adapter is attached before subclasses fill it in addSecondaryActions, and styling
        // applies only to a PlaybackControlsRowPresenter.
        super.onCreateControlsRowAndPresenter();
        PlaybackRowPresenter controlsRowPresenter = getPlaybackRowPresenter();
        mControlsRow = getControlsRow();
        updatePreviousNextBtn();
        ArrayObjectAdapter secondaryActionsAdapter = new ArrayObjectAdapter(new ControlButtonPresenterSelector());

        mControlsRow.setSecondaryActionsAdapter(secondaryActionsAdapter);
        addSecondaryActions(secondaryActionsAdapter);

        if (controlsRowPresenter instanceof PlaybackControlsRowPresenter) {
            setupControlsRowPresenter((PlaybackControlsRowPresenter) controlsRowPresenter);
            setPlaybackRowPresenter(controlsRowPresenter);
        }
    }

    /**
     * Starts or stops the periodic progress bar update.
     */
    @Override
    public void enableProgressUpdating(final boolean enabled) {
        if (!enabled) {
            mHandler.removeMessages(REFRESH_PROGRESS);
        } else {
            queueNextRefresh();
        }
    }

    private void queueNextRefresh() {
        Message message = mHandler.obtainMessage(REFRESH_PROGRESS);
        // Clearing pending messages before sending keeps at most one refresh queued, so repeated
        // enable calls do not speed up refreshing.
        mHandler.removeMessages(REFRESH_PROGRESS);
        mHandler.sendMessageDelayed(message, getUpdatePeriod());
    }

    @Override
    public boolean hasValidMedia() {
        return mCrtVideoInfo != null;
    }

    @Override
    public CharSequence getMediaTitle() {
        return hasValidMedia() ? mCrtVideoInfo.getVideoEntry().getPictureTitle() : "N/a";
    }

    @Override
    public CharSequence getMediaSubtitle() {
        if (!hasValidMedia()) {
            return "N/a";
        }
        String duration_text = VideoCommonResource.convertDuration(mCrtVideoInfo.getVideoEntry().getDuration());
        return duration_text;
    }

    @Override
    public long getSupportedActions() {
        // Skip-previous and skip-next are offered only when the list holds more than one video.
        if (mVideoInfoList != null && mVideoInfoList.size() > 1) {
            return PlaybackControlGlue.ACTION_PLAY_PAUSE | PlaybackControlGlue.ACTION_FAST_FORWARD
                    | PlaybackControlGlue.ACTION_SKIP_TO_PREVIOUS
                    | PlaybackControlGlue.ACTION_SKIP_TO_NEXT | PlaybackControlGlue.ACTION_REWIND;
        }
        return PlaybackControlGlue.ACTION_PLAY_PAUSE | PlaybackControlGlue.ACTION_FAST_FORWARD
                | PlaybackControlGlue.ACTION_REWIND | PlaybackControlGlue.ACTION_FAST_FORWARD;
    }

    @Override
    public int getCurrentSpeedId() {
        // Only two states are reported: normal speed while playing and paused otherwise.
        return isMediaPlaying() ? PlaybackControlGlue.PLAYBACK_SPEED_NORMAL : PlaybackControlGlue.PLAYBACK_SPEED_PAUSED;
    }

    @Override
    public void next() {
        super.next();

    }

    @Override
    public void previous() {
        super.previous();

    }

    public void startPlayback() throws IllegalStateException {
        // Speed 1 equals PLAYBACK_SPEED_NORMAL.
        play(1);
    }

    public VideoInfo getCrtVideoInfo() {
        return mCrtVideoInfo;
    }

    public void setPlayPauseBtnIndex(int index) {
        // The adapter is keyed by action id. indexOf finds the play/pause key's position and get
        // reads the action stored there. Without a play/pause action nothing changes; otherwise
        // index picks which icon it shows.
        SparseArrayObjectAdapter primaryActionsAdapter = (SparseArrayObjectAdapter) mControlsRow.getPrimaryActionsAdapter();
        int actionIndex = primaryActionsAdapter.indexOf(ACTION_PLAY_PAUSE);
        PlaybackControlsRow.PlayPauseAction playPauseAction = null;
        if(actionIndex != -1) {
            playPauseAction = (PlaybackControlsRow.PlayPauseAction) primaryActionsAdapter.get(actionIndex);
        }
        if(playPauseAction != null) {
            playPauseAction.setIndex(index);
        }
    }

    public void updatePreviousNextBtn() {
        // Does nothing unless a current video is set and the list has at least two entries.
        if (mCrtVideoInfo != null && mVideoInfoList != null && mVideoInfoList.size() >= 2) {
            if (mPreviousAction == null || mNextAction == null) {
                SparseArrayObjectAdapter primaryActionsAdapter = (SparseArrayObjectAdapter) mControlsRow.getPrimaryActionsAdapter();
                int previousActionIndex = primaryActionsAdapter.indexOf(ACTION_SKIP_TO_PREVIOUS);
                int nextActionIndex = primaryActionsAdapter.indexOf(ACTION_SKIP_TO_NEXT);
                if (previousActionIndex > -1) {
                    mPreviousAction = (Action) primaryActionsAdapter.get(previousActionIndex);
                }
                if (nextActionIndex > -1) {
                    mNextAction = (Action) primaryActionsAdapter.get(nextActionIndex);
                }
            }

            // If the current entry is not in the list, currentIndex is -1 and both buttons stay
            // enabled. Example: with three videos, index 0 dims only previous, index 2 dims only
            // next, and index 1 dims neither.
            int currentIndex = mVideoInfoList.indexOf(mCrtVideoInfo);
            int count = mVideoInfoList.size();

            // the previous button icon
            boolean isPreviousDisabled = (currentIndex == 0 && count > 0) || count == 1 || count==0;
            boolean isNextDisabled = (currentIndex == count-1) || count == 1 || count==0;
            if (mPreviousAction != null) {
                int previousIcon = isPreviousDisabled?R.drawable.btn_previous_disabled:R.drawable.lb_ic_skip_previous;
                mPreviousAction.setIcon(getContext().getDrawable(previousIcon));
            }

            // the next button icon
            if (mNextAction != null) {
                int nextIcon = isNextDisabled?R.drawable.btn_next_disabled:R.drawable.lb_ic_skip_next;
                mNextAction.setIcon(getContext().getDrawable(nextIcon));
            }
        }
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                               RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof Action) {
            mSelectedAction = (Action) item;
        } else {
            mSelectedAction = null;
        }
    }
}
