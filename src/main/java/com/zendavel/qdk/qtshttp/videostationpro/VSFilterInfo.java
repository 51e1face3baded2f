/*
 * Sorts filter values by kind: code in this package calls add for each value found in a reply, and
 * callers read the four lists back.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;
import java.util.List;

/**
 * The values the videos of one classification can be filtered by.
 */
public class VSFilterInfo {

    private final List<VSFilterEntry> mGenreList = new ArrayList<>();
    private final List<VSFilterEntry> mYearList = new ArrayList<>();
    private final List<VSFilterEntry> mDirectorList = new ArrayList<>();
    private final List<VSFilterEntry> mActorList = new ArrayList<>();

    /**
     * Adds a value of kind genre, year, director or actor; other kinds are left out.
     */
    void add(String kind, VSFilterEntry entry) {
        // Kinds are matched exactly and with case, so "Genre" is dropped like any unknown kind;
        // add never throws for an unknown kind.
        switch (kind) {
            case "genre":
                mGenreList.add(entry);
                break;
            case "year":
                mYearList.add(entry);
                break;
            case "director":
                mDirectorList.add(entry);
                break;
            case "actor":
                mActorList.add(entry);
                break;
            default:
                break;
        }
    }

    /**
     * Each getter returns the live list, not a copy, so a change made through it shows in this
     * object.
     */
    public List<VSFilterEntry> getGenreList() {
        return mGenreList;
    }

    public List<VSFilterEntry> getYearList() {
        return mYearList;
    }

    public List<VSFilterEntry> getDirectorList() {
        return mDirectorList;
    }

    public List<VSFilterEntry> getActorList() {
        return mActorList;
    }
}
