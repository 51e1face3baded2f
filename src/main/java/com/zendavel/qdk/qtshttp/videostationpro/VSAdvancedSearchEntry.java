/*
 * Holds the title that an advanced search filters on; callers set it, and only code in this
 * package reads it back.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

/**
 * What an advanced search looks for; an empty title matches every video.
 */
public class VSAdvancedSearchEntry {

    private String mTitle = "";

    public void setTitle(String title) {
        mTitle = title;
    }

    String getTitle() {
        return mTitle;
    }
}
