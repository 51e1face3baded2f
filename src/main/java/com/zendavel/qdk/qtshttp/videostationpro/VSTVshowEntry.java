/*
 * Holds one TV show, built one of three ways: from a list.php TvShow item (parsing numbers with
 * fallbacks and splitting the season text), from a Parcel written by writeToParcel, or field by
 * field. A Parcel carries no field names, so the read order in the protected constructor must
 * mirror writeToParcel exactly, and a new field must go at the same spot in both. Serializable
 * lets the object also be stored through Java serialization; its ArrayList season list is
 * serializable too.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * A TV show: its episodes are the videos of a TV-show classification that name it. The season list
 * holds the season numbers as text ("1", "2", …); the recently played fields tell the episode the
 * user watched last (season 0 when none), its progress in seconds and when it was saved. The poster
 * path is what thumb.php takes as f with t=tv. Lists (genres, directors, actors) are comma-joined
 * and the rating is out of 10.
 */
public class VSTVshowEntry implements Parcelable, Serializable {

    /**
     * 3 is the default both here and when the item's MediaType is missing or not a number.
     */
    private int mMediaType = 3;
    private String mTvName = "";
    private String mTvId = "";
    /**
     * Starts empty rather than null, so the Map constructor can append to it and a new
     * default-built entry returns an empty list, not null.
     */
    private ArrayList<String> mSeasonList = new ArrayList<>();
    private String mImdbId = "";
    private String mOutline = "";
    private String mActors = "";
    private String mGenre = "";
    private String mCreators = "";
    private String mRating = "";
    /**
     * Read from maxSeason on its own, not derived from the season list.
     */
    private int mMaxSeason = 0;
    /**
     * Media ids kept as text; empty when the item has no firstVideo or recentVideo.
     */
    private String mFirstVideoMediaId = "";
    private String mRecentlyPlayMediaId = "";
    private int mRecentlyPlaySeason = 0;
    private int mRecentlyPlaySeasonOrder = 0;
    /**
     * Parsed with toFloat, so a missing (null) or non-numeric recentProgress gives 0 instead of an
     * exception.
     */
    private float mRecentlyPlayProgress = 0;
    /**
     * Kept as the item's recentTime text, not parsed into a date.
     */
    private String mRecentlyPlayLastUpdate = "";
    private int mVideoCount = 0;
    private String mPosterPath = "";
    private String mAirDate = "";

    public VSTVshowEntry() {
    }

    public VSTVshowEntry(int mediaType, String tvName, String tvId, ArrayList<String> seasonList, String imdbId,
                         String outline, String actors, String genre, String creators, String rating, int maxSeason,
                         String firstVideoMediaId, String recentlyPlayMediaId, int recentlyPlaySeason,
                         int recentlyPlaySeasonOrder, float recentlyPlayProgress, String recentlyPlayLastUpdate,
                         int videoCount, String posterPath, String airDate) {
        mMediaType = mediaType;
        mTvName = tvName;
        mTvId = tvId;
        // Copies the caller's list, so later changes to either list do not reach the other; a null
        // list throws NullPointerException here.
        mSeasonList = new ArrayList<>(seasonList);
        mImdbId = imdbId;
        mOutline = outline;
        mActors = actors;
        mGenre = genre;
        mCreators = creators;
        mRating = rating;
        mMaxSeason = maxSeason;
        mFirstVideoMediaId = firstVideoMediaId;
        mRecentlyPlayMediaId = recentlyPlayMediaId;
        mRecentlyPlaySeason = recentlyPlaySeason;
        mRecentlyPlaySeasonOrder = recentlyPlaySeasonOrder;
        mRecentlyPlayProgress = recentlyPlayProgress;
        mRecentlyPlayLastUpdate = recentlyPlayLastUpdate;
        mVideoCount = videoCount;
        mPosterPath = posterPath;
        mAirDate = airDate;
    }

    /**
     * From a TvShow item of a TV-show list reply; seasons come comma-joined.
     */
    VSTVshowEntry(Map<String, String> item) {
        // Missing tags become "" through VideoStation.text, and unparseable numbers fall back to
        // the given default, so a sparse item still yields an entry.
        mMediaType = VideoStation.toInt(item.get("MediaType"), 3);
        mTvName = VideoStation.text(item, "name");
        mTvId = VideoStation.text(item, "id");
        // Splitting on commas and trimming drops blanks: "1, 2,,3" gives "1", "2", "3". An absent
        // seasons tag reads as "", which splits into one empty piece that is skipped, giving an
        // empty list.
        for (String season : VideoStation.text(item, "seasons").split(",")) {
            if (!season.trim().isEmpty()) {
                mSeasonList.add(season.trim());
            }
        }
        mImdbId = VideoStation.text(item, "imdbId");
        mOutline = VideoStation.text(item, "outline");
        mActors = VideoStation.text(item, "actor");
        mGenre = VideoStation.text(item, "genre");
        mCreators = VideoStation.text(item, "director");
        mRating = VideoStation.text(item, "rating");
        mMaxSeason = VideoStation.toInt(item.get("maxSeason"), 0);
        mFirstVideoMediaId = VideoStation.text(item, "firstVideo");
        mRecentlyPlayMediaId = VideoStation.text(item, "recentVideo");
        mRecentlyPlaySeason = VideoStation.toInt(item.get("recentSeason"), 0);
        mRecentlyPlaySeasonOrder = VideoStation.toInt(item.get("recentEpisode"), 0);
        mRecentlyPlayProgress = VideoStation.toFloat(item.get("recentProgress"));
        mRecentlyPlayLastUpdate = VideoStation.text(item, "recentTime");
        mVideoCount = VideoStation.toInt(item.get("videoCount"), 0);
        mPosterPath = VideoStation.text(item, "posterPath");
        mAirDate = VideoStation.text(item, "airDate");
    }

    protected VSTVshowEntry(Parcel in) {
        // Reads in the same order writeToParcel writes. Swapping two reads of the same type, such
        // as two strings, would not fail but would put the values into the wrong fields.
        mMediaType = in.readInt();
        mTvName = in.readString();
        mTvId = in.readString();
        // Pairs with writeStringList in writeToParcel and gives a fresh ArrayList.
        mSeasonList = in.createStringArrayList();
        mImdbId = in.readString();
        mOutline = in.readString();
        mActors = in.readString();
        mGenre = in.readString();
        mCreators = in.readString();
        mRating = in.readString();
        mMaxSeason = in.readInt();
        mFirstVideoMediaId = in.readString();
        mRecentlyPlayMediaId = in.readString();
        mRecentlyPlaySeason = in.readInt();
        mRecentlyPlaySeasonOrder = in.readInt();
        mRecentlyPlayProgress = in.readFloat();
        mRecentlyPlayLastUpdate = in.readString();
        mVideoCount = in.readInt();
        mPosterPath = in.readString();
        mAirDate = in.readString();
    }

    /**
     * Android uses this to rebuild entries from a Parcel: one at a time through the protected
     * constructor, or as an empty array of the requested size.
     */
    public static final Creator<VSTVshowEntry> CREATOR = new Creator<VSTVshowEntry>() {
        @Override
        public VSTVshowEntry createFromParcel(Parcel in) {
            return new VSTVshowEntry(in);
        }

        @Override
        public VSTVshowEntry[] newArray(int size) {
            return new VSTVshowEntry[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go through writeString, which also carries null, so a null set through a setter
        // comes back as null after the round trip.
        dest.writeInt(mMediaType);
        dest.writeString(mTvName);
        dest.writeString(mTvId);
        dest.writeStringList(mSeasonList);
        dest.writeString(mImdbId);
        dest.writeString(mOutline);
        dest.writeString(mActors);
        dest.writeString(mGenre);
        dest.writeString(mCreators);
        dest.writeString(mRating);
        dest.writeInt(mMaxSeason);
        dest.writeString(mFirstVideoMediaId);
        dest.writeString(mRecentlyPlayMediaId);
        dest.writeInt(mRecentlyPlaySeason);
        dest.writeInt(mRecentlyPlaySeasonOrder);
        dest.writeFloat(mRecentlyPlayProgress);
        dest.writeString(mRecentlyPlayLastUpdate);
        dest.writeInt(mVideoCount);
        dest.writeString(mPosterPath);
        dest.writeString(mAirDate);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public void setMediaType(int mediaType) {
        mMediaType = mediaType;
    }

    public String getTvName() {
        return mTvName;
    }

    public void setTvName(String tvName) {
        mTvName = tvName;
    }

    public String getTvId() {
        return mTvId;
    }

    public void setTvId(String tvId) {
        mTvId = tvId;
    }

    /**
     * Returns the live list, not a copy: changes made through it, setSeasonList or clearSeasonList
     * all show in the same instance that writeToParcel writes.
     */
    public ArrayList<String> getSeasonList() {
        return mSeasonList;
    }

    /**
     * Adds one season to the list.
     */
    public void setSeasonList(String season) {
        // Appends rather than replaces; call clearSeasonList first to start a fresh list. Adding a
        // season that is already present gives a duplicate.
        mSeasonList.add(season);
    }

    public void clearSeasonList() {
        mSeasonList.clear();
    }

    public String getImdbId() {
        return mImdbId;
    }

    public void setImdbId(String imdbId) {
        mImdbId = imdbId;
    }

    public String getOutline() {
        return mOutline;
    }

    public void setOutline(String outline) {
        mOutline = outline;
    }

    public String getActors() {
        return mActors;
    }

    public void setActors(String actors) {
        mActors = actors;
    }

    public String getGenre() {
        return mGenre;
    }

    public void setGenre(String genre) {
        mGenre = genre;
    }

    public String getCreators() {
        return mCreators;
    }

    public void setCreators(String creators) {
        mCreators = creators;
    }

    public String getRating() {
        return mRating;
    }

    public void setRating(String rating) {
        mRating = rating;
    }

    public int getMaxSeason() {
        return mMaxSeason;
    }

    public void setMaxSeason(int maxSeason) {
        mMaxSeason = maxSeason;
    }

    public String getFirstVideoMediaId() {
        return mFirstVideoMediaId;
    }

    public void setFirstVideoMediaId(String firstVideoMediaId) {
        mFirstVideoMediaId = firstVideoMediaId;
    }

    public String getRecentlyPlayMediaId() {
        return mRecentlyPlayMediaId;
    }

    public void setRecentlyPlayMediaId(String recentlyPlayMediaId) {
        mRecentlyPlayMediaId = recentlyPlayMediaId;
    }

    public int getRecentlyPlaySeason() {
        return mRecentlyPlaySeason;
    }

    public void setRecentlyPlaySeason(int recentlyPlaySeason) {
        mRecentlyPlaySeason = recentlyPlaySeason;
    }

    public int getRecentlyPlaySeasonOrder() {
        return mRecentlyPlaySeasonOrder;
    }

    public void setRecentlyPlaySeasonOrder(int recentlyPlaySeasonOrder) {
        mRecentlyPlaySeasonOrder = recentlyPlaySeasonOrder;
    }

    public float getRecentlyPlayProgress() {
        return mRecentlyPlayProgress;
    }

    public void setRecentlyPlayProgress(float recentlyPlayProgress) {
        mRecentlyPlayProgress = recentlyPlayProgress;
    }

    public String getRecentlyPlayLastUpdate() {
        return mRecentlyPlayLastUpdate;
    }

    public void setRecentlyPlayLastUpdate(String recentlyPlayLastUpdate) {
        mRecentlyPlayLastUpdate = recentlyPlayLastUpdate;
    }

    public int getVideoCount() {
        return mVideoCount;
    }

    public void setVideoCount(int videoCount) {
        mVideoCount = videoCount;
    }

    public String getPosterPath() {
        return mPosterPath;
    }

    public void setPosterPath(String posterPath) {
        mPosterPath = posterPath;
    }

    public String getAirDate() {
        return mAirDate;
    }

    public void setAirDate(String airDate) {
        mAirDate = airDate;
    }
}
