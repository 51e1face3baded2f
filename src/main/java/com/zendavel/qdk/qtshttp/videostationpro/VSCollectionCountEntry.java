/*
 * Immutable count built only by code in this package from a reply and read by callers through its
 * one getter.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

/**
 * How many collections of one type the user sees.
 */
public class VSCollectionCountEntry {

    private final int mCollectionCount;

    VSCollectionCountEntry(int collectionCount) {
        mCollectionCount = collectionCount;
    }

    public int getCollectionCount() {
        return mCollectionCount;
    }
}
