package com.zendavel.media;
import android.app.AlertDialog;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendavel.media.media.MediaDatabase;
import com.zendavel.media.media.MediaWrapperList;
import com.zendavel.media.vlc.AndroidDevices;
import com.zendavel.playerlibrary.VlcMediaPlayerImpl;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.medialibrary.Tools;
import org.videolan.medialibrary.media.MediaWrapperImpl;

/**
 * This fragment stores all the logics about how to interact with libVLC and decode media.
 *
 * <br/>SurfaceView for video is owned by this fragment.
 *
 * <br/>This fragment also serves as the abstraction layer to communication between libVLC and the other Activity.
 * The media list state is stored in this fragment.
 *
 */
public class QnapPlayListPlayerFragment extends Fragment implements View.OnTouchListener, IPlayerFunc,
        IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, MediaPlayer.EventListener {

    // QNAP---MARK : VAR --------------------------------------------------------------------------Begin
    private LibVLC mLibVLC = null;
    private MediaPlayer mVLCMediaPlayer = null;
    private MediaWrapperList mVLCMediaList = null;

    private boolean mDisplayRemainingTime = false;

    // PopupWindows
    private View mPopSubtitle;
    private TextView mPopSubtitleText;
    private View mPopCharacterSet;
    private TextView mPopCharacterSetText;

    private View mPopQuality;
    private View mPopAudioLang;
    private int popHeight;
    private int popWidth;
    private PopupWindow mPopupWindow;

    private AudioManager mAudioManager;
    private AlertDialog volumeDialog;

    private boolean mIsLocked = false;

    private boolean mSeekCallback = false;
    private boolean resetPlayback = false;
    /**
     * -1 until an index is saved; it is passed as-is to playIndex when restarting after end.
     */
    protected int savedIndexPosition = -1;

    private boolean isMultiZoneMode = false;
    private int multiZoneStatus = 0;
    /**
     * Offset in ms added to the player's time when mSeekCallback is set; it is cleared after a
     * restart from end.
     */
    private long seekOffsetPos = 0L;
    private MultiZoneParam mMultiZoneParam;

    private PlayerPanel panel;

    private boolean isControlBarKeep = false;

    private IPlayerCallback playerCb;

    private View popupView;


    private boolean enableSubtitle = true;

    /**
     * Only 1, 2, 3 and 5 are used; nothing in this class sets 4.
     */
    private int streamingPlayStatus = 1;         // "1" is idle status, "2" is playing status, "3" is pause status, "5" is stop status


    // QNAP---MARK : VAR --------------------------------------------------------------------------End


    // QNAP---MARK : UI VAR -----------------------------------------------------------------------Begin
    private View mOverlayHeader;
    private View mOverlayProgress;
    private View mOverlayOption;
    private SurfaceView mSurface;
    private ImageButton mPlay;
    private ImageButton mPause;
    private TextView mTime;
    private TextView mLength;
    private TextView mSysTime;
    private SeekBar mSeekbar;
    private SeekBar mVolumnSeekbar;
    private ImageButton mAudioTrack;
    private ImageButton mSubtitle;
    private boolean mShowing;
    private boolean mEndReached;
    private boolean mEnableJumpButtons;
    private View mOverlayHeaderLand;
    private View mOverlayProgressLand;
    private View mOverlayOptionLand;
    private ImageButton mPlayLand;
    private ImageButton mPauseLand;
    private TextView mTimeLand;
    private TextView mLengthLand;
    private SeekBar mSeekbarLand;
    private TextView mSysTimeLand;
    private SeekBar mVolumnSeekbarLand;

    private int totalLength = 0;

    /**
     * Subtitle section
     */
    private TextView mCenterHint;
    private boolean isShowPanel;
    private Map<Integer, String> mSubtitleTracksList;
    private Map<Integer, String> mAudioTracksList;

    private int mLastAudioTrack = -1;
    /**
     * -2, not -1, marks "no subtitle track pending", because -1 is a valid track id meaning none.
     */
    private int mLastSpuTrack = -2;
    private ArrayList<Integer> embeddedSubtitleIdList;
    private ArrayList<String> embeddedSubtitleNameList;
    private String mLocation;
    private int mAudioMax;

    // QNAP---MARK : UI VAR -----------------------------------------------------------------------End

    private final Handler mHandler = new VideoPlayerHandler(this);

    private void hideOverlay(boolean fromUser) {
        Log.i("QNAP", "[QNAP]---hideOverlay fromUser:" + fromUser);
        if (getActivity() == null)
            return;

        // Returns early when the overlay is already hidden or the control bar is pinned by
        // isControlBarKeep.
        if (!mShowing || isControlBarKeep)
            return;
        Log.i("QNAP", "[QNAP]---hideOverlay removeMessage");
        mHandler.removeMessages(2);
        Log.i("QNAP", "remove View!");
        // The fade only plays for automatic hides while unlocked. Hides by the user, or while
        // locked, make the overlay disappear at once.
        if (!fromUser && !mIsLocked) {
            mOverlayProgress.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_out));
            if (mPlay != null && mPlay.getVisibility() == View.VISIBLE) {
                mPlay.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            if (mPause != null && mPause.getVisibility() == View.VISIBLE) {
                mPause.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }

            mOverlayProgressLand.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_out));
            if (mPlayLand != null && mPlayLand.getVisibility() == View.VISIBLE) {
                mPlayLand.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            if (mPauseLand != null && mPauseLand.getVisibility() == View.VISIBLE) {
                mPauseLand.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
        }
        // Both the portrait and the landscape widget sets are hidden, whichever one is on screen.
        mOverlayHeader.setVisibility(View.INVISIBLE);
        mOverlayOption.setVisibility(View.INVISIBLE);
        mOverlayProgress.setVisibility(View.INVISIBLE);
        changeVisibility(mPlay, View.INVISIBLE);
        changeVisibility(mPause, View.INVISIBLE);
        mOverlayHeaderLand.setVisibility(View.INVISIBLE);
        mOverlayOptionLand.setVisibility(View.INVISIBLE);
        mOverlayProgressLand.setVisibility(View.INVISIBLE);
        changeVisibility(mPlayLand, View.INVISIBLE);
        changeVisibility(mPauseLand, View.INVISIBLE);
        if (mCenterHint != null) {
            mCenterHint.setVisibility(View.GONE);
        }
        mShowing = false;

        dimStatusBar(true);
        // playerCb, mPopupWindow and volumeDialog must already be set here, because they are used
        // without null checks.
        playerCb.hideActionBar(true);
        mPopupWindow.dismiss();
        volumeDialog.dismiss();
    }

    private void changeVisibility(ImageButton view, int visible) {
        if (view != null) {
            view.setVisibility(visible);
        }
    }

    public void dimStatusBar(boolean dim) {
        Log.i("QNAP", "[QNAP]---dimStatusBar dim:" + dim);
        if (getActivity() == null || !isShowPanel || !QCL_AndroidVersion.isHoneycombOrLater() || !AndroidDevices.hasNavBar)
            return;

        QCL_AndroidVersion.isJellyBeanOrLater();
        Log.i("QNAP", "[QNAP]---dimStatusBar setSystemUiVisibility:" + dim);
    }

    private void updateOverlayPausePlay() {
        // In multi-zone mode the button state follows multiZoneStatus, not the local VLC player.
        if (isMultiZoneMode) {
            setPlayPauseButtonShowing(multiZoneStatus == 1);
            return;
        }
        if (mLibVLC == null)
            return;
        setPlayPauseButtonShowing(isPlaying());
    }

    private void setPlayPauseButtonShowing(boolean isPlaying) {
        // Does nothing while the overlay is hidden, so the buttons stay invisible as hideOverlay
        // left them.
        if (!mShowing)
            return;

        if (isPlaying) {
            changeVisibility(mPlay, View.VISIBLE);
            changeVisibility(mPause, View.GONE);
            changeVisibility(mPlayLand, View.VISIBLE);
            changeVisibility(mPauseLand, View.GONE);
        } else {
            changeVisibility(mPlay,  View.GONE);
            changeVisibility(mPause, View.VISIBLE);
            changeVisibility(mPlayLand, View.GONE);
            changeVisibility(mPauseLand, View.VISIBLE);
        }
    }

    /**
     * Refreshes every overlay widget and returns the displayed time in ms. It returns 0 when
     * LibVLC or the activity is gone, and -1 for a stopped multi-zone item.
     */
    private int setOverlayProgress() {
        if (mLibVLC == null)
            return 0;
        if (getActivity() == null)
            return 0;

        int time = 0;
        int length = 0;
        if (isMultiZoneMode) {
            // -1 makes the text updates below skip time and length, because they require values of
            // 0 or more.
            if (multiZoneStatus == 0) {         // "0" is stop status
                time = -1;
                length = -1;
            } else {
                time = (int) mMultiZoneParam.itemTime;
                length = (int) mMultiZoneParam.itemLength;
            }
        } else if (mSeekCallback && seekOffsetPos > 0) {
            length = totalLength;
            time = (int)mVLCMediaPlayer.getTime() + (int) seekOffsetPos;
        } else {
            time = (int) mVLCMediaPlayer.getTime();
            length = (int) mVLCMediaPlayer.getLength();
            // Cached for the offset branch above, which does not read the player's length.
            totalLength = (int)mVLCMediaPlayer.getLength();

            // A length of 0 means the player does not know it yet, so the length stored in the
            // media database for mLocation is used instead.
            if (length == 0) {
                MediaWrapperImpl mw = MediaDatabase.getInstance(this.getContext()).getMedia(Uri.parse(mLocation));
                if (mw != null)
                    length = (int) mw.getLength();
            }
        }

        // Update all view elements
        boolean ret = mEnableJumpButtons;
        if (mSeekbar != null) {
            mSeekbar.setMax(length);
            mSeekbar.setProgress(time);
        }

        if (mVolumnSeekbar != null) {
            // The multi-zone volume is on a fixed 0–100 scale. The local stream uses the device
            // range 0..mAudioMax.
            if (isMultiZoneMode && mMultiZoneParam != null) {
                mVolumnSeekbar.setMax(100);
                mVolumnSeekbar.setProgress(mMultiZoneParam.volume);
            } else {
                mVolumnSeekbar.setMax(mAudioMax);
                mVolumnSeekbar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }

        mSysTime.setText(DateFormat.getTimeFormat(getActivity()).format(new Date(System.currentTimeMillis())));

        if (time >= 0) {
            // The time shown is capped at the length. For example, time 65000 with length 60000
            // shows the full length.
            mTime.setText(Tools.millisToString(time>length?length:time));
            mTimeLand.setText(Tools.millisToString(time>length?length:time));
        }

        if (length >= 0) {
            // The remaining time is shown only for a known, nonzero length. For example, length
            // 60000 and time 15000 show "- " followed by 45 s.
            mLength.setText(mDisplayRemainingTime && length > 0
                    ? "- "+Tools.millisToString(length - time)
                    : Tools.millisToString(length));
            mLengthLand.setText(mDisplayRemainingTime && length > 0
                    ? "- "+Tools.millisToString(length - time)
                    : Tools.millisToString(length));
        }

        if (mSeekbarLand != null) {
            mSeekbarLand.setMax(length);
            mSeekbarLand.setProgress(time);
        }

        if (mVolumnSeekbarLand != null) {
            if (isMultiZoneMode && mMultiZoneParam != null) {
                mVolumnSeekbarLand.setMax(100);
                mVolumnSeekbarLand.setProgress(mMultiZoneParam.volume);
            } else {
                mVolumnSeekbarLand.setMax(mAudioMax);
                mVolumnSeekbarLand.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }

        mSysTimeLand.setText(DateFormat.getTimeFormat(getActivity()).format(new Date(System.currentTimeMillis())));
        return time;
    }

    private void setESTracks() {
        // Only ids of 0 or more are applied as audio tracks; -1 means nothing pending and is
        // restored after use.
        if (mLastAudioTrack >= 0) {
            mVLCMediaPlayer.setAudioTrack(mLastAudioTrack);
            mLastAudioTrack = -1;
        }
        // Subtitle track -1 is a real choice (no subtitle), so -2 is the "nothing pending" value
        // here. A pending track is applied once, then reset to -2.
        if (mLastSpuTrack >= -1) {
            mVLCMediaPlayer.setSpuTrack(mLastSpuTrack);
            mLastSpuTrack = -2;
        }
    }

    private void setESTrackLists(boolean isPlaybackStarted) {
        try {
            // The lists are built on the first call and rebuilt only when playback has just
            // started; other calls keep the cached maps and button state.
            if (mAudioTracksList == null || isPlaybackStarted) {
                // The count includes the dummy "Disabled" entry, so more than 2 means at least two
                // real tracks, which is when the chooser is worth showing.
                if (mVLCMediaPlayer.getAudioTracksCount() > 2) {
                    if (mAudioTracksList != null) {
                        mAudioTracksList.clear();
                    } else {
                        mAudioTracksList = new TreeMap<Integer, String>();
                    }
                    // getAudioTracks include a dummy track "Disabled"
                    final MediaPlayer.TrackDescription[] audioTracks = mVLCMediaPlayer.getAudioTracks();
                    if (audioTracks != null && audioTracks.length > 0) {
                        for (int i = 0; i < audioTracks.length; i++) {
                            mAudioTracksList.put(audioTracks[i].id, audioTracks[i].name);
                        }
                    }
                    if (mAudioTrack != null) {
                        mAudioTrack.setOnClickListener(mAudioTrackListener);
                        mAudioTrack.setVisibility(View.VISIBLE);
                    }
                    if (mPopAudioLang != null) {
                        mPopAudioLang.setOnClickListener(mAudioTrackListener);
                        mPopAudioLang.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mAudioTrack != null) {
                        mAudioTrack.setVisibility(View.GONE);
                        mAudioTrack.setOnClickListener(null);
                    }
                    if (mPopAudioLang != null) {
                        mPopAudioLang.setVisibility(View.GONE);
                        mPopAudioLang.setOnClickListener(null);
                    }
                }
            }

            if (mSubtitleTracksList == null || isPlaybackStarted) {

                // The subtitle controls also appear with no embedded tracks when the panel offers
                // advanced subtitles, so the user can still pick one.
                if (mVLCMediaPlayer.getSpuTracksCount() > 0 || (panel != null && panel.isShowAdvancedSubtitle(false))) {
                    DebugLog.log("QNAP 1223 getSpuTracksCount: "+mVLCMediaPlayer.getSpuTracksCount());
                    if (mSubtitleTracksList != null) {
                        mSubtitleTracksList.clear();
                    } else {
                        // A TreeMap keeps the tracks ordered by id.
                        mSubtitleTracksList = new TreeMap<Integer, String>();
                    }
                    final MediaPlayer.TrackDescription[] subtitleTracks = mVLCMediaPlayer.getSpuTracks();
                    if (subtitleTracks != null && subtitleTracks.length > 0) {
                        // The id and name lists are kept in step: index i in each refers to the
                        // same embedded track.
                        if (embeddedSubtitleIdList == null) {
                            embeddedSubtitleIdList = new ArrayList<>();
                        } else {
                            embeddedSubtitleIdList.clear();
                        }
                        if (embeddedSubtitleNameList == null) {
                            embeddedSubtitleNameList = new ArrayList<>();
                        } else {
                            embeddedSubtitleNameList.clear();
                        }

                        for (int i = 0; i < subtitleTracks.length; i++) {
                            mSubtitleTracksList.put(subtitleTracks[i].id, subtitleTracks[i].name);
                            embeddedSubtitleIdList.add(subtitleTracks[i].id);
                            embeddedSubtitleNameList.add(subtitleTracks[i].name);
                        }
                    }
                    if (mSubtitle != null) {
                        mSubtitle.setVisibility(View.VISIBLE);
                        mSubtitle.setOnClickListener(mSubtitlesListener);
                    }
                    if (mPopSubtitle != null) {
                        mPopSubtitle.setVisibility(View.VISIBLE);
                        mPopSubtitle.setOnClickListener(mSubtitlesListener);
                    }
                    if (mPopCharacterSet != null) {
                        mPopCharacterSet.setVisibility(View.VISIBLE);
                        mPopCharacterSet.setOnClickListener(mCharacterSetListener);
                    }
                    // enableSubtitle only enables or disables the controls; they stay visible
                    // either way.
                    if (enableSubtitle) {
                        if (mSubtitle != null) {
                            mSubtitle.setEnabled(true);
                        }
                        if (mPopSubtitle != null) {
                            mPopSubtitle.setEnabled(true);
                        }
                        if (mPopSubtitleText != null) {
                            mPopSubtitleText.setEnabled(true);
                        }
                        if (mPopCharacterSet != null) {
                            mPopCharacterSet.setEnabled(true);
                        }
                        if (mPopCharacterSetText != null) {
                            mPopCharacterSetText.setEnabled(true);
                        }
                    } else {
                        if (mSubtitle != null) {
                            mSubtitle.setEnabled(false);
                        }
                        if (mPopSubtitle != null) {
                            mPopSubtitle.setEnabled(false);
                        }
                        if (mPopSubtitleText != null) {
                            mPopSubtitleText.setEnabled(false);
                        }
                        if (mPopCharacterSet != null) {
                            mPopCharacterSet.setEnabled(false);
                        }
                        if (mPopCharacterSetText != null) {
                            mPopCharacterSetText.setEnabled(false);
                        }
                    }
                } else {
                    DebugLog.log("QNAP 1223 getSpuTracksCount = 0 ");
                    if (mSubtitle != null) {
                        mSubtitle.setVisibility(View.GONE);
                        mSubtitle.setOnClickListener(null);
                    }
                    if (mPopSubtitle != null) {
                        mPopSubtitle.setVisibility(View.GONE);
                        mPopSubtitle.setOnClickListener(null);
                    }
                    if (mPopCharacterSet != null) {
                        mPopCharacterSet.setVisibility(View.GONE);
                        mPopCharacterSet.setOnClickListener(null);
                    }
                }
            }

            if (mPopQuality != null) {
                mPopQuality.setOnClickListener(mQualityListener);
            }
            // Measuring with UNSPECIFIED gives the popup's natural size, which is stored in
            // popWidth and popHeight.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            if (popupView != null) {
                popupView.measure(w, h);
                popWidth = popupView.getMeasuredWidth();
                popHeight = popupView.getMeasuredHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes nothing when the fragment has no arguments bundle.
     */
    private void updaetLastErrorStatusValse (int errorValue) {
        Bundle b = getArguments();
        if (b != null) {
            b.putInt("LastStatusIsError", errorValue);
        }
    }

    public void play() {
        Log.i("QNAP","play media");
        // Any play clears the stored error flag in the fragment arguments.
        updaetLastErrorStatusValse(0);
        if (isMultiZoneMode) {
            // In multi-zone mode, multiZoneStatus uses 0 for stop, 1 for playing and 2 for pause.
            multiZoneStatus = 1;        // "1" is playing status
            playerCb.play();
        } else {
            // After the end has been reached, a plain resume is not used. An offset stream flagged
            // for reset is restarted through the callback and its offset cleared; otherwise the
            // list restarts at savedIndexPosition.
            if (mEndReached) {
                mEndReached = false;
                if (seekOffsetPos > 0 && resetPlayback) {
                    playerCb.play();
                    seekOffsetPos = 0;
                } else {
                    VlcMediaPlayerImpl.playIndex(getActivity(), mLibVLC, mVLCMediaPlayer, mVLCMediaList, savedIndexPosition);
                }
            } else {
                mVLCMediaPlayer.play();
            }
            streamingPlayStatus = 2;    // "2" is playing status
            // resetPlayback is cleared after every local play, so it only affects the next play
            // after end.
            resetPlayback = false;
        }
        // The screen stays on while playing; pause and stop turn this off again.
        mSurface.setKeepScreenOn(true);
    }

    public void pause() {
        Log.i("QNAP","pause media");
        try {
            // Multi-zone playback is driven through the callback; the local player is left
            // untouched.
            if (isMultiZoneMode) {
                playerCb.pause();
                multiZoneStatus = 2;        // "2" is pause status
            } else {
                // 4: player already paused
                if (mVLCMediaPlayer.getPlayerState() != 4) {
                    mVLCMediaPlayer.pause();
                }
                streamingPlayStatus = 3;    // "3" is pause status
            }
            showOverlay();
            mSurface.setKeepScreenOn(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        Log.i("QNAP","stop media");
        try {
            if (isMultiZoneMode) {
                playerCb.stop();
                multiZoneStatus = 0;
            } else {
                // stop() is called on the player only while it is playing, but the status becomes
                // 5 either way.
                if (isPlaying()) {
                    mVLCMediaPlayer.stop();
                }
                streamingPlayStatus = 5;    // "5" is stop status
            }
            showOverlay();
            mSurface.setKeepScreenOn(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void forward() {
        if (isMultiZoneMode) {
            playerCb.forward();
        } else {
            // Local seeks move 10 s (10000 ms) forward or back; multi-zone mode leaves the step to
            // the callback.
            seek(10 * 1000);
        }
    }

    public void backward() {
        if (isMultiZoneMode) {
            playerCb.backward();
        } else {
            seek(-10 * 1000);
        }
    }

    protected void next() {
        playerCb.next();
    }

    protected void previous() {
        playerCb.previous();
    }
}
