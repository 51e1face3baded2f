/*
 * Immutable classification record built only by code in this package. Every field is kept as the
 * reply's text, so ids, sub types and the hidden flag are compared as strings, for example
 * getIsHidden().equals("1"), not as numbers.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

/**
 * A classification of videos: the built-in ones (0 uncategorized, 1 movies, 2 TV shows, 3 music
 * videos, 4 home videos, 5 karaoke) and the user's own. The internal sub type tells which built-in
 * kind a classification lists like ("1" movies, "2" TV shows, …); hidden is "1" for one the user
 * hid.
 */
public class VSClassificationEntry {

    private final String mId;
    private final String mName;
    private final String mInternalSubType;
    private final String mIsHidden;

    VSClassificationEntry(String id, String name, String internalSubType, String isHidden) {
        mId = id;
        mName = name;
        mInternalSubType = internalSubType;
        mIsHidden = isHidden;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getInternalSubType() {
        return mInternalSubType;
    }

    public String getIsHidden() {
        return mIsHidden;
    }
}
