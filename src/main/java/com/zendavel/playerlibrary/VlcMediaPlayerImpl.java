/*
 * Adapts one libVLC MediaPlayer to IMediaPlayer so it can stand in for Android's player.
 * setDataSource only records a Uri, and for a descriptor also keeps a duplicate that this object
 * owns. prepareAsync turns that Uri into a Media, gives it to the player and posts onPrepared;
 * start, pause, seek and the getters pass straight through to libVLC. mEventListener maps end of
 * media to a replay or onCompletion, and errors to onError. The static playIndex works on a player
 * and queue the caller supplies and touches no instance state.
 */
package com.zendavel.playerlibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.media.media.MediaWrapperList;
import com.zendavel.media.vlc.VLCInstance;
import com.zendavel.media.vlc.VLCOptions;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.AndroidUtil;
import org.videolan.medialibrary.media.MediaWrapperImpl;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * IMediaPlayer on a libVLC player of the shared VLC instance. Callbacks come on the main looper.
 */
public class VlcMediaPlayerImpl implements IMediaPlayer {
    // Media flag set when the media is to be decoded in software.
    private static final int MEDIA_FLAG_NO_HWACCEL = 2;
    // libVLC player states (getPlayerState) from play() on, while the media opens and plays.
    private static final int VLC_STATE_OPENING = 1;
    private static final int VLC_STATE_BUFFERING = 2;
    private static final int VLC_STATE_PLAYING = 3;

    /**
     * This comes from VLCInstance.INSTANCE, so every object runs on the same LibVLC and only the
     * MediaPlayer is its own.
     */
    private final LibVLC mLibVLC;
    private final MediaPlayer mMediaPlayer;
    /**
     * Posting through this handler delivers onPrepared on the main thread whichever thread called
     * prepareAsync.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * setDataSource sets this, prepareAsync reads it, and reset clears it, so after a reset a new
     * setDataSource is needed before the next prepareAsync.
     */
    private Uri mUri = null;
    /**
     * This is owned here and closed by reset, release or the next descriptor setDataSource.
     */
    private ParcelFileDescriptor mFd = null;
    /**
     * It is read only when libVLC reports EndReached.
     */
    private boolean mLooping = false;
    private OnPreparedListener mOnPreparedListener = null;
    private OnCompletionListener mOnCompletionListener = null;
    private OnErrorListener mOnErrorListener = null;

    public VlcMediaPlayerImpl(Context context) {
        mLibVLC = VLCInstance.INSTANCE.init(context);
        mMediaPlayer = new MediaPlayer(mLibVLC);
        // mEventListener is a field initializer, so it is already set when the constructor body
        // runs and this line never registers null.
        mMediaPlayer.setEventListener(mEventListener);
    }

    /**
     * Plays the queue entry at mediaIndex on the given player; an index outside the queue does
     * nothing.
     */
    public static void playIndex(Context context, LibVLC libVLC, MediaPlayer mediaPlayer, MediaWrapperList mediaList, int mediaIndex) {
        // The queue returns null for an index it does not hold, and the method then logs and
        // returns without touching the player.
        MediaWrapperImpl mw = mediaList.getMedia(mediaIndex);
        if (mw == null) {
            DebugLog.log("VlcMediaPlayerImpl playIndex: no media at " + mediaIndex);
            return;
        }
        Media media = new Media(libVLC, mw.getUri());
        // The wrapper's flag decides whether VLCOptions sets the media up without hardware
        // decoding.
        VLCOptions.setMediaOptions(media, mw.hasFlag(MEDIA_FLAG_NO_HWACCEL));
        mediaPlayer.setMedia(media);
        // After setMedia the player keeps its own hold on the media, so the local reference is
        // released right away.
        media.release();
        mediaPlayer.play();
    }

    /**
     * Takes a location with a scheme (file://, http://, https://) or a local path.
     */
    @Override
    public void setDataSource(String path) throws IOException {
        mUri = path.contains("://") ? AndroidUtil.LocationToUri(path) : AndroidUtil.PathToUri(path);
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException {
        // The previous duplicate is closed first so that repeated calls do not leave descriptors
        // open.
        closeFd();
        // The duplicate stays valid after the caller closes its own descriptor.
        mFd = ParcelFileDescriptor.dup(fd);
        mUri = Uri.parse("fd://" + mFd.getFd());
    }

    /**
     * libVLC plays on the music stream already.
     */
    @Override
    public void setAudioStreamType(int streamType) {
    }

    /**
     * Reads the media's length on the calling thread, then reports prepared on the main looper.
     */
    @Override
    public void prepareAsync() {
        Media media = new Media(mLibVLC, mUri);
        // Parsing here gives the media a length, so getDuration already has a value once
        // onPrepared runs.
        media.parse();
        mMediaPlayer.setMedia(media);
        media.release();
        // The callback is always posted, even on the main thread, so onPrepared never runs before
        // prepareAsync has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(VlcMediaPlayerImpl.this);
                }
            }
        });
    }

    @Override
    public void start() {
        mMediaPlayer.play();
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void stop() {
        mMediaPlayer.stop();
    }

    @Override
    public void reset() {
        mMediaPlayer.stop();
        // The media is detached after stopping, and the Uri and descriptor are dropped, so nothing
        // from the old source survives a reset.
        mMediaPlayer.setMedia(null);
        mUri = null;
        closeFd();
    }

    @Override
    public void release() {
        // Pending onPrepared posts are dropped so no callback reaches a listener after release.
        mHandler.removeCallbacksAndMessages(null);
        mMediaPlayer.release();
        // The descriptor is closed only after the player that read from it has been released.
        closeFd();
    }

    /**
     * Playing from start() on, as Android's MediaPlayer is: libVLC's Opening and Buffering count.
     */
    @Override
    public boolean isPlaying() {
        int state = mMediaPlayer.getPlayerState();
        return state == VLC_STATE_OPENING || state == VLC_STATE_BUFFERING || state == VLC_STATE_PLAYING;
    }

    @Override
    public void seekTo(int msec) {
        mMediaPlayer.setTime(msec);
    }

    @Override
    public int getDuration() {
        // libVLC's length in milliseconds, narrowed to int.
        return (int) mMediaPlayer.getLength();
    }

    @Override
    public int getCurrentPosition() {
        // libVLC's current time in milliseconds, narrowed to int.
        return (int) mMediaPlayer.getTime();
    }

    @Override
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * libVLC has no events that map to these info codes.
     */
    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }

    /**
     * libVLC reports no buffering percentage here.
     */
    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    /**
     * A failed close is logged and mFd is still cleared, so the same descriptor is never closed
     * twice.
     */
    private void closeFd() {
        if (mFd != null) {
            try {
                mFd.close();
            } catch (IOException e) {
                DebugLog.log(e);
            }
            mFd = null;
        }
    }

    private final MediaPlayer.EventListener mEventListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            // Event types other than EndReached and EncounteredError are ignored.
            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    // Looping plays the same media again from the start.
                    if (mLooping) {
                        mMediaPlayer.play();
                    } else if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(VlcMediaPlayerImpl.this);
                    }
                    break;
                case MediaPlayer.Event.EncounteredError:
                    if (mOnErrorListener != null) {
                        // libVLC passes no error code here, so listeners always get Android's
                        // MEDIA_ERROR_UNKNOWN with extra 0.
                        mOnErrorListener.onError(VlcMediaPlayerImpl.this, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                    break;
            }
        }
    };
}
