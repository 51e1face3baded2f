/*
 * Caches one parent's children at a time, so alternating between two parent views clears the cache
 * and searches again on every call.
 */
package com.zendavel.qmediatv.Utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Remembers the child views found by id under one view, so a presenter that binds the same view
 * again does not search the tree each time. A different parent view starts a new cache.
 */
public class ResourceCache {
    private final SparseArray<View> mCachedViews = new SparseArray<>();
    private View mParent = null;

    public View getViewById(View view, int resId) {
        if (view != mParent) {
            mCachedViews.clear();
            mParent = view;
        }
        View child = mCachedViews.get(resId);
        // A miss stores even a null result, but a stored null reads back as a miss, so an id
        // absent under this parent is searched for on each call.
        if (child == null) {
            child = view.findViewById(resId);
            mCachedViews.put(resId, child);
        }
        return child;
    }
}
