/*
 * Mutable bean with no logic: fields are set one by one from a station entry, and setProgramId
 * later records the row id from the TV provider. Its getters supply the values for that provider
 * row, such as type, aspect ratio, poster url and the link intent.
 */
package com.zendavel.qmediatv.channel.model;

import android.content.Intent;

/**
 * One preview program of a home-screen channel, built from a station entry before it is written to
 * the TV provider.
 */
public class Program {
    /**
     * Separate from mProgramId: this int is set by the caller, while mProgramId is the long row
     * id.
     */
    private int mId;
    private long mProgramId;
    private String mEntryId;
    private String mTitle;
    private String mDescription;
    private int mType;
    private int mDuration = 0;
    /**
     * The year is kept as text here, unlike the int year of DetailedCard.
     */
    private String mYear;
    private String mCardImageUrl;
    private int mCardImageType;
    /**
     * -1 means no default poster.
     */
    private int mDefaultImageResId = -1;
    /**
     * Null until setLinkIntent is called.
     */
    private Intent mLinkIntent;

    public void setId(int id) {
        mId = id;
    }

    /**
     * The row id the TV provider gave the inserted program.
     */
    public void setProgramId(long programId) {
        mProgramId = programId;
    }

    public String getEntryId() {
        return mEntryId;
    }

    public void setEntryId(String entryId) {
        mEntryId = entryId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * A TvContractCompat.PreviewPrograms TYPE_* value.
     */
    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * In milliseconds, 0 when unknown.
     */
    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public String getYear() {
        return mYear;
    }

    public void setYear(String year) {
        mYear = year;
    }

    public String getCardImageUrl() {
        return mCardImageUrl;
    }

    public void setCardImageUrl(String cardImageUrl) {
        mCardImageUrl = cardImageUrl;
    }

    /**
     * A TvContractCompat ASPECT_RATIO_* value for the poster.
     */
    public int getCardImageType() {
        return mCardImageType;
    }

    public void setCardImageType(int cardImageType) {
        mCardImageType = cardImageType;
    }

    public int getDefaultImageResId() {
        return mDefaultImageResId;
    }

    public void setDefaultImageResId(int defaultImageResId) {
        mDefaultImageResId = defaultImageResId;
    }

    public Intent getLinkIntent() {
        return mLinkIntent;
    }

    public void setLinkIntent(Intent linkIntent) {
        mLinkIntent = linkIntent;
    }
}
