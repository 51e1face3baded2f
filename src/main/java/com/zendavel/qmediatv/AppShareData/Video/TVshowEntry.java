/*
 * Extends the library's TV show entry with UI-side data: an image URL, an image loader file id, a
 * scanned flag that starts true, a selection flag and a classification id. One constructor wraps a
 * library entry by passing its getters to the superclass, leaving the extra fields at their
 * defaults. copyFrom overwrites an existing instance in place from another one. For parcels the
 * superclass data is written first and the extra fields after it, and the Parcel constructor reads
 * them back in that same order.
 */
package com.zendavel.qmediatv.AppShareData.Video;

import android.os.Parcel;

import com.zendavel.qdk.qtshttp.videostationpro.VSTVshowEntry;

import java.io.Serializable;

public class TVshowEntry extends VSTVshowEntry implements Serializable {

        /**
         * Extra state that the library entry lacks; the wrapping constructor sets none of it.
         */
        private String mImageUrl= "";
        private String mImageloader_FileID = "";
        private boolean mScannedFlag = true;
        private boolean isSelect=false;
        private String classificationId = "";

    public TVshowEntry () {
        super();
    }

    /**
     * Wraps a library entry field by field. The extra fields keep their defaults, so for example
     * isScannedFlag() returns true and getImageUrl() returns "".
     */
    public TVshowEntry (VSTVshowEntry vsTVshowEntry) {
        super(vsTVshowEntry.getMediaType(),vsTVshowEntry.getTvName(),vsTVshowEntry.getTvId(),vsTVshowEntry.getSeasonList(),
                vsTVshowEntry.getImdbId(),vsTVshowEntry.getOutline(),vsTVshowEntry.getActors(),
                vsTVshowEntry.getGenre(),vsTVshowEntry.getCreators(),vsTVshowEntry.getRating(),
                vsTVshowEntry.getMaxSeason(),vsTVshowEntry.getFirstVideoMediaId(),vsTVshowEntry.getRecentlyPlayMediaId(),
                vsTVshowEntry.getRecentlyPlaySeason(),vsTVshowEntry.getRecentlyPlaySeasonOrder(),vsTVshowEntry.getRecentlyPlayProgress(),
                vsTVshowEntry.getRecentlyPlayLastUpdate(),vsTVshowEntry.getVideoCount(),vsTVshowEntry.getPosterPath(),vsTVshowEntry.getAirDate());
    }

    /**
     * The superclass reads its own fields first, so these reads must come after super(in) and
     * match writeToParcel's order. The booleans arrive as ints, and only 1 counts as true.
     */
    protected TVshowEntry (Parcel in) {
        super(in);
        mImageUrl = in.readString();
        mImageloader_FileID = in.readString();
        mScannedFlag = in.readInt() == 1;
        isSelect = in.readInt() == 1;
        classificationId = in.readString();
    }

    public static final Creator<TVshowEntry> CREATOR = new Creator<TVshowEntry>() {
        @Override
        public TVshowEntry createFromParcel(Parcel in) {
            return new TVshowEntry(in);
        }

        @Override
        public TVshowEntry[] newArray(int size) {
            return new TVshowEntry[size];
        }
    };

    /**
     * Updates this instance in place instead of replacing it, so existing references see the new
     * data. The season list is emptied first and then refilled with one setSeasonList call per
     * element of the source's list. The UI-side fields are copied as well.
     */
    public void copyFrom(TVshowEntry newEntry){
        setMediaType(newEntry.getMediaType());
        setTvName(newEntry.getTvName());
        setTvId(newEntry.getTvId());
        clearSeasonList();
        for(int i=0;i<newEntry.getSeasonList().size();i++) {
            setSeasonList(newEntry.getSeasonList().get(i));
        }
        setImdbId(newEntry.getImdbId());
        setOutline(newEntry.getOutline());
        setActors(newEntry.getActors());
        setGenre(newEntry.getGenre());
        setCreators(newEntry.getCreators());
        setRating(newEntry.getRating());
        setMaxSeason(newEntry.getMaxSeason());
        setFirstVideoMediaId(newEntry.getFirstVideoMediaId());
        setRecentlyPlayMediaId(newEntry.getRecentlyPlayMediaId());
        setRecentlyPlaySeason(newEntry.getRecentlyPlaySeason());
        setRecentlyPlaySeasonOrder(newEntry.getRecentlyPlaySeasonOrder());
        setRecentlyPlayProgress(newEntry.getRecentlyPlayProgress());
        setRecentlyPlayLastUpdate(newEntry.getRecentlyPlayLastUpdate());
        setVideoCount(newEntry.getVideoCount());
        setPosterPath(newEntry.getPosterPath());
        mImageUrl = newEntry.getImageUrl();
        mImageloader_FileID = newEntry.getImageloader_FileID();
        mScannedFlag = newEntry.isScannedFlag();
        isSelect = newEntry.isSelect();
        classificationId = newEntry.getClassificationId();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data must come first, to match super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(mImageUrl);
        dest.writeString(mImageloader_FileID);
        // Booleans go out as 1 or 0, the ints the Parcel constructor compares against 1.
        dest.writeInt(mScannedFlag == true ? 1 : 0);
        dest.writeInt(isSelect ? 1 : 0);
        dest.writeString(classificationId);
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

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getClassificationId() {
        return classificationId;
    }

    public void setClassificationId(String classificationId) {
        this.classificationId = classificationId;
    }
}
