/*
 * Declares the contract a video player backend offers its callers. A caller binds display surfaces
 * and a callback handler, fills a list of media paths and plays one by index, then drives it with
 * pause, seek and stop. Further methods pick embedded audio and subtitle tracks and report codec
 * support as a TrackInfo. Times and durations are exchanged as long values.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.component;

import android.os.Handler;
import android.view.SurfaceView;

import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEmbeddedAudioEntry;

import java.util.ArrayList;

public interface IVideoPlayer {

    /**
     * The kind of stream that cannot be decoded; TrackInfo starts with NONE.
     */
    public enum UnsupportedCodec {
        VIDEO, AUDIO, NONE
    }

    /**
     * Interface fields are implicitly static and final, so these two values cannot be reassigned
     * by any implementation.
     */
    public static int PLAYER_LOAD_DATA = 1;
    public static int PLAYER_SURFACE_SIZE = 3;

    public void setSurface(SurfaceView surfaceView, SurfaceView subtitleSurfaceView, Handler playerCallbackHandler);
    public SurfaceView getSurfaceView();

    public void restart();
    public void release();
    public void play();
    public void playIndex(int index);
    public void pause();
    public void stop();
    public boolean destroySurface();

    public boolean isPlaying();

    public long getDuration();
    public long getTime();
    public void seekTo(long pos);

    public void clearMediaList();
    /**
     * Entries are kept in order; playIndex later selects one by its position in this list.
     */
    public void addMedia(String local_task_path);
    public int getMediaListSize();
    public long getMediaTime(int index);

    public ArrayList<VideoEmbeddedAudioEntry> getEmbeddedAudioEntryList();
    public int getEmbeddedAudioId();
    public void setEmbeddedAudioId(int embeddedId);

    public ArrayList<SubtitleEntry> getEmbeddedSubtitleEntryList();
    public int getEmbeddedSubtitleId();
    public void setEmbeddedSubtitleId(int embeddedId);
    public void addSubtitle(String newSubtitle);

    public void setSubtitleTimeShift(long shiftedTime);

    public TrackInfo checkCrtMediaSupport();

    public void changeWindowSize(int window_width, int window_height);
    public boolean waitingForPreviousMediaStopped();
}
