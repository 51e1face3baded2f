/*
 * Base of the video station responses above: it adds status, msg, error and second fields read
 * from the XML and defines the status codes, while list handling comes from the framework
 * Response. Subclasses choose their item type through the protected constructor.
 */
package com.zendavel.nasapi.response.videostation;

import android.content.Context;

import com.zendavel.apiframework.response.Response;
import com.zendavel.nasapi.api.VideoStationApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class VideoStationResponse<T> extends Response<T> {
  public static final String FIELD_STATUS = "status";

  public static final int STATUS_DMC_RENDER_NOT_FOUND = -4;
  public static final int STATUS_SUCCESS = 0;
  public static final int STATUS_FAIL = 1;

  public VideoStationResponse() {
    super();
  }

  protected VideoStationResponse(Context context, Class<T> clsItem) {
    super(context, clsItem);
  }

  public static final int STATUS_NONE = -100;

  @Element(required = false)
  public String msg;

  @Element(required = false)
  public String error;

  @Element(required = false)
  public String second;

  /**
   * Starts at STATUS_NONE, -100, so a reply with no status element can be told apart from
   * STATUS_SUCCESS, 0.
   */
  @Element(required = false)
  public int status = STATUS_NONE;


  public interface VideoStationResponseCallback {
    void success(VideoStationApiManager apiManager, VideoStationResponse<Void> response);

    void fail(VideoStationApiManager apiManager, VideoStationResponse<Void> response, Exception exception);
  }


}
