/*
 * Immutable id and name pair built only by code in this package; the id is the value to filter
 * with and the name is the readable value.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

/**
 * One value a list can be filtered by (a genre, year, director or actor) and the id to filter with.
 */
public class VSFilterEntry {

    private final String mId;
    private final String mName;

    VSFilterEntry(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
