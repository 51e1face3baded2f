/*
 * Immutable bookmark built only by code in this package from a reply; callers read its name and
 * its position, which may be fractional.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

/**
 * A named place in a video, at a position in seconds.
 */
public class VSBookmarkEntry {

    private final String mMarkName;
    private final float mPosition;

    VSBookmarkEntry(String markName, float position) {
        mMarkName = markName;
        mPosition = position;
    }

    public String getMarkName() {
        return mMarkName;
    }

    public float getPosition() {
        return mPosition;
    }
}
