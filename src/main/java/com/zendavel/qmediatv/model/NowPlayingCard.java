/*
 * Now-playing card built with type NOW_PLAYING, whose progress and status are plain mutable ints
 * that start at 0, meaning not playing, with no checks between them.
 */
package com.zendavel.qmediatv.model;

import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

/**
 * The home page's now-playing card: the playing song, its progress and the play status.
 */
public class NowPlayingCard extends MediaCard<QCL_AudioEntry> {
    /**
     * No check keeps the position within the duration; both are stored exactly as given.
     */
    private int mCurrentPosition = 0;
    private int mDuration = 0;
    /**
     * 0: not playing, 1: playing, 2: paused
     */
    private int mPlayStatus = 0;

    public NowPlayingCard() {
        super(Type.NOW_PLAYING);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getPlayStatus() {
        return mPlayStatus;
    }

    public void setPlayStatus(int playStatus) {
        mPlayStatus = playStatus;
    }
}
