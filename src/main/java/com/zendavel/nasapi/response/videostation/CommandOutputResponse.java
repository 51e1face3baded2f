/*
 * Response holding an optional commands string and an optional output string; it has no list
 * items, hence the Void item type.
 */
package com.zendavel.nasapi.response.videostation;

import com.zendavel.nasapi.api.VideoStationApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, XML elements that match no field are skipped instead of failing the
 * read.
 */
@Root(strict = false)
public class CommandOutputResponse extends VideoStationResponse<Void> {

  @Element(required = false)
  public String commands;

  @Element(required = false)
  public String output;

  public interface CommandOutputResponseCallback {
    void success(VideoStationApiManager apiManager, CommandOutputResponse response);
    void fail(VideoStationApiManager apiManager, CommandOutputResponse response, Exception exception);
  }
}
