/*
 * Pairs one page of TV shows with the total that VideoStation.getTVshowList reads from tvShowCount
 * (0 when missing or not a number); the page list is kept as given.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

/**
 * One page of a TV-show list and the number of shows in the whole list.
 */
public class VSTVshowInfo {

    private final ArrayList<VSTVshowEntry> mList;
    private final int mTvShowCount;

    VSTVshowInfo(ArrayList<VSTVshowEntry> list, int tvShowCount) {
        mList = list;
        mTvShowCount = tvShowCount;
    }

    public ArrayList<VSTVshowEntry> getList() {
        return mList;
    }

    public int getTvShowCount() {
        return mTvShowCount;
    }
}
