// Stand-in for libVLC's org.videolan.libvlc.MediaPlayer. Nothing is decoded on the JVM: the player
// walks through libVLC's states and events in their order (opening, playing, time and position
// changes driven by the clock, end reached once the media's length is passed, paused (a pause while
// it opens is kept: it opens paused), stopped, or an error when the media cannot be opened) and
// delivers the events on the looper of the thread that created it (the main looper if it has none).
// Tracks are those the media has: no embedded ones, plus the subtitle files added as slaves.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

import java.util.ArrayList;

public class MediaPlayer {

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;

        /**
         * Only the type is carried: libVLC's events also hold the new time or position, so a
         * listener here reads them back through getTime(). Buffering (0x103) and libVLC's other
         * events are never sent.
         */
        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    // libVLC player states, as getPlayerState() reports them
    private static final int STATE_NOTHING_SPECIAL = 0;
    private static final int STATE_OPENING = 1;
    /**
     * libVLC's Buffering state, 2, is never entered here: opening goes straight to playing or
     * paused.
     */
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;
    private static final int STATE_ENDED = 6;
    private static final int STATE_ERROR = 7;

    private static final long TICK_MS = 250;
    private static final int SLAVE_TYPE_SUBTITLE = 0;

    private final Handler mHandler;
    private final Vout mVout = new Vout();
    private final ArrayList<TrackDescription> mSubtitleSlaves = new ArrayList<>();
    private EventListener mListener = null;
    private Media mMedia = null;
    private int mState = STATE_NOTHING_SPECIAL;
    private long mLength = 0;
    private long mTime = 0;
    private long mClockStart = 0;
    private boolean mOpenPaused = false;
    private float mRate = 1f;
    private int mAudioTrack = -1;
    private int mSpuTrack = -1;
    private long mSpuDelay = 0;
    private String mAspectRatio = null;
    private float mScale = 0;

    public MediaPlayer(LibVLC libVLC) {
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public synchronized void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public synchronized void setMedia(IMedia media) {
        cancelPending();
        mMedia = (Media) media;
        mState = STATE_NOTHING_SPECIAL;
        mLength = mMedia != null ? mMedia.getDuration() : 0;
        mTime = 0;
        mAudioTrack = -1;
        mSpuTrack = -1;
        mSubtitleSlaves.clear();
    }

    public synchronized IMedia getMedia() {
        return mMedia;
    }

    public synchronized void play() {
        if (mMedia == null)
            return;
        if (mState == STATE_PAUSED) {
            mState = STATE_PLAYING;
            mClockStart = SystemClock.uptimeMillis();
            post(Event.Playing);
            mHandler.postDelayed(mTick, TICK_MS);
        } else if (mState == STATE_OPENING) {
            mOpenPaused = false;
        } else if (mState != STATE_PLAYING) {
            mTime = 0;
            mState = STATE_OPENING;
            mOpenPaused = false;
            mHandler.post(mOpening);
        }
    }

    public synchronized void pause() {
        if (mState == STATE_OPENING)
            mOpenPaused = true;
        if (mState != STATE_PLAYING)
            return;
        mTime = currentTime();
        mState = STATE_PAUSED;
        mHandler.removeCallbacks(mTick);
        post(Event.Paused);
    }

    public synchronized void stop() {
        if (mState == STATE_NOTHING_SPECIAL || mState == STATE_STOPPED)
            return;
        cancelPending();
        mTime = 0;
        mState = STATE_STOPPED;
        post(Event.Stopped);
    }

    public synchronized void release() {
        cancelPending();
        mListener = null;
        mMedia = null;
        mState = STATE_NOTHING_SPECIAL;
    }

    public synchronized boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public synchronized int getPlayerState() {
        return mState;
    }

    public synchronized long getLength() {
        // Gives 0 when no media is set; libVLC's player reports -1 then.
        return mLength;
    }

    public synchronized long getTime() {
        // libVLC reports -1 with no media; here the last kept time comes back instead.
        return currentTime();
    }

    public synchronized void setTime(long time) {
        if (mMedia == null)
            return;
        if (time < 0)
            time = 0;
        if (mLength > 0 && time > mLength)
            time = mLength;
        mTime = time;
        mClockStart = SystemClock.uptimeMillis();
        post(Event.TimeChanged);
    }

    public synchronized float getRate() {
        return mRate;
    }

    public synchronized void setRate(float rate) {
        mTime = currentTime();
        mClockStart = SystemClock.uptimeMillis();
        mRate = rate;
    }

    public synchronized TrackDescription[] getAudioTracks() {
        return new TrackDescription[0];
    }

    public synchronized int getAudioTrack() {
        return mAudioTrack;
    }

    /** Only -1 (audio off) is accepted: the media has no audio track to choose. */
    public synchronized boolean setAudioTrack(int index) {
        if (index != -1)
            return false;
        mAudioTrack = index;
        return true;
    }

    /** The subtitle slaves, after libVLC's "Disable" entry; empty when there are none. */
    public synchronized TrackDescription[] getSpuTracks() {
        if (mSubtitleSlaves.isEmpty())
            return new TrackDescription[0];
        ArrayList<TrackDescription> tracks = new ArrayList<>();
        tracks.add(new TrackDescription(-1, "Disable"));
        tracks.addAll(mSubtitleSlaves);
        return tracks.toArray(new TrackDescription[0]);
    }

    public synchronized int getSpuTrack() {
        return mSpuTrack;
    }

    public synchronized boolean setSpuTrack(int index) {
        if (index != -1 && findSubtitleSlave(index) == null)
            return false;
        mSpuTrack = index;
        return true;
    }

    public synchronized boolean addSlave(int type, String uri, boolean select) {
        // Only subtitle slaves are taken: an audio slave (type 1), which libVLC would add as an
        // extra audio track, gets false here.
        if (mMedia == null || type != SLAVE_TYPE_SUBTITLE || uri == null)
            return false;
        int id = mSubtitleSlaves.size();
        mSubtitleSlaves.add(new TrackDescription(id, uri.substring(uri.lastIndexOf('/') + 1)));
        if (select)
            mSpuTrack = id;
        return true;
    }

    public synchronized boolean setSpuDelay(long delay) {
        // Kept only, as are the aspect ratio and scale below, since nothing is drawn; libVLC
        // applies this delay, in microseconds, to the subtitles it shows.
        mSpuDelay = delay;
        return true;
    }

    public synchronized void setAspectRatio(String aspect) {
        mAspectRatio = aspect;
    }

    public synchronized void setScale(float scale) {
        mScale = scale;
    }

    private TrackDescription findSubtitleSlave(int id) {
        for (TrackDescription track : mSubtitleSlaves) {
            if (track.id == id)
                return track;
        }
        return null;
    }

    private long currentTime() {
        if (mState != STATE_PLAYING)
            return mTime;
        long time = mTime + (long) ((SystemClock.uptimeMillis() - mClockStart) * mRate);
        return mLength > 0 ? Math.min(time, mLength) : time;
    }

    private void cancelPending() {
        mHandler.removeCallbacks(mOpening);
        mHandler.removeCallbacks(mStartPlaying);
        mHandler.removeCallbacks(mTick);
    }

    private void post(final int type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(type);
            }
        });
    }

    // Listeners are called outside the lock, so they may call back from any thread.
    private void dispatch(int type) {
        EventListener listener;
        synchronized (this) {
            listener = mListener;
        }
        if (listener != null)
            listener.onEvent(new Event(type));
    }

    private final Runnable mOpening = new Runnable() {
        @Override
        public void run() {
            synchronized (MediaPlayer.this) {
                if (mState != STATE_OPENING)
                    return;
            }
            dispatch(Event.Opening);
            Media media;
            synchronized (MediaPlayer.this) {
                if (mState != STATE_OPENING)
                    return;
                media = mMedia;
            }
            boolean parsed = media.parse();
            synchronized (MediaPlayer.this) {
                if (mState != STATE_OPENING || mMedia != media)
                    return;
                if (!parsed) {
                    mState = STATE_ERROR;
                } else {
                    mLength = media.getDuration();
                    mHandler.post(mStartPlaying);
                }
            }
            if (!parsed)
                dispatch(Event.EncounteredError);
        }
    };

    private final Runnable mStartPlaying = new Runnable() {
        @Override
        public void run() {
            boolean paused;
            synchronized (MediaPlayer.this) {
                if (mState != STATE_OPENING)
                    return;
                paused = mOpenPaused;
                mState = paused ? STATE_PAUSED : STATE_PLAYING;
                mClockStart = SystemClock.uptimeMillis();
                if (!paused)
                    mHandler.postDelayed(mTick, TICK_MS);
            }
            dispatch(paused ? Event.Paused : Event.Playing);
        }
    };

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            boolean ended;
            synchronized (MediaPlayer.this) {
                if (mState != STATE_PLAYING)
                    return;
                mTime = currentTime();
                mClockStart = SystemClock.uptimeMillis();
                ended = mLength > 0 && mTime >= mLength;
                if (ended)
                    mState = STATE_ENDED;
                else
                    mHandler.postDelayed(mTick, TICK_MS);
            }
            dispatch(Event.TimeChanged);
            dispatch(ended ? Event.EndReached : Event.PositionChanged);
        }
    };

    /** The video output; with no decoder it never reports a video layout. */
    private static class Vout implements IVLCVout {
        private SurfaceView mVideoView = null;
        private SurfaceView mSubtitlesView = null;
        private OnNewVideoLayoutListener mLayoutListener = null;
        private int mWidth = 0;
        private int mHeight = 0;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            mVideoView = videoSurfaceView;
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
            mSubtitlesView = subtitlesSurfaceView;
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            // No check here: libVLC's attachViews throws IllegalStateException when the views are
            // already attached or no video view was set.
            mLayoutListener = onNewVideoLayoutListener;
        }

        @Override
        public void detachViews() {
            mVideoView = null;
            mSubtitlesView = null;
            mLayoutListener = null;
        }

        @Override
        public void setWindowSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }
    }
}
