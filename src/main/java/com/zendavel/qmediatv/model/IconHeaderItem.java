/*
 * Leanback row header that adds one fixed icon resource id to the id and name kept by HeaderItem.
 */
package com.zendavel.qmediatv.model;

import androidx.leanback.widget.HeaderItem;

/**
 * Row header with an optional icon; -1 means no icon.
 */
public class IconHeaderItem extends HeaderItem {
    private final int mIconResId;

    public IconHeaderItem(long id, String name, int iconResId) {
        super(id, name);
        mIconResId = iconResId;
    }

    public int getIconResId() {
        return mIconResId;
    }
}
