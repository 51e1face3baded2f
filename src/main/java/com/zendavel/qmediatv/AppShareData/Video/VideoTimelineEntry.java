/*
 * Wraps a library timeline entry, copying its year-month, year, month, count and date list into an
 * instance of this type.
 */
package com.zendavel.qmediatv.AppShareData.Video;

import com.zendavel.qdk.qtshttp.videostationpro.VSTimeLineEntry;

public class VideoTimelineEntry extends VSTimeLineEntry {

   public VideoTimelineEntry(VSTimeLineEntry timelineEntryObj){
      super(timelineEntryObj.getYearMonth(),timelineEntryObj.getYear(),timelineEntryObj.getMonth(), timelineEntryObj.getCount(),timelineEntryObj.getDateList());
   }
}
