/*
 * Holds one page of a list reply as plain values. Nothing checks the page number or size against
 * the total; each is stored exactly as set.
 */
package com.lanmetro.common.library.datastruct;

import java.util.ArrayList;

/**
 * One page of a Music Station list: its entries, the page number and size, and how many entries
 * the whole list has.
 */
public class QCL_AudioListInfo {

    private ArrayList<QCL_AudioEntry> mAudioEntryList = new ArrayList<>();
    private int mTotalCounts = 0;
    private int mCurPage = 0;
    private int mPageSize = 0;

    public ArrayList<QCL_AudioEntry> getAudioEntryList() {
        return mAudioEntryList;
    }

    public void setAudioEntryList(ArrayList<QCL_AudioEntry> list) {
        // Null becomes an empty list so callers can iterate without a check. A non-null list is
        // kept as is, not copied, and the getter returns it live.
        mAudioEntryList = (list != null) ? list : new ArrayList<QCL_AudioEntry>();
    }

    public int getTotalCounts() {
        return mTotalCounts;
    }

    public void setTotalCounts(int totalCounts) {
        mTotalCounts = totalCounts;
    }

    public int getCurPage() {
        return mCurPage;
    }

    public void setCurPage(int curPage) {
        mCurPage = curPage;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }
}
