/*
 * Wraps the month list. set takes over the other object's list by reference, so both objects then
 * share it. The no-arg form starts with an empty list for callers that fill it later through set.
 */
package com.zendavel.qdk.qtshttp.photostation;

import java.util.ArrayList;
import java.util.List;

/**
 * The months of a photo station timeline, newest first.
 */
public class PhotoTimelineListData {

    private List<PhotoTimeLineEntry> mTimelineList = new ArrayList<>();

    public PhotoTimelineListData() {
    }

    PhotoTimelineListData(List<PhotoTimeLineEntry> timelineList) {
        mTimelineList = timelineList;
    }

    public void set(PhotoTimelineListData data) {
        mTimelineList = data.mTimelineList;
    }

    public List<PhotoTimeLineEntry> getTimelineList() {
        return mTimelineList;
    }
}
