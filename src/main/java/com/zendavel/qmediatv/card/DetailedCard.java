/*
 * Plain holder: the detail screen sets its fields and the description presenter reads them. Text
 * fields start empty and the year starts at 0, so a getter returns null only after its setter was
 * given null.
 */
package com.zendavel.qmediatv.card;

/**
 * The item of the video detail overview row: the poster image and the texts of the description
 * block. Texts start empty so the description presenter can show "--" for them.
 */
public class DetailedCard {
    private String mImageUrl = "";
    private String mImageUid = "";
    private String mRating = "";
    private String mType = "";
    private int mDate = 0;
    private String mDirector = "";
    private String mCast = "";
    private String mOutline = "";
    private String mReference = "";

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Setters store values as given, with no trimming or null check.
     */
    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUid() {
        return mImageUid;
    }

    public void setImageUid(String imageUid) {
        mImageUid = imageUid;
    }

    public String getRating() {
        return mRating;
    }

    public void setRating(String rating) {
        mRating = rating;
    }

    /**
     * The genre text.
     */
    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    /**
     * The year, 0 when unknown.
     */
    public int getDate() {
        return mDate;
    }

    public void setDate(int date) {
        mDate = date;
    }

    public String getDirector() {
        return mDirector;
    }

    public void setDirector(String director) {
        mDirector = director;
    }

    public String getCast() {
        return mCast;
    }

    public void setCast(String cast) {
        mCast = cast;
    }

    public String getOutline() {
        return mOutline;
    }

    public void setOutline(String outline) {
        mOutline = outline;
    }

    public String getReference() {
        return mReference;
    }

    public void setReference(String reference) {
        mReference = reference;
    }
}
