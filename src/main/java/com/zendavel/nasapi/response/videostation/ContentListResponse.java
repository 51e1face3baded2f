/*
 * XML response listing content entries, each with its content, type, media type, order number and
 * IDs. It overrides item access to read straight from the parsed items list, so callers reach
 * entries through getItemCount and getItem.
 */
package com.zendavel.nasapi.response.videostation;

import com.zendavel.nasapi.api.VideoStationApiManager;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ContentListResponse extends VideoStationResponse<ContentListResponse.Item> {

  @Element(required = false)
  public int itemCount;

  @ElementList(required = false)
  public List<Item> items;

  /**
   * Returns the parsed element at index and ignores reusedItem, handing it back only when no items
   * element was parsed; an index outside 0 to size minus one throws from List.get.
   */
  @Override
  public Item getItem(int index, Item reusedItem) {
    if (items != null) {
      return items.get(index);
    }
    return reusedItem;
  }

  @Override
  public int getItemCount() {
    if (items != null) {
      return items.size();
    }
    return 0;
  }

  static public class Item {
    @Element(required = false)
    public String content;

    @Element(required = false)
    public String contentType;

    @Element(required = false)
    public String mediaType;

    @Element(required = false)
    public int orderNum;

    @Element(required = false)
    public String playlistID;

    @Element(required = false)
    public String upnpID;

    @Element(required = false)
    public String uuid;
  }

  public interface ContentListResponseCallback {
    void success(VideoStationApiManager apiManager, ContentListResponse response);
    void fail(VideoStationApiManager apiManager, ContentListResponse response, Exception exception);
  }
}
