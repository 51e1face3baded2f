/*
 * Carries one Music Station item between code and screens: every value is text set through
 * setters, and the whole entry can be copied or parceled, including the name, path and local flag
 * it inherits from QCL_FileItem. writeToParcel and the Parcel constructor walk the fields in one
 * fixed order, base fields first, and must stay in step. The copy constructor duplicates every
 * field into a new, independent entry.
 */
package com.lanmetro.common.library.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One Music Station entry: a song, or an artist, album, genre, folder or playlist to open. The Music
 * Station reply fills it; all values are text, "" when unset.
 */
public class QCL_AudioEntry extends QCL_FileItem implements Parcelable {

    /**
     * Every field starts as "", so an entry built with the no-argument constructor returns no null
     * from its getters until a setter is handed null.
     */
    private String mLinkID = "";
    private String mSongID = "";
    private String mTitle = "";
    private String mFileName = "";
    private String mFileType = "";
    private String mAlbum = "";
    private String mAlbumArtist = "";
    private String mArtist = "";
    private String mGenre = "";
    private String mYear = "";
    private String mTrackNumber = "";
    private String mDisc = "";
    private String mDuration = "";
    private String mAudioPlayTime = "";
    private String mRating = "";
    private String mExtension = "";
    private String mImagePath = "";
    private String mFilePath = "";
    private String mRealPath = "";

    public QCL_AudioEntry() {
    }

    /**
     * Copies the inherited fields too. Sharing the string references is enough because strings are
     * immutable, so the copy can be changed without touching the source. A null entry throws
     * NullPointerException on the first read.
     */
    public QCL_AudioEntry(QCL_AudioEntry entry) {
        mName = entry.mName;
        mPath = entry.mPath;
        mLocalFile = entry.mLocalFile;
        mLinkID = entry.mLinkID;
        mSongID = entry.mSongID;
        mTitle = entry.mTitle;
        mFileName = entry.mFileName;
        mFileType = entry.mFileType;
        mAlbum = entry.mAlbum;
        mAlbumArtist = entry.mAlbumArtist;
        mArtist = entry.mArtist;
        mGenre = entry.mGenre;
        mYear = entry.mYear;
        mTrackNumber = entry.mTrackNumber;
        mDisc = entry.mDisc;
        mDuration = entry.mDuration;
        mAudioPlayTime = entry.mAudioPlayTime;
        mRating = entry.mRating;
        mExtension = entry.mExtension;
        mImagePath = entry.mImagePath;
        mFilePath = entry.mFilePath;
        mRealPath = entry.mRealPath;
    }

    /**
     * Reads in writeToParcel's order; a field read out of place would receive its neighbour's
     * value. A string written as null comes back as null, not "".
     */
    protected QCL_AudioEntry(Parcel in) {
        mName = in.readString();
        mPath = in.readString();
        // The flag was written as 1 or 0; any value other than 1 reads as false.
        mLocalFile = in.readInt() == 1;
        mLinkID = in.readString();
        mSongID = in.readString();
        mTitle = in.readString();
        mFileName = in.readString();
        mFileType = in.readString();
        mAlbum = in.readString();
        mAlbumArtist = in.readString();
        mArtist = in.readString();
        mGenre = in.readString();
        mYear = in.readString();
        mTrackNumber = in.readString();
        mDisc = in.readString();
        mDuration = in.readString();
        mAudioPlayTime = in.readString();
        mRating = in.readString();
        mExtension = in.readString();
        mImagePath = in.readString();
        mFilePath = in.readString();
        mRealPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mPath);
        dest.writeInt(mLocalFile ? 1 : 0);
        dest.writeString(mLinkID);
        dest.writeString(mSongID);
        dest.writeString(mTitle);
        dest.writeString(mFileName);
        dest.writeString(mFileType);
        dest.writeString(mAlbum);
        dest.writeString(mAlbumArtist);
        dest.writeString(mArtist);
        dest.writeString(mGenre);
        dest.writeString(mYear);
        dest.writeString(mTrackNumber);
        dest.writeString(mDisc);
        dest.writeString(mDuration);
        dest.writeString(mAudioPlayTime);
        dest.writeString(mRating);
        dest.writeString(mExtension);
        dest.writeString(mImagePath);
        dest.writeString(mFilePath);
        dest.writeString(mRealPath);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild an entry from a parcel, e.g. one read
     * back from an intent extra; newArray supplies typed arrays.
     */
    public static final Creator<QCL_AudioEntry> CREATOR = new Creator<QCL_AudioEntry>() {
        @Override
        public QCL_AudioEntry createFromParcel(Parcel in) {
            return new QCL_AudioEntry(in);
        }

        @Override
        public QCL_AudioEntry[] newArray(int size) {
            return new QCL_AudioEntry[size];
        }
    };

    /**
     * Link id of the entry on the Music Station; for a folder or list the id to open it with.
     */
    public String getLinkID() {
        return mLinkID;
    }

    public void setLinkID(String value) {
        mLinkID = value;
    }

    public String getSongID() {
        return mSongID;
    }

    public void setSongID(String value) {
        mSongID = value;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String value) {
        mTitle = value;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String value) {
        mFileName = value;
    }

    /**
     * "music", "radio", "playlist", "smartlist", "artist", "album", "genre" or "folder".
     */
    public String getFileType() {
        return mFileType;
    }

    public void setFileType(String value) {
        mFileType = value;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public void setAlbum(String value) {
        mAlbum = value;
    }

    public String getAlbumArtist() {
        return mAlbumArtist;
    }

    public void setAlbumArtist(String value) {
        mAlbumArtist = value;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String value) {
        mArtist = value;
    }

    public String getGenre() {
        return mGenre;
    }

    public void setGenre(String value) {
        mGenre = value;
    }

    /**
     * Kept as text; "" when unknown, so check for "" before parsing.
     */
    public String getYear() {
        return mYear;
    }

    public void setYear(String value) {
        mYear = value;
    }

    /**
     * Text, so with String comparison "10" sorts before "9"; parse before ordering tracks.
     */
    public String getTrackNumber() {
        return mTrackNumber;
    }

    public void setTrackNumber(String value) {
        mTrackNumber = value;
    }

    public String getDisc() {
        return mDisc;
    }

    public void setDisc(String value) {
        mDisc = value;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String value) {
        mDuration = value;
    }

    /**
     * The length in seconds, as text.
     */
    public String getAudioPlayTime() {
        return mAudioPlayTime;
    }

    public void setAudioPlayTime(String value) {
        mAudioPlayTime = value;
    }

    public String getRating() {
        return mRating;
    }

    public void setRating(String value) {
        mRating = value;
    }

    /**
     * The file extension without the dot, e.g. "mp3".
     */
    public String getExtension() {
        return mExtension;
    }

    public void setExtension(String value) {
        mExtension = value;
    }

    /**
     * The cover image reference of the Music Station, e.g. "imagepath=...".
     */
    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String value) {
        mImagePath = value;
    }

    /**
     * The path of the file on the NAS.
     */
    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String value) {
        mFilePath = value;
    }

    public String getRealPath() {
        return mRealPath;
    }

    public void setRealPath(String value) {
        mRealPath = value;
    }

    /**
     * Sets the entry type; same as setFileType.
     */
    public void setType(String type) {
        // Writes the same field as setFileType, so whichever of the two runs last decides what
        // getFileType returns.
        mFileType = type;
    }
}
