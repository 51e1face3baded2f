/*
 * Response describing one player's state: track, times, volume, mute, play mode and playlist
 * details, all kept as optional strings as the XML gives them. It is also used as a nested element
 * of a render device entry, so the same fields are read in both places.
 */
package com.zendavel.nasapi.response.videostation;

import com.zendavel.nasapi.api.VideoStationApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PlayerStatusResponse extends VideoStationResponse<Void> {

  /**
   * Values such as times, track counts and volume stay strings, so callers must parse them and
   * handle null when an element is absent.
   */
  @Element(required = false)
  public String appType;

  @Element(required = false)
  public String currTime;

  @Element(required = false)
  public String currTrack;

  @Element(required = false)
  public String deviceName;

  @Element(required = false)
  public String mute;

  @Element(required = false)
  public String playerState;

  @Element(required = false)
  public String playerType;

  @Element(required = false)
  public String playMode;

  @Element(required = false)
  public String playlistOwner;

  @Element(required = false)
  public String playlistTag;

  @Element(required = false)
  public String playlistTitle;

  @Element(required = false)
  public String totalTime;

  @Element(required = false)
  public String totalTracks;

  @Element(required = false)
  public String trackContent;

  @Element(required = false)
  public String trackContentType;

  @Element(required = false)
  public String trackType;

  @Element(required = false)
  public String volume;

  public interface PlayerStatusResponseCallback {
    void success(VideoStationApiManager apiManager, PlayerStatusResponse response);
    void fail(VideoStationApiManager apiManager, PlayerStatusResponse response, Exception exception);
  }
}
