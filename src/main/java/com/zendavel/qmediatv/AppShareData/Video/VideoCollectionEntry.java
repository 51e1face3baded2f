/*
 * Wraps a library collection entry by passing its fields through the superclass constructor. It
 * adds a selection flag that starts false and is not taken from the source entry.
 */
package com.zendavel.qmediatv.AppShareData.Video;

import com.zendavel.qdk.qtshttp.videostationpro.VSCollectionEntry;

public class VideoCollectionEntry extends VSCollectionEntry {
    private boolean mIsSelect=false;
    public VideoCollectionEntry() {
        super();
    }
    /**
     * Copies each field of the given entry through the superclass constructor; the new entry stays
     * unselected until setSelect(true) is called.
     */
    public VideoCollectionEntry(VSCollectionEntry mCollectionEntry) {
        super(mCollectionEntry.getCollecionId(),mCollectionEntry.getCollectionTitle(),mCollectionEntry.getDateCreated(),
                mCollectionEntry.getDateModified(),mCollectionEntry.getCollectionType(), mCollectionEntry.getCollectionCover(),mCollectionEntry.getConfig(),
                mCollectionEntry.getInvalidFlag(),mCollectionEntry.getProtectionStatus(), mCollectionEntry.getOwner(),mCollectionEntry.getExpiration(),
                mCollectionEntry.getVideoCount(),mCollectionEntry.getCoverWidth(),mCollectionEntry.getCoverHeight(),mCollectionEntry.getCoverCode(),
                mCollectionEntry.isQtsWall(),mCollectionEntry.isShared(),mCollectionEntry.isOpened(),mCollectionEntry.isHasEditRightByOwner());
    }

    public boolean isSelect() {
        return mIsSelect;
    }

    public void setSelect(boolean select) {
        this.mIsSelect = select;
    }
}
