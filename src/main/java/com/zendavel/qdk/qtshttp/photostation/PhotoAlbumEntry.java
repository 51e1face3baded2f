/*
 * Builds an immutable album record from one parsed item map. It reads five fixed tag names and
 * keeps every value as text.
 */
package com.zendavel.qdk.qtshttp.photostation;

import java.util.Map;

/**
 * One album of a photo station album list. Values missing from the reply are "".
 */
public class PhotoAlbumEntry {

    private final String mPhotoAlbumId;
    private final String mAlbumTitle;
    private final String mPhotoCount;
    private final String mAlbumCover;
    private final String mDateModified;

    /**
     * The keys are the XML tag names inside each FileItem. An item without one of them, for
     * example no PhotoCount, yields "" rather than null.
     */
    PhotoAlbumEntry(Map<String, String> item) {
        mPhotoAlbumId = valueOf(item.get("iPhotoAlbumId"));
        mAlbumTitle = valueOf(item.get("cAlbumTitle"));
        mPhotoCount = valueOf(item.get("PhotoCount"));
        mAlbumCover = valueOf(item.get("iAlbumCover"));
        mDateModified = valueOf(item.get("DateModified"));
    }

    public String getPhotoAlbumId() {
        return mPhotoAlbumId;
    }

    public String getAlbumTitle() {
        return mAlbumTitle;
    }

    /**
     * The number of photos, as text.
     */
    public String getPhotoCount() {
        return mPhotoCount;
    }

    /**
     * The media id of the cover photo, "" for none.
     */
    public String getAlbumCover() {
        return mAlbumCover;
    }

    public String getDateModified() {
        return mDateModified;
    }

    /**
     * Turns null from a missing map key into "", so no getter here returns null.
     */
    private static String valueOf(String value) {
        return value != null ? value : "";
    }
}
