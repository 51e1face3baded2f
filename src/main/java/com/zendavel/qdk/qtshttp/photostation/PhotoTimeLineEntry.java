/*
 * Groups the days of one month as built by PhotoStation.getTimelineCountListXML, which adds Date
 * objects to the live list returned by getTimelineDateList. The month itself is not stored; it is
 * the first seven characters of any of its days.
 */
package com.zendavel.qdk.qtshttp.photostation;

import java.util.ArrayList;

/**
 * One month of a photo station timeline with its days, newest first.
 */
public class PhotoTimeLineEntry {

    /**
     * One day of the month and how many items it has.
     */
    public static class Date {

        private final String mDisplayDate;
        private final int mDateItemCount;

        /**
         * The constructor is package-private, so only photostation code creates days. The count is
         * pc from the reply, or 0 when pc is unreadable.
         */
        Date(String displayDate, int dateItemCount) {
            mDisplayDate = displayDate;
            mDateItemCount = dateItemCount;
        }

        /**
         * yyyy-MM-dd
         */
        public String getDisplayDate() {
            return mDisplayDate;
        }

        public int getDateItemCount() {
            return mDateItemCount;
        }
    }

    private final ArrayList<Date> mTimelineDateList = new ArrayList<>();

    public ArrayList<Date> getTimelineDateList() {
        return mTimelineDateList;
    }
}
