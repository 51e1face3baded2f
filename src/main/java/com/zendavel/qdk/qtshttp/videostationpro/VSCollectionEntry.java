/*
 * Holds one video collection as a list reply describes it. The package-private map constructor
 * reads a parsed FileItem, turns numbers and flags into ints and booleans, and passes everything
 * to the full constructor. That constructor is public, so callers can build entries of their own,
 * and the no-argument constructor leaves every field at its default. Once built, an entry has only
 * getters.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.Map;

/**
 * A collection of videos (type "default", or "smart" when the NAS fills it by a rule). The cover
 * is the media id of the video shown for it; times are seconds since 1970 as text.
 */
public class VSCollectionEntry {

    /**
     * Text fields default to "" and numbers and flags to 0 or false; the map constructor passes 0
     * as the fallback for every number.
     */
    private String mCollecionId = "";
    private String mCollectionTitle = "";
    private String mDateCreated = "";
    private String mDateModified = "";
    private String mCollectionType = "";
    private String mCollectionCover = "";
    private String mConfig = "";
    private int mInvalidFlag = 0;
    private int mProtectionStatus = 0;
    private int mOwner = 0;
    private int mExpiration = 0;
    private int mVideoCount = 0;
    private int mCoverWidth = 0;
    private int mCoverHeight = 0;
    private String mCoverCode = "";
    private boolean mIsQtsWall = false;
    private boolean mIsShared = false;
    private boolean mIsOpened = false;
    private boolean mHasEditRightByOwner = false;

    public VSCollectionEntry() {
    }

    /**
     * Takes every value as given, with no checks; the arguments come in the same order as the
     * fields.
     */
    public VSCollectionEntry(String collecionId, String collectionTitle, String dateCreated, String dateModified,
                             String collectionType, String collectionCover, String config, int invalidFlag,
                             int protectionStatus, int owner, int expiration, int videoCount, int coverWidth,
                             int coverHeight, String coverCode, boolean isQtsWall, boolean isShared,
                             boolean isOpened, boolean hasEditRightByOwner) {
        mCollecionId = collecionId;
        mCollectionTitle = collectionTitle;
        mDateCreated = dateCreated;
        mDateModified = dateModified;
        mCollectionType = collectionType;
        mCollectionCover = collectionCover;
        mConfig = config;
        mInvalidFlag = invalidFlag;
        mProtectionStatus = protectionStatus;
        mOwner = owner;
        mExpiration = expiration;
        mVideoCount = videoCount;
        mCoverWidth = coverWidth;
        mCoverHeight = coverHeight;
        mCoverCode = coverCode;
        mIsQtsWall = isQtsWall;
        mIsShared = isShared;
        mIsOpened = isOpened;
        mHasEditRightByOwner = hasEditRightByOwner;
    }

    /**
     * From a FileItem of a collection list reply.
     */
    VSCollectionEntry(Map<String, String> item) {
        // Item keys differ from field names: iVideoAlbumId gives the id, cAlbumTitle the title,
        // albumType the type and iAlbumCover the cover, while qts, shared, public and editbyo give
        // isQtsWall, isShared, isOpened and hasEditRightByOwner. A flag is true only for the exact
        // text "1", so "true" or a missing key gives false.
        this(VideoStation.text(item, "iVideoAlbumId"), VideoStation.text(item, "cAlbumTitle"),
                VideoStation.text(item, "DateCreated"), VideoStation.text(item, "DateModified"),
                VideoStation.text(item, "albumType"), VideoStation.text(item, "iAlbumCover"),
                VideoStation.text(item, "Config"), VideoStation.toInt(item.get("InvalidFlag"), 0),
                VideoStation.toInt(item.get("ProtectionStatus"), 0), VideoStation.toInt(item.get("owner"), 0),
                VideoStation.toInt(item.get("expiration"), 0), VideoStation.toInt(item.get("VideoCount"), 0),
                VideoStation.toInt(item.get("coverWidth"), 0), VideoStation.toInt(item.get("coverHeight"), 0),
                VideoStation.text(item, "coverCode"), "1".equals(item.get("qts")), "1".equals(item.get("shared")),
                "1".equals(item.get("public")), "1".equals(item.get("editbyo")));
    }

    public String getCollecionId() {
        return mCollecionId;
    }

    public String getCollectionTitle() {
        return mCollectionTitle;
    }

    public String getDateCreated() {
        return mDateCreated;
    }

    public String getDateModified() {
        return mDateModified;
    }

    public String getCollectionType() {
        return mCollectionType;
    }

    public String getCollectionCover() {
        return mCollectionCover;
    }

    public String getConfig() {
        return mConfig;
    }

    public int getInvalidFlag() {
        return mInvalidFlag;
    }

    public int getProtectionStatus() {
        return mProtectionStatus;
    }

    public int getOwner() {
        return mOwner;
    }

    public int getExpiration() {
        return mExpiration;
    }

    public int getVideoCount() {
        return mVideoCount;
    }

    public int getCoverWidth() {
        return mCoverWidth;
    }

    public int getCoverHeight() {
        return mCoverHeight;
    }

    public String getCoverCode() {
        return mCoverCode;
    }

    public boolean isQtsWall() {
        return mIsQtsWall;
    }

    public boolean isShared() {
        return mIsShared;
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    public boolean isHasEditRightByOwner() {
        return mHasEditRightByOwner;
    }
}
