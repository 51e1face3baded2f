/*
 * Immutable pair of API type id and sub-type that a tab or row loads from.
 */
package com.zendavel.qmediatv.ContentPageTv.componet;

/**
 * What a tab or row loads: the API type id and its sub-type (for example a classification id).
 */
public class TabInfo {
    private final int mTypeId;
    private final String mSubType;

    public TabInfo(int typeId, String subType) {
        mTypeId = typeId;
        mSubType = subType;
    }

    public int getTypeId() {
        return mTypeId;
    }

    public String getSubType() {
        return mSubType;
    }
}
