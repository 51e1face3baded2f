/*
 * Holds one advanced-search rule, a title substring, and never holds null.
 */
package com.zendavel.qdk.qtshttpapi.musicstation;

/**
 * The rules of an advanced search: the songs whose title contains the title filter.
 */
public class SmartPlaylistConfig {

    private String mTitleFilter = "";

    public String getTitleFilter() {
        return mTitleFilter;
    }

    public void setTitleFilter(String titleFilter) {
        // A null filter is stored as the empty string, so getTitleFilter never returns null.
        mTitleFilter = (titleFilter != null) ? titleFilter : "";
    }
}
