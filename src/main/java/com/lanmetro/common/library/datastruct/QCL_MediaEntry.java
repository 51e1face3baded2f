/*
 * Data carrier filled by Gson through reflection. Each private field matches the JSON key named in
 * its annotation, and only getters expose the values. Numeric values such as size, width and
 * height are read as text, so callers parse them when they need numbers.
 */
package com.lanmetro.common.library.datastruct;

import com.google.gson.annotations.SerializedName;

/**
 * One photo, video or folder of a photo list. Gson fills it from the "FileItem" object of a QuMagie
 * list reply, by the JSON names below; a key the reply lacks stays "".
 */
public class QCL_MediaEntry {

    /**
     * Gson builds the object with the implicit no-argument constructor, so these "" initializers
     * run before any key is read; that is what leaves a missing key as "".
     */
    @SerializedName("id")
    private String mId = "";
    @SerializedName("cFileName")
    private String mFileName = "";
    @SerializedName("cPictureTitle")
    private String mPictureTitle = "";
    @SerializedName("MediaType")
    private String mMediaType = "";
    @SerializedName("prefix")
    private String mPrefix = "";
    @SerializedName("mime")
    private String mMime = "";
    /**
     * Gson's string adapter also accepts a JSON number here, so "iFileSize": 2048 is stored as
     * "2048".
     */
    @SerializedName("iFileSize")
    private String mFileSize = "";
    @SerializedName("iWidth")
    private String mWidth = "";
    @SerializedName("iHeight")
    private String mHeight = "";
    @SerializedName("dateTime")
    private String mDateTime = "";
    @SerializedName("DateModified")
    private String mDateModified = "";
    @SerializedName("ColorLevel")
    private String mColorLevel = "";
    @SerializedName("rating")
    private String mRating = "";
    @SerializedName("keywords")
    private String mKeywords = "";
    @SerializedName("code")
    private String mCode = "";
    @SerializedName("Maker")
    private String mMaker = "";
    @SerializedName("Model")
    private String mModel = "";
    @SerializedName("LensInfo")
    private String mLensInfo = "";
    @SerializedName("Aperture")
    private String mAperture = "";
    @SerializedName("FocalLength")
    private String mFocalLength = "";
    @SerializedName("Exposure")
    private String mExposure = "";
    @SerializedName("ISO")
    private String mIso = "";
    @SerializedName("FlashFiring")
    private String mFlashFiring = "";
    @SerializedName("WhiteBalance")
    private String mWhiteBalance = "";
    @SerializedName("MeteringMode")
    private String mMeteringMode = "";

    /**
     * The media id on the NAS, used as f= in thumbnail and download URLs.
     */
    public String getId() {
        return mId;
    }

    public String getFileName() {
        return mFileName;
    }

    /**
     * The title shown for the item; for a folder its name.
     */
    public String getPictureTitle() {
        return mPictureTitle;
    }

    /**
     * "photo", "video" or "folder".
     */
    public String getMediaType() {
        return mMediaType;
    }

    /**
     * The folder path of the item.
     */
    public String getPrefix() {
        return mPrefix;
    }

    public String getMime() {
        return mMime;
    }

    /**
     * The size in bytes, as text.
     */
    public String getFileSize() {
        // Parse with Long rather than Integer: sizes over 2147483647 bytes overflow an int.
        return mFileSize;
    }

    /**
     * Text like the other values; Integer.parseInt("") throws NumberFormatException, so check for
     * "" first.
     */
    public String getWidth() {
        return mWidth;
    }

    public String getHeight() {
        return mHeight;
    }

    /**
     * When the photo was taken.
     */
    public String getDateTime() {
        return mDateTime;
    }

    public String getDateModified() {
        return mDateModified;
    }

    /**
     * The colour label, "0" or "" for none.
     */
    public String getColorLevel() {
        return mColorLevel;
    }

    /**
     * 0 to 100 in steps of 20, "" for none.
     */
    public String getRating() {
        // E.g. "60" is the third of the five steps. Parse before comparing, since as text "100"
        // sorts before "20".
        return mRating;
    }

    public String getKeywords() {
        return mKeywords;
    }

    /**
     * The access code sent as ac= with thumbnail URLs, "" when none.
     */
    public String getCode() {
        return mCode;
    }

    public String getMaker() {
        return mMaker;
    }

    public String getModel() {
        return mModel;
    }

    public String getLensInfo() {
        return mLensInfo;
    }

    public String getAperture() {
        return mAperture;
    }

    public String getFocalLength() {
        return mFocalLength;
    }

    public String getExposure() {
        return mExposure;
    }

    public String getISO() {
        return mIso;
    }

    public String getFlashFiring() {
        return mFlashFiring;
    }

    public String getWhiteBalance() {
        return mWhiteBalance;
    }

    public String getMeteringMode() {
        return mMeteringMode;
    }
}
