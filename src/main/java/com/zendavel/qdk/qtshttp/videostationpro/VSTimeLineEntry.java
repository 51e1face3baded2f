/*
 * Final fields holding one month of a timeline: its key, year, month, video count and day list,
 * all dates as text. The day list is kept as the caller passed it, not copied, so later changes
 * the caller makes show through getDateList.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

/**
 * One month of the timeline: how many videos were taken then and on which days.
 */
public class VSTimeLineEntry {

    private final String mYearMonth;
    private final String mYear;
    private final String mMonth;
    private final int mCount;
    private final ArrayList<String> mDateList;

    public VSTimeLineEntry(String yearMonth, String year, String month, int count, ArrayList<String> dateList) {
        mYearMonth = yearMonth;
        mYear = year;
        mMonth = month;
        mCount = count;
        mDateList = dateList;
    }

    public String getYearMonth() {
        return mYearMonth;
    }

    public String getYear() {
        return mYear;
    }

    public String getMonth() {
        return mMonth;
    }

    public int getCount() {
        return mCount;
    }

    public ArrayList<String> getDateList() {
        return mDateList;
    }
}
