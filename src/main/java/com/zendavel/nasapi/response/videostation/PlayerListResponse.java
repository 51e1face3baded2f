/*
 * Response listing players, each with a render ID and a device name, read from XML into the
 * players list; item access is overridden to read from that list.
 */
package com.zendavel.nasapi.response.videostation;

import com.zendavel.nasapi.api.VideoStationApiManager;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PlayerListResponse extends VideoStationResponse<PlayerListResponse.Player> {
  @Element(required = false)
  public int playerCount;

  @ElementList(required = false)
  public List<Player> players;

  /**
   * Returns the parsed player at index and ignores reusedItem unless no players element was
   * parsed; getItemCount likewise counts the list, not playerCount, so the two may differ.
   */
  @Override
  public Player getItem(int index, Player reusedItem) {
    if (players != null) {
      return players.get(index);
    }
    return reusedItem;
  }

  @Override
  public int getItemCount() {
    if (players != null) {
      return players.size();
    }
    return 0;
  }

  static public class Player {

    @Element(required = false)
    public String renderID;

    @Element(required = false)
    public String deviceName;
  }

  public interface PlayerListResponseCallback {
    void success(VideoStationApiManager apiManager, PlayerListResponse response);
    void fail(VideoStationApiManager apiManager, PlayerListResponse response, Exception exception);
  }
}
