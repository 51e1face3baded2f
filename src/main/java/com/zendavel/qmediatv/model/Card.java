/*
 * Plain mutable holder for one browse-row item. The type is fixed at construction and chooses how
 * the card is drawn, while every other field is set afterwards and read back unchanged. Text
 * fields start as empty strings, and image, colour and resource-name fields start as null, so
 * null, not empty, means "not set" for those. The two resource ids use 0 for the same purpose.
 */
package com.zendavel.qmediatv.model;

/**
 * One item of a browse row. The type picks the presenter (see CardPresenterSelector); the other
 * fields are what the presenters show: texts, a server image (url and uid) or a bundled drawable.
 */
public class Card {

    /**
     * A type per card look; link types are the "more" cards that end a capped row.
     */
    public enum Type {
        DEFAULT,
        TEXT,
        ICON,
        NAS_ICON,
        LOADING,
        NO_FILE,
        NO_SOURCE_PATH,
        NOW_PLAYING,
        SETTING_ONE_LINE,
        VIDEO,
        VIDEO_POSTER,
        VIDEO_COLLECTION,
        VIDEO_LINK,
        PHOTO,
        PHOTO_ONE_LINE,
        PHOTO_TWO_LINE,
        PHOTO_LINK,
        MUSIC,
        MUSIC_ONE_LINE,
        MUSIC_LINK
    }

    /**
     * Final: a card never changes its look, so a different type needs a new Card.
     */
    private final Type mType;
    /**
     * Defaults to 0 when setId is never called; nothing here keeps ids unique.
     */
    private int mId;
    /**
     * Texts start as "" so a card whose setters never ran still returns non-null strings; the
     * setters store whatever they are given, null included.
     */
    private String mTitle = "";
    private String mDescription = "";
    private String mExtraText = "";
    /**
     * Server image url and uid, both null until set.
     */
    private String mImageUrl = null;
    private String mImageUid = null;
    /**
     * 0 means no bundled drawable is set.
     */
    private int mLocalImageResourceId = 0;
    private String mLocalImageResource = null;
    private String mLocalImageResourceName = null;
    private String mBackgroundImageUrl = null;
    /**
     * 0 means no background drawable, the same convention as mLocalImageResourceId.
     */
    private int mBackgroundImageResourceId = 0;
    /**
     * Stored as the raw string and never parsed or checked in this class.
     */
    private String mBackgroundColor = null;
    private String mFooterColor = null;

    /**
     * The only constructor, so the type must be known up front; all other fields keep their
     * defaults until their setters run.
     */
    public Card(Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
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

    public String getExtraText() {
        return mExtraText;
    }

    public void setExtraText(String extraText) {
        mExtraText = extraText;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUid() {
        return mImageUid;
    }

    public void setImageUid(String imageUid) {
        mImageUid = imageUid;
    }

    public int getLocalImageResourceId() {
        return mLocalImageResourceId;
    }

    public void setLocalImageResourceId(int localImageResourceId) {
        mLocalImageResourceId = localImageResourceId;
    }

    /**
     * A NAS display model name (lower case) that the device-icon loader turns into an icon.
     */
    public String getLocalImageResource() {
        return mLocalImageResource;
    }

    public void setLocalImageResource(String localImageResource) {
        mLocalImageResource = localImageResource;
    }

    public String getLocalImageResourceName() {
        return mLocalImageResourceName;
    }

    public String getBackgroundImageUrl() {
        return mBackgroundImageUrl;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        mBackgroundImageUrl = backgroundImageUrl;
    }

    public int getBackgroundImageResourceId() {
        return mBackgroundImageResourceId;
    }

    public void setBackgroundImageResourceId(int backgroundImageResourceId) {
        mBackgroundImageResourceId = backgroundImageResourceId;
    }

    /**
     * A colour string such as "#DCF4FE", or null.
     */
    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public String getFooterColor() {
        return mFooterColor;
    }

    public void setFooterColor(String footerColor) {
        mFooterColor = footerColor;
    }
}
