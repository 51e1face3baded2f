/*
 * Wraps one AudioPlayerController in a bound service. Clients call the public methods, which
 * forward straight to the controller, and they register status listeners. Controller callbacks go
 * through runOnMainThread. On the main thread each status first updates the media session, then
 * starts or stops the progress ticker, and only then reaches the listeners. The controller and the
 * session helper are set up in onCreate and released in onDestroy, so every public method relies
 * on onCreate having run.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component;

import android.app.Service;
import android.content.Intent;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.mediasession.MediaSessionHelper;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Background music playback, started and bound by AudioPlayerManager. It owns one
 * AudioPlayerController, passes its status changes on to every registered listener on the main
 * thread, reports the progress every second while playing, and keeps the media session in step.
 */
public class AudioPlayerService extends Service {
    private static final String TAG = "AudioPlayerService - ";
    private static final int PROGRESS_UPDATE_PERIOD = 1000; //ms

    /**
     * Every onBind returns this one binder, and getService hands back this instance, so all bound
     * clients share the same service and controller.
     */
    private final IBinder mBinder = new ServiceBinder();
    /**
     * Bound to the main looper. It carries the controller callbacks that arrive off the main
     * thread and the progress ticker, and onDestroy empties it in one call.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Synchronized so add and remove may come from any thread; iteration goes only through
     * getListeners, which copies under the set's lock. Because it is a set, registering the same
     * listener twice leaves one entry and one callback per event.
     */
    private final Set<AudioPlayerStatusListener> mStatusListeners = Collections.synchronizedSet(new HashSet<AudioPlayerStatusListener>());
    private AudioPlayerController mController = null;
    private MediaSessionHelper mMediaSessionHelper = null;
    /**
     * The entry whose metadata the media session shows, so it is sent again only on a track
     * change.
     */
    private QCL_AudioEntry mSessionAudioEntry = null;

    public class ServiceBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.log(TAG + "onCreate");
        // The controller reports only through mControllerStatusListener; onDestroy detaches it
        // before calling release.
        mController = new AudioPlayerController(this);
        mController.setPlayerStatusListener(mControllerStatusListener);

        // The helper is a shared singleton: this service initialises it with itself as context and
        // releases it in onDestroy.
        mMediaSessionHelper = MediaSessionHelper.getInstance();
        mMediaSessionHelper.initializeSession(this);
        mMediaSessionHelper.setUIActivity(MusicPlayerActivity.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A killed service is not restarted: its playlist is gone with it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        DebugLog.log(TAG + "onDestroy");
        // Drops the pending progress tick and any status runnables still queued from other
        // threads, so none of them runs after the controller is released below.
        mMainHandler.removeCallbacksAndMessages(null);
        mController.setPlayerStatusListener(null);
        mController.release();
        mStatusListeners.clear();
        // Headset control ends up off here whatever setRemoteControlable last set.
        RemoteControlManager.getSingletonObject().turnOnOffHeadsetControl(false);
        mMediaSessionHelper.release();
        super.onDestroy();
    }

    /**
     * Both callbacks do their work inside runOnMainThread, so listeners are always called on the
     * main thread whichever thread the controller calls from.
     */
    private final AudioPlayerStatusListener mControllerStatusListener = new AudioPlayerStatusListener() {
        @Override
        public void onPlayerStatusChanged(final int event) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Session first, then timer, then listeners: a listener reacting to PLAYING
                    // already finds the session state set and the ticker scheduled.
                    updateMediaSession(event);
                    updateProgressTimer(event);
                    for (AudioPlayerStatusListener listener : getListeners()) {
                        listener.onPlayerStatusChanged(event);
                    }
                }
            });
        }

        @Override
        public void notifyChange(final int what) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (AudioPlayerStatusListener listener : getListeners()) {
                        listener.notifyChange(what);
                    }
                }
            });
        }
    };

    /**
     * Re-posts itself every PROGRESS_UPDATE_PERIOD ms; the next status other than PLAYING removes
     * it in updateProgressTimer, so the ticks stop with playback.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            for (AudioPlayerStatusListener listener : getListeners()) {
                listener.onPlayerStatusChanged(MusicPlayerInterface.PLAYER_STATUS_PROGRESS_CHANGED);
            }
            mMainHandler.postDelayed(this, PROGRESS_UPDATE_PERIOD);
        }
    };

    private void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, with no extra queue hop; from other
        // threads it is posted, and posts keep their arrival order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * A copy, so a listener may remove itself while being called.
     */
    private ArrayList<AudioPlayerStatusListener> getListeners() {
        synchronized (mStatusListeners) {
            return new ArrayList<>(mStatusListeners);
        }
    }

    private void updateProgressTimer(int status) {
        // Removing first keeps a single chain: a second PLAYING restarts the one-second countdown
        // instead of adding another ticker, and any other status stops it.
        mMainHandler.removeCallbacks(mProgressRunnable);
        if (status == MusicPlayerInterface.PLAYER_STATUS_PLAYING) {
            mMainHandler.postDelayed(mProgressRunnable, PROGRESS_UPDATE_PERIOD);
        }
    }

    /**
     * Maps player status to a PlaybackState. Any status not listed returns early, so it changes
     * neither the session state nor the metadata.
     */
    private void updateMediaSession(int status) {
        int state;
        switch (status) {
            case MusicPlayerInterface.PLAYER_STATUS_PLAYING:
                state = PlaybackState.STATE_PLAYING;
                break;
            case MusicPlayerInterface.PLAYER_STATUS_PAUSED:
                state = PlaybackState.STATE_PAUSED;
                break;
            case MusicPlayerInterface.PLAYER_STATUS_STOP:
                state = PlaybackState.STATE_STOPPED;
                break;
            case MusicPlayerInterface.PLAYER_STATUS_PREPARING:
            case MusicPlayerInterface.PLAYER_STATUS_PREPARED:
                state = PlaybackState.STATE_BUFFERING;
                break;
            case MusicPlayerInterface.PLAYER_STATUS_NONE:
                state = PlaybackState.STATE_NONE;
                break;
            default:
                return;
        }
        // The current position goes with every state, so for example a paused session reports the
        // point where playback stopped.
        mMediaSessionHelper.updatePlayerState(MediaSessionHelper.makePlayState(state, (long) mController.getCurrentPosition()));

        // NONE stores null, so the next entry's metadata is sent again even when it is the same
        // object. Entries are compared by identity: a different object with equal content is sent
        // again, while the same object is sent once across PLAYING, PAUSED and PLAYING.
        QCL_AudioEntry currentEntry = (status == MusicPlayerInterface.PLAYER_STATUS_NONE) ? null : mController.getCurrentPlaybackFile();
        if (currentEntry != null && currentEntry != mSessionAudioEntry) {
            mMediaSessionHelper.updateMetaData(currentEntry);
        }
        mSessionAudioEntry = currentEntry;
    }

    public void setOnPlayerStatusChangeListener(AudioPlayerStatusListener listener) {
        // A null listener is ignored; adding one that is already present changes nothing.
        if (listener != null) {
            mStatusListeners.add(listener);
        }
    }

    public void removePlayerStatusChangeListener(AudioPlayerStatusListener listener) {
        mStatusListeners.remove(listener);
    }

    public void setHandlerCallback(Handler handler) {
        mController.setHandlerCallback(handler);
    }

    /**
     * Turns the media button receiver on or off.
     */
    public void setRemoteControlable(boolean isRemoteControlable) {
        RemoteControlManager.getSingletonObject().turnOnOffHeadsetControl(isRemoteControlable);
    }

    public void play() {
        mController.play();
    }

    public void pause() {
        mController.pause();
    }

    /**
     * Moves on as a button press: at the end of the list it wraps only in repeat-all mode.
     */
    public void playNext() {
        mController.next();
    }

    public void playPrevious() {
        mController.previous();
    }

    public void playFile(QCL_AudioEntry file) {
        mController.play(file);
    }

    public void changePlaylistAndPlay(ArrayList<QCL_AudioEntry> audioList, QCL_AudioEntry playbackFile, int startPosition) {
        mController.changePlaylistAndPlay(audioList, playbackFile, startPosition);
    }

    public void clearPlaylist() {
        mController.clearPlaylist();
    }

    /**
     * Stops playback and empties the playlist; the service itself stays.
     */
    public void resetAll() {
        mController.reset();
    }

    public void seek(int position) {
        mController.seek(position);
    }

    public boolean isPlaying() {
        return mController.isPlaying();
    }

    public ArrayList<QCL_AudioEntry> getQueue() {
        return mController.getPlaylist();
    }

    public QCL_AudioEntry getCurrentFile() {
        return mController.getCurrentPlaybackFile();
    }

    /**
     * The controller matches entries by identity, and so does this index; -1 without a current
     * entry.
     */
    public int getCurrentAudioIndex() {
        QCL_AudioEntry currentEntry = mController.getCurrentPlaybackFile();
        ArrayList<QCL_AudioEntry> playlist = mController.getPlaylist();
        if (currentEntry != null && playlist != null) {
            // The scan compares with ==, so with the same object in the list twice the first index
            // wins: playlist [a, b, a] with current a gives 0.
            for (int i = 0; i < playlist.size(); i++) {
                if (playlist.get(i) == currentEntry) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int getCurrentPlayerStatus() {
        return mController.getPlayerStatus();
    }

    public void setShuffleMode(int mode) {
        mController.setShuffleMode(mode);
    }

    public int getShuffleMode() {
        return mController.getShuffleMode();
    }

    public void setRepeatMode(int mode) {
        mController.setRepeatMode(mode);
    }

    public int getRepeatMode() {
        return mController.getRepeatMode();
    }

    public int getDuration() {
        return mController.getDuration();
    }

    public int getCurrentPosition() {
        return mController.getCurrentPosition();
    }

    public boolean isNowPlayinglistReady() {
        return mController.isNowPlayinglistReady();
    }

    public boolean canSeek() {
        return mController.canSeek();
    }
}
