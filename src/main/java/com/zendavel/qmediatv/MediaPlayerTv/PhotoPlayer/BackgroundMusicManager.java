/*
 * Plays a server playlist as looping background music for the photo player. queryPlaylistAndPlay
 * fetches the playlist on a new thread, replaces the track list and starts the first entry. Each
 * completion starts a thread that plays the next entry and wraps to the start. Playback streams
 * each track through a local transfer server URL and prepares synchronously. Audio focus is taken
 * when a track starts and given up on stop or pause. A focus listener pauses, ducks or resumes in
 * response to other apps. The track list and index are shared between threads and changed under
 * the instance lock.
 */
package com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.zendavel.qdk.qtshttpapi.musicstation.QtsMusicStationDefineValue;
import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.StationWrapper.MusicStationAPI;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_AudioListInfo;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BackgroundMusicManager {
    public enum PlayerStates {
        PAUSED,
        STOPPED,
        PLAYING
    }

    private PlayerStates mState = PlayerStates.STOPPED;
    private Context mContext = null;
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    private MediaPlayer mMediaPlayer = null;
    private ArrayList<QCL_AudioEntry> mBgMusicList = new ArrayList<>();
    private int mCrtBgMusicIndex = 0;
    private MusicStationAPI mMusicStationAPI = null;
    private AudioManager mAudioManager = null;
    private String mLinkId = "";
    private boolean mHasAudioFocus = false;
    private int mCurrentVolume = -1;

    /**
     * Created only on Froyo or later; otherwise null is passed as the focus listener.
     */
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener =
            (QCL_AndroidVersion.isFroyoOrLater())
                    ? createOnAudioFocusChangeListener()
                    : null;

    public BackgroundMusicManager(Context context) {
        this.mContext = context;
        mMusicStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mContext).getMusicStationAPI();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The player exists from construction, with its stream type and completion listener set up
        // front.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(onCompletionListener);
    }

    public void queryPlaylistAndPlay(String linkId) {
        mLinkId = linkId;
        new Thread(mPlayBgMusicRunnable).start();
    }

    private Runnable mPlayBgMusicRunnable = new Runnable() {

        @Override
        public void run() {
            // These defaults mean a thrown fetch leaves the result at -1, so the list is left
            // untouched and nothing starts.
            int subListResult = -1;
            int subListTotalCount = 1;
            mCommandResultController.reset();
            if (mMusicStationAPI != null) {

                QCL_AudioListInfo audioListInfo = new QCL_AudioListInfo();
                try {
                    // Fetches the playlist for mLinkId into audioListInfo, sorted by title
                    // ascending; the command controller lets the request report cancellation.
                    subListResult = mMusicStationAPI.getSpecificPlaylist(audioListInfo, mLinkId, 28, 100, 0, true, QtsMusicStationDefineValue.MusicSortingType.TITLE, QtsMusicStationDefineValue.SortingDirection.ASC, mCommandResultController);
                    subListTotalCount = audioListInfo.getTotalCounts();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A cancelled fetch, a failed call or an empty playlist leaves the current list
                // and playback as they are.
                if (mCommandResultController.isCancelled() || (subListResult == -1) || (subListTotalCount == 0)) {

                } else synchronized (BackgroundMusicManager.this) {
                    // Replaced under the instance lock, the same lock the completion handler
                    // takes, so the index is never advanced over a half-filled list.
                    mBgMusicList.clear();
                    mBgMusicList.addAll(audioListInfo.getAudioEntryList());

                    // A player released earlier is recreated so the new playlist can start.
                    if (mMediaPlayer == null) {
                        mMediaPlayer = new MediaPlayer();
                    }

                    if (!mBgMusicList.isEmpty()) {
                        play(0);
                    }
                }
            }
        }
    };

    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        // Stop and pause both give up audio focus, so other apps are not held off while nothing
        // plays.
        changeAudioFocus(false);
        mState = PlayerStates.STOPPED;
    }

    public void release() {
        stop();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
    }

    public boolean isPlaying() {
        return (mMediaPlayer != null) && mMediaPlayer.isPlaying();
    }

    public PlayerStates getPlayerStatus() {
        return mState;
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        changeAudioFocus(false);
        mState = PlayerStates.PAUSED;
    }

    public void resume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
        mState = PlayerStates.PLAYING;
    }

    /**
     * Callers pass 0 on a non-empty list or an index already wrapped to the list size. Failures
     * from the data source or prepare are only printed, and the state stays what it was.
     */
    private void play(int index) {
        try {
            if (mMediaPlayer != null) {
                QCL_AudioEntry entry = mBgMusicList.get(index);
                String playUrl = mMusicStationAPI.getPlayURL(entry, true);
                // The cache name is the cache directory plus a SHA-256-based name for the entry,
                // followed by the entry's extension.
                String fileName = getCacheFileName(entry) + entry.getExtension();
                boolean applyTimeOut = false;
                // The playback URL is routed through the local transfer server with no timeout
                // applied.
                String url = QmediaShareResource.getUrlFromTransferHttpServer(mContext, playUrl, fileName, applyTimeOut, mMusicStationAPI.getServerId());


                // Recorded before preparing, so a later completion advances from this entry.
                mCrtBgMusicIndex = index;

                // reset() returns a used player to idle, the only state in which setDataSource may
                // be called again.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(mContext, Uri.parse(url));
                // prepare() blocks until the stream is ready, so play() is only called from worker
                // threads.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                changeAudioFocus(true);
                mState = PlayerStates.PLAYING;
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Runs on a new thread because play() blocks in prepare().
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (BackgroundMusicManager.this) {
                        if (!mBgMusicList.isEmpty()) {
                            // Wraps at the end; with 3 tracks, index 2 goes to 0 and index 0 goes
                            // to 1.
                            mCrtBgMusicIndex = (mCrtBgMusicIndex + 1) >= mBgMusicList.size() ? 0 : (mCrtBgMusicIndex + 1);
                            play(mCrtBgMusicIndex);
                        }
                    }
                }
            }).start();
        }
    };

    private void setVolume(int volume) {
        if (mMediaPlayer != null) {
            // The same value is applied to the left and right channels.
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    private void changeAudioFocus(boolean acquire) {
        if (mAudioManager != null) {
            if (acquire) {
                // The flag prevents duplicate focus requests; on grant the bgm_state audio
                // parameter is set to true.
                if (!mHasAudioFocus) {
                    // Request audio focus for playback
                    int result = mAudioManager.requestAudioFocus(mAudioFocusListener,
                            // Use the music stream.
                            AudioManager.STREAM_MUSIC,
                            // Request permanent focus.
                            AudioManager.AUDIOFOCUS_GAIN);

                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        mAudioManager.setParameters("bgm_state=true");
                        mHasAudioFocus = true;
                    }
                }
            } else {
                // Focus is abandoned only when it is held, and the bgm_state parameter is reset to
                // false along with the flag.
                if (mHasAudioFocus) {
                    mAudioManager.abandonAudioFocus(mAudioFocusListener);
                    mAudioManager.setParameters("bgm_state=false");
                    mHasAudioFocus = false;
                }

            }
        }
    }

    private String getCacheFileName(QCL_AudioEntry currentAudioFile) {
        return QCL_StorageHelper.getCacheDirectory(mContext).getPath() + File.separator + MusicCommonResource.getCahceFileNameSha256(currentAudioFile);
    }

    /**
     * Creates the listener called when the audio focus of the system changes.
     */
    private AudioManager.OnAudioFocusChangeListener createOnAudioFocusChangeListener() {
        return new AudioManager.OnAudioFocusChangeListener() {
            // Listener-local flags record which temporary loss happened, so AUDIOFOCUS_GAIN undoes
            // only that one.
            private boolean mLossTransient = false;
            private boolean mLossTransientCanDuck = false;

            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS: {
                        DebugLog.log("AUDIOFOCUS_LOSS");
                        // Permanent loss clears focus and pauses; the later focus release inside
                        // pause() does nothing because the flag is already cleared.
                        changeAudioFocus(false);
                        pause();
                        break;
                    }
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                        DebugLog.log("AUDIOFOCUS_LOSS_TRANSIENT");
                        // Remember to resume playback when focus is gained again.
                        if (isPlaying()) {
                            mLossTransient = true;
                            // Pauses the player directly instead of calling pause(), so focus
                            // stays held and playback can resume on gain.
                            mMediaPlayer.pause();
                            mState = PlayerStates.PAUSED;
                        }
                        break;
                    }
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                        DebugLog.log("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        // Lower the volume
                        if (isPlaying()) {
                            // get device music volume
                            mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            // Ducks to 30% of the device music volume, rounded down; for example,
                            // a stream volume of 15 gives floor(4.5) = 4.
                            int ducking_volume = (int) Math.floor(mCurrentVolume * 0.30);
                            setVolume(ducking_volume);
                            mLossTransientCanDuck = true;
                        }
                        break;
                    }
                    case AudioManager.AUDIOFOCUS_GAIN: {
                        DebugLog.log("AUDIOFOCUS_GAIN: " + mLossTransientCanDuck + ", " + mLossTransient);
                        // Restore the volume and resume playback
                        if (mLossTransientCanDuck) {
                            // A value of -1 means no volume was saved, so the volume is left
                            // alone.
                            if (mCurrentVolume != -1) {
                                setVolume(mCurrentVolume);
                            }
                            mLossTransientCanDuck = false;
                        }
                        if (mLossTransient) {
                            resume();
                            mLossTransient = false;
                        }
                        break;
                    }
                }
            }
        };
    }
}
