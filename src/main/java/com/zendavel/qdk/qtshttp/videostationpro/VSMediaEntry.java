/*
 * Holds one item of a list and carries it between Android components as a Parcelable. An entry
 * comes from a parsed FileItem through the package-private map constructor, from the copy
 * constructor, from the Parcel constructor, or empty with the field defaults. Most fields then
 * have setters for callers to change. writeToParcel and the Parcel constructor must keep one
 * order: the same 31 values (strings, ints, one long, and bytes for the six flags) are read back
 * in the order they were written.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * One item of a Video Station list: a video (media type 2), or a folder (media type 1) in the
 * folder view, whose title is the folder name. Times are seconds since 1970 as text, the duration
 * is seconds as text, the rating 0-100 and the mask the classification id. Season -1 means the
 * video is no TV-show episode.
 */
public class VSMediaEntry implements Parcelable {

    private String mMediaId = "";
    /**
     * Defaults to 2, a video, both here and when the map constructor finds no MediaType.
     */
    private int mMediaType = 2;
    private String mPictureTitle = "";
    private String mFilename = "";
    private String mPrefix = "";
    /**
     * Text, but filled from an item it always holds a whole number's digits, because the map
     * constructor parses it with 0 as its fallback.
     */
    private String mDuration = "0";
    private int mWidth = 0;
    private int mHeight = 0;
    private String mDateModified = "";
    private String mAddToDbTime = "";
    private String mDateTime = "";
    /**
     * Kept as a long so that sizes beyond the int range still fit.
     */
    private long mFileSize = 0;
    private String mMime = "";
    private String mVideoCodec = "";
    private String mAudioCodec = "";
    private int mMask = 0;
    private int mColorLevel = 0;
    private int mRating = 0;
    private String mKeywords = "";
    private String mComment = "";
    private String mPosterPath = "";
    private String mExtOutline = "";
    private String mExtYear = "";
    /**
     * -1 marks no season; the map constructor passes -1 as the fallback when the item has no
     * season value.
     */
    private int mExtSeason = -1;
    private int mEpisodeOrder = 0;
    /**
     * Flags for the 240p to 1080p streams; from an item, each is true only when its V…P value is
     * exactly "1".
     */
    private boolean mHasV240p = false;
    private boolean mHasV360p = false;
    private boolean mHasV480p = false;
    private boolean mHasV720p = false;
    private boolean mHasV1080p = false;
    private boolean mHasVoriginalRTT = false;

    public VSMediaEntry() {
    }

    /**
     * Copies every field, so the copy can be changed through its setters without touching the
     * source; strings are shared, since Java strings cannot change.
     */
    public VSMediaEntry(VSMediaEntry entry) {
        mMediaId = entry.mMediaId;
        mMediaType = entry.mMediaType;
        mPictureTitle = entry.mPictureTitle;
        mFilename = entry.mFilename;
        mPrefix = entry.mPrefix;
        mDuration = entry.mDuration;
        mWidth = entry.mWidth;
        mHeight = entry.mHeight;
        mDateModified = entry.mDateModified;
        mAddToDbTime = entry.mAddToDbTime;
        mDateTime = entry.mDateTime;
        mFileSize = entry.mFileSize;
        mMime = entry.mMime;
        mVideoCodec = entry.mVideoCodec;
        mAudioCodec = entry.mAudioCodec;
        mMask = entry.mMask;
        mColorLevel = entry.mColorLevel;
        mRating = entry.mRating;
        mKeywords = entry.mKeywords;
        mComment = entry.mComment;
        mPosterPath = entry.mPosterPath;
        mExtOutline = entry.mExtOutline;
        mExtYear = entry.mExtYear;
        mExtSeason = entry.mExtSeason;
        mEpisodeOrder = entry.mEpisodeOrder;
        mHasV240p = entry.mHasV240p;
        mHasV360p = entry.mHasV360p;
        mHasV480p = entry.mHasV480p;
        mHasV720p = entry.mHasV720p;
        mHasV1080p = entry.mHasV1080p;
        mHasVoriginalRTT = entry.mHasVoriginalRTT;
    }

    /**
     * From a FileItem of a list reply.
     */
    VSMediaEntry(Map<String, String> item) {
        // Item keys differ from field names: id, cPictureTitle, cFilename, iWidth, iHeight,
        // iFileSize and Voriginal give the media id, title, file name, width, height, size and
        // original-stream flag.
        mMediaId = VideoStation.text(item, "id");
        mMediaType = VideoStation.toInt(item.get("MediaType"), 2);
        mPictureTitle = VideoStation.text(item, "cPictureTitle");
        mFilename = VideoStation.text(item, "cFilename");
        mPrefix = VideoStation.text(item, "prefix");
        // The duration is parsed and turned back into text, so "3600" stays "3600" while text that
        // toInt cannot read gives its fallback of 0, stored as "0".
        mDuration = String.valueOf(VideoStation.toInt(item.get("Duration"), 0));
        mWidth = VideoStation.toInt(item.get("iWidth"), 0);
        mHeight = VideoStation.toInt(item.get("iHeight"), 0);
        mDateModified = VideoStation.text(item, "DateModified");
        mAddToDbTime = VideoStation.text(item, "AddToDbTime");
        mDateTime = VideoStation.text(item, "dateTime");
        mFileSize = VideoStation.toLong(item.get("iFileSize"));
        mMime = VideoStation.text(item, "mime");
        mVideoCodec = VideoStation.text(item, "videoCodec");
        mAudioCodec = VideoStation.text(item, "audioCodec");
        mMask = VideoStation.toInt(item.get("mask"), 0);
        mColorLevel = VideoStation.toInt(item.get("ColorLevel"), 0);
        mRating = VideoStation.toInt(item.get("rating"), 0);
        mKeywords = VideoStation.text(item, "keywords");
        mComment = VideoStation.text(item, "comment");
        mPosterPath = VideoStation.text(item, "posterPath");
        mExtOutline = VideoStation.text(item, "outline");
        mExtYear = VideoStation.text(item, "year");
        // Season falls back to -1 and episode to 0, so an item without these keys reads as no
        // TV-show episode.
        mExtSeason = VideoStation.toInt(item.get("season"), -1);
        mEpisodeOrder = VideoStation.toInt(item.get("episode"), 0);
        mHasV240p = "1".equals(item.get("V240P"));
        mHasV360p = "1".equals(item.get("V360P"));
        mHasV480p = "1".equals(item.get("V480P"));
        mHasV720p = "1".equals(item.get("V720P"));
        mHasV1080p = "1".equals(item.get("V1080P"));
        mHasVoriginalRTT = "1".equals(item.get("Voriginal"));
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A new field must be added at
     * the same place in both methods, or every later value is read into the wrong field.
     */
    protected VSMediaEntry(Parcel in) {
        mMediaId = in.readString();
        mMediaType = in.readInt();
        mPictureTitle = in.readString();
        mFilename = in.readString();
        mPrefix = in.readString();
        mDuration = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mDateModified = in.readString();
        mAddToDbTime = in.readString();
        mDateTime = in.readString();
        mFileSize = in.readLong();
        mMime = in.readString();
        mVideoCodec = in.readString();
        mAudioCodec = in.readString();
        mMask = in.readInt();
        mColorLevel = in.readInt();
        mRating = in.readInt();
        mKeywords = in.readString();
        mComment = in.readString();
        mPosterPath = in.readString();
        mExtOutline = in.readString();
        mExtYear = in.readString();
        mExtSeason = in.readInt();
        mEpisodeOrder = in.readInt();
        // Any non-zero byte reads as true.
        mHasV240p = in.readByte() != 0;
        mHasV360p = in.readByte() != 0;
        mHasV480p = in.readByte() != 0;
        mHasV720p = in.readByte() != 0;
        mHasV1080p = in.readByte() != 0;
        mHasVoriginalRTT = in.readByte() != 0;
    }

    /**
     * Writes the fields in declaration order, which the Parcel constructor mirrors one for one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMediaId);
        dest.writeInt(mMediaType);
        dest.writeString(mPictureTitle);
        dest.writeString(mFilename);
        dest.writeString(mPrefix);
        dest.writeString(mDuration);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeString(mDateModified);
        dest.writeString(mAddToDbTime);
        dest.writeString(mDateTime);
        dest.writeLong(mFileSize);
        dest.writeString(mMime);
        dest.writeString(mVideoCodec);
        dest.writeString(mAudioCodec);
        dest.writeInt(mMask);
        dest.writeInt(mColorLevel);
        dest.writeInt(mRating);
        dest.writeString(mKeywords);
        dest.writeString(mComment);
        dest.writeString(mPosterPath);
        dest.writeString(mExtOutline);
        dest.writeString(mExtYear);
        dest.writeInt(mExtSeason);
        dest.writeInt(mEpisodeOrder);
        // Booleans go out as the bytes 1 or 0, the form the Parcel constructor reads back.
        dest.writeByte((byte) (mHasV240p ? 1 : 0));
        dest.writeByte((byte) (mHasV360p ? 1 : 0));
        dest.writeByte((byte) (mHasV480p ? 1 : 0));
        dest.writeByte((byte) (mHasV720p ? 1 : 0));
        dest.writeByte((byte) (mHasV1080p ? 1 : 0));
        dest.writeByte((byte) (mHasVoriginalRTT ? 1 : 0));
    }

    /**
     * No file descriptors are written, so there are no special contents to report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild entries from a Parcel, one at a time through the Parcel constructor or
     * as an array.
     */
    public static final Creator<VSMediaEntry> CREATOR = new Creator<VSMediaEntry>() {
        @Override
        public VSMediaEntry createFromParcel(Parcel in) {
            return new VSMediaEntry(in);
        }

        @Override
        public VSMediaEntry[] newArray(int size) {
            return new VSMediaEntry[size];
        }
    };

    public String getMediaId() {
        return mMediaId;
    }

    public void setMediaId(String mediaId) {
        mMediaId = mediaId;
    }

    /**
     * There is no setter: only a constructor sets the media type.
     */
    public int getMediaType() {
        return mMediaType;
    }

    public String getPictureTitle() {
        return mPictureTitle;
    }

    public void setPictureTitle(String pictureTitle) {
        mPictureTitle = pictureTitle;
    }

    public String getFilename() {
        return mFilename;
    }

    /**
     * The folder of the file as the NAS shows it, ending with "/".
     */
    public String getPrefix() {
        return mPrefix;
    }

    public void setPrefix(String prefix) {
        mPrefix = prefix;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        mDuration = duration;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public String getDateModified() {
        return mDateModified;
    }

    public void setDateModified(String dateModified) {
        mDateModified = dateModified;
    }

    public String getAddToDbTime() {
        return mAddToDbTime;
    }

    public void setAddToDbTime(String addToDbTime) {
        mAddToDbTime = addToDbTime;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        mDateTime = dateTime;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    public String getMime() {
        return mMime;
    }

    public void setMime(String mime) {
        mMime = mime;
    }

    public String getVideoCodec() {
        return mVideoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        mVideoCodec = videoCodec;
    }

    public String getAudioCodec() {
        return mAudioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        mAudioCodec = audioCodec;
    }

    public int getMask() {
        return mMask;
    }

    public void setMask(int mask) {
        mMask = mask;
    }

    public int getColorLevel() {
        return mColorLevel;
    }

    public void setColorLevel(int colorLevel) {
        mColorLevel = colorLevel;
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(int rating) {
        mRating = rating;
    }

    public String getKeywords() {
        return mKeywords;
    }

    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    /**
     * Poster path, outline's year, season, episode and the stream flags have no setters, so only a
     * constructor sets them.
     */
    public String getPosterPath() {
        return mPosterPath;
    }

    public String getExtOutline() {
        return mExtOutline;
    }

    public void setExtOutline(String extOutline) {
        mExtOutline = extOutline;
    }

    public String getExtYear() {
        return mExtYear;
    }

    public int getExtSeason() {
        return mExtSeason;
    }

    public int getEpisodeOrder() {
        return mEpisodeOrder;
    }

    public boolean isHasV240p() {
        return mHasV240p;
    }

    public boolean isHasV360p() {
        return mHasV360p;
    }

    public boolean isHasV480p() {
        return mHasV480p;
    }

    public boolean isHasV720p() {
        return mHasV720p;
    }

    public boolean isHasV1080p() {
        return mHasV1080p;
    }

    /**
     * The original file can be streamed as it is.
     */
    public boolean isHasVoriginalRTT() {
        return mHasVoriginalRTT;
    }
}
