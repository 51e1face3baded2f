/*
 * Extends the library's media entry with state used when listing and playing videos: selection,
 * image URL and loader file id, scanned and local-file flags, a play URL, a resume time and a
 * history flag. It also holds an option code for the recent, five-star or one-year-ago groups. For
 * parcels the superclass data is written first and these fields after it, and the Parcel
 * constructor reads them back in the same order. The option code is not part of that parcel data.
 */
package com.zendavel.qmediatv.AppShareData.Video;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;

public class VideoEntry extends VSMediaEntry implements Parcelable {
    /**
     * Codes for option, set only through setOption or by writing the public field.
     */
    public static final int RECENTLY_COLLECTION_OPTION = 0x01;
    public static final int FIVE_RATING_OPTION = 0x02;
    public static final int ONE_YEAR_AGO_OPTION = 0x03;

    /**
     * Public and not written to the parcel, so an entry rebuilt from a parcel holds
     * RECENTLY_COLLECTION_OPTION whatever value it had before.
     */
    public int option = RECENTLY_COLLECTION_OPTION;
    private boolean isSelect = false;
    private String mImageUrl= "";
    private String mImageloader_FileID = "";
    protected boolean mScannedFlag = true;
    private boolean isLocalFile = false;
    private String mPlayUrl = "";

    /**
     * Stays 0 until setResumeTime is called.
     */
    private long resumeTime;
    private boolean isRecordHistory = false;


    public VideoEntry () {
        super();
    }

    /**
     * Wraps a library entry through the superclass copy constructor. The extra fields keep their
     * defaults: scanned true, local false, play URL empty, resume time 0.
     */
    public VideoEntry (VSMediaEntry videoEntryObj) {
        super(videoEntryObj);
    }

    protected VideoEntry(Parcel in) {
        super(in);

        // Booleans travel as single bytes, and any nonzero byte reads as true. These reads must
        // follow super(in) and keep the exact order used in writeToParcel.
        isSelect = in.readByte() != 0;
        mImageUrl = in.readString();
        mImageloader_FileID = in.readString();
        mScannedFlag = in.readByte() != 0;
        isLocalFile = in.readByte() != 0;
        mPlayUrl = in.readString();
        resumeTime = in.readLong();
        isRecordHistory = in.readByte() != 0;
    }

    public static final Creator<VideoEntry> CREATOR = new Creator<VideoEntry>() {
        @Override
        public VideoEntry createFromParcel(Parcel in) {
            return new VideoEntry(in);
        }

        @Override
        public VideoEntry[] newArray(int size) {
            return new VideoEntry[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        // From here the order is the contract with the Parcel constructor, after the superclass
        // data.
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeString(mImageUrl);
        dest.writeString(mImageloader_FileID);
        dest.writeByte((byte) (mScannedFlag ? 1 : 0));
        dest.writeByte((byte) (isLocalFile ? 1 : 0));
        dest.writeString(mPlayUrl);
        dest.writeLong(resumeTime);
        dest.writeByte((byte) (isRecordHistory ? 1 : 0));
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public String getImageloader_FileID() {
        return mImageloader_FileID;
    }
    public void setImageloader_FileID(String imageloader_FileID) {
        this.mImageloader_FileID = imageloader_FileID;
    }

    public boolean isScannedFlag() {
        return mScannedFlag;
    }

    public void setScannedFlag(boolean scannedFlag) {
        this.mScannedFlag = scannedFlag;
    }

    public boolean isLocalFile() {
        return isLocalFile;
    }

    public void setLocalFile(boolean localFile) {
        isLocalFile = localFile;
    }

    public String getPlayUrl() {
        return mPlayUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.mPlayUrl = playUrl;
    }


    //only used for set the video entry is recently played, 5 star, 1 year ago
    public void setOption(int option) {
        this.option = option;
    }

    public int getOption() {
        return option;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    public long getResumeTime() {
        return resumeTime;
    }

    public boolean isRecordHistory() {
        return isRecordHistory;
    }

    public void setRecordHistory(boolean recordHistory) {
        isRecordHistory = recordHistory;
    }
}
