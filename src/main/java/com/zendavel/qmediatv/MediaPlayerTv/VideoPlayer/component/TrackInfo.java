/*
 * Holds a mutable summary of one media's tracks: which kind of codec is unsupported, the total
 * track count, video and audio track counts, an AC3/DTS flag, and the current audio track id. The
 * video and audio counts start at 0 and grow by one per increase call, with no setter or reset, so
 * each media needs a fresh instance. All other fields are set directly.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.component;

public class TrackInfo {
    /**
     * Starts as NONE until a caller reports an unsupported kind.
     */
    private IVideoPlayer.UnsupportedCodec unsupportCodeType = IVideoPlayer.UnsupportedCodec.NONE;

    private int allTracksCount = 0;
    private int videoTrackCount = 0;
    private boolean hasAC3DTS = false;

    private int audioTrackCount = 0;
    private int currnetAudioTrackId = 0;

    public IVideoPlayer.UnsupportedCodec getUnsupportCodeType() {
        return unsupportCodeType;
    }

    public void setUnsupportCodeType(IVideoPlayer.UnsupportedCodec unsupportCodeType) {
        this.unsupportCodeType = unsupportCodeType;
    }

    public int getAllTracksCount() {
        return allTracksCount;
    }

    public void setAllTracksCount(int allTracksCount) {
        this.allTracksCount = allTracksCount;
    }

    public int getVideoTrackCount() {
        return videoTrackCount;
    }

    /**
     * Adds exactly one; counting n video tracks takes n calls.
     */
    public void increaseVideoTrackCount() {
        this.videoTrackCount++;
    }

    public boolean isHasAC3DTS() {
        return hasAC3DTS;
    }

    public void setHasAC3DTS(boolean hasAC3DTS) {
        this.hasAC3DTS = hasAC3DTS;
    }

    public int getAudioTrackCount() {
        return audioTrackCount;
    }

    public void increaseAudioTrackCount() {
        this.audioTrackCount++;
    }

    public int getCurrnetAudioTrackId() {
        return currnetAudioTrackId;
    }

    public void setCurrnetAudioTrackId(int currnetAudioTrackId) {
        this.currnetAudioTrackId = currnetAudioTrackId;
    }
}
