/*
 * Response listing timeline groups by year and month; each TimeLine is itself a response whose
 * items are date entries. getItem links the two levels by keying each group with its timelineId
 * before loading its own date list.
 */
package com.zendavel.nasapi.response.videostation;

import android.content.Context;

import com.zendavel.apiframework.response.Response;
import com.zendavel.nasapi.api.VideoStationApiManager;

public class TimeLineListResponse extends VideoStationResponse<TimeLineListResponse.TimeLine> {
  public static final String FIELD_DATALIST = "DataList";
  public static final String FIELD_QUERIES = "Queries";
  public static final String FIELD_TIMELINE = "Timeline";

  public String Queries;


  public TimeLineListResponse() {
    super();
  }

  public TimeLineListResponse(Context context) {
    super(context, TimeLine.class);
  }

  /**
   * Fills reusedItem through the base getItem, then sets its response id from timelineId and loads
   * its date list; reusedItem must not be null, since its fields are used directly.
   */
  @Override
  public TimeLine getItem(int index, TimeLine reusedItem) {
    super.getItem(index, reusedItem);
    reusedItem.setResponseId(reusedItem.timelineId);
    reusedItem.loadItemList();
    return reusedItem;
  }

  static public class TimeLine extends Response<TimeLine.date> {
    public static final String FIELD_DATE = "date";
    public static final String FiELD_TIMELINEID = "timelineId";

    public String Month;
    public String Year;
    public String YearMonth;
    public int Count;

    /**
     * Set to the creation time in milliseconds, which getItem then uses as the response id.
     */
    public long timelineId = System.currentTimeMillis();

    public TimeLine(Context context) {
      super(context, date.class);
    }

    @Override
    protected void finalize() throws Throwable {
      close();
    }

    static public class date {
      public String d;
      public String c;
    }
  }

  public interface TimeLineListResponseCallback {
    void success(VideoStationApiManager apiManager, TimeLineListResponse response);
    void fail(VideoStationApiManager apiManager, TimeLineListResponse response, Exception e);
  }
}
