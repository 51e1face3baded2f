/*
 * Parcelable bundle describing one video to play: a resolution, a real-time transcode flag, the
 * media and album-art URLs and a VideoEntry. It can be built from fields, copied from another
 * instance, or rebuilt from a Parcel through CREATOR. The Parcel constructor and writeToParcel
 * must read and write the same fields in the same order, or fields will be read into the wrong
 * slots.
 */
package com.zendavel.qmediatv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;

public class VideoInfo implements Parcelable {

    /**
     * Resolution is -1 until one is given; both URLs start empty and the entry starts null.
     */
    private int resolution = -1;
    private boolean realTimeTranscode = false;
    private String mediaURL = "";
    private String albumArtURL = "";
    private VideoEntry videoEntry = null;

    protected VideoInfo(Parcel in) {
        resolution = in.readInt();
        // The flag travels as one byte, 1 for true and 0 for false, matching the writeByte call in
        // writeToParcel.
        realTimeTranscode = in.readByte() != 0;
        mediaURL = in.readString();
        albumArtURL = in.readString();
        // Uses VideoEntry's own class loader so the nested Parcelable can be instantiated.
        videoEntry = in.readParcelable(VideoEntry.class.getClassLoader());
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    public VideoInfo(VideoInfo videoInfo) {
        resolution = videoInfo.getResolution();
        realTimeTranscode = videoInfo.isRtt();
        mediaURL = videoInfo.getUrl();
        albumArtURL = videoInfo.getAlbumArtURL();
        // Copies field values only, so the new object shares the same VideoEntry reference as the
        // source.
        videoEntry = videoInfo.getVideoEntry();
    }

    public VideoInfo(int res, boolean isRTTMode, String mediaURL, String albumArtURL, VideoEntry videoEntry) {
        resolution = res;
        realTimeTranscode = isRTTMode;
        this.mediaURL = mediaURL;
        this.albumArtURL = albumArtURL;
        this.videoEntry = videoEntry;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resolution);
        dest.writeByte((byte) (realTimeTranscode ? 1 : 0));
        dest.writeString(mediaURL);
        dest.writeString(albumArtURL);
        dest.writeParcelable(videoEntry, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUrl() {
        return mediaURL;
    }

    public void setUrl(String url) {
        mediaURL = url;
    }

    public String getAlbumArtURL() {
        return albumArtURL;
    }

    public void setAlbumArtURL(String url) {
        albumArtURL = url;
    }

    public void setRtt(boolean isRtt) {
        realTimeTranscode = isRtt;
    }

    public boolean isRtt() {
        return realTimeTranscode;
    }

    public void setResolution(int res) {
        resolution = res;
    }

    public int getResolution() {
        return resolution;
    }


    public VideoEntry getVideoEntry() {
        return videoEntry;
    }
}
