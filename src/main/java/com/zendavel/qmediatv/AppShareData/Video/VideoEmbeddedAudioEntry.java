/*
 * Holds one embedded audio track as an immutable id-and-name pair and carries it across an Intent
 * or Bundle as a Parcelable. The writeToParcel method and the Parcel constructor, reached through
 * CREATOR, must keep the same field order.
 */
package com.zendavel.qmediatv.AppShareData.Video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio track embedded in the playing video: the player's track id and its name. Passed to
 * the language settings screen as a Parcelable.
 */
public class VideoEmbeddedAudioEntry implements Parcelable {
    private final int mId;
    private final String mName;

    public VideoEmbeddedAudioEntry(int id, String name) {
        mId = id;
        mName = name;
    }

    /**
     * Reads in the same order writeToParcel writes, id then name; reordering either side would mix
     * up the values.
     */
    protected VideoEmbeddedAudioEntry(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
    }

    /**
     * Android uses this to rebuild entries and arrays of entries from a Parcel.
     */
    public static final Creator<VideoEmbeddedAudioEntry> CREATOR = new Creator<VideoEmbeddedAudioEntry>() {
        @Override
        public VideoEmbeddedAudioEntry createFromParcel(Parcel in) {
            return new VideoEmbeddedAudioEntry(in);
        }

        @Override
        public VideoEmbeddedAudioEntry[] newArray(int size) {
            return new VideoEmbeddedAudioEntry[size];
        }
    };

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
    }
}
