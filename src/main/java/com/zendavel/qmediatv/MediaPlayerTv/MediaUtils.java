/*
 * Defines integer codes for playback states, running from preparing an item to finishing the whole
 * media list.
 */
package com.zendavel.qmediatv.MediaPlayerTv;

/**
 * Helper class to support media playback.
 */
public class MediaUtils {

    public static final int MEDIA_STATE_PREPARING = 0;
    public static final int MEDIA_STATE_PREPARED = 1;
    public static final int MEDIA_STATE_PLAYING = 2;
    public static final int MEDIA_STATE_PAUSED = 3;
    public static final int MEDIA_STATE_COMPLETED = 4;
    /**
     * Unlike COMPLETED (4), this one marks the end of the whole list.
     */
    public static final int MEDIA_STATE_MEDIALIST_COMPLETED = 5;

}
