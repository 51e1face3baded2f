/*
 * Response listing render devices, each described by identity, network address, model, volume and
 * install fields plus a nested player status. Item access reads from the parsed devices list.
 */
package com.zendavel.nasapi.response.videostation;

import com.zendavel.nasapi.api.VideoStationApiManager;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class RenderListResponse extends VideoStationResponse<RenderListResponse.Device> {

  @Element(required = false)
  public int deviceCount;

  @ElementList(required = false)
  public List<Device> devices;

  /**
   * Returns the parsed device at index and ignores reusedItem unless no devices element was
   * parsed; getItemCount counts that list and not deviceCount, so the two may differ.
   */
  @Override
  public Device getItem(int index, Device reusedItem) {
    if (devices != null) {
      return devices.get(index);
    }
    return reusedItem;
  }

  @Override
  public int getItemCount() {
    if (devices != null) {
      return devices.size();
    }
    return 0;
  }

  static public class Device {
    @Element(required = false)
    public String active;

    @Element(required = false)
    public String deviceId;

    @Element(required = false)
    public String deviceName;

    @Element(required = false)
    public String deviceType;

    @Element(required = false)
    public String icon;

    @Element(required = false)
    public String installed;

    @Element(required = false)
    public String ip;

    @Element(required = false)
    public String location;

    @Element(required = false)
    public String mac;

    @Element(required = false)
    public String maxVolume;

    @Element(required = false)
    public String model;

    /**
     * Read from a nested element with the same optional fields as a standalone player status
     * response; null when the device entry has none.
     */
    @Element(required = false)
    public PlayerStatusResponse playerStatus;

    @Element(required = false)
    public String protovers;

    @Element(required = false)
    public String type;
  }

  public interface RenderListResponseCallback {
    void success(VideoStationApiManager apiManager, RenderListResponse response);
    void fail(VideoStationApiManager apiManager, RenderListResponse response, Exception exception);
  }
}
