/*
 * Response whose list items each hold a name, a prefix and two integer values, mask and lock; the
 * Context constructor passes FileItem as the item type, while the no-argument one passes none.
 */
package com.zendavel.nasapi.response.videostation;

import android.content.Context;

import com.zendavel.nasapi.api.VideoStationApiManager;

public class MLSettingResponse extends VideoStationResponse<MLSettingResponse.FileItem> {
  public MLSettingResponse() {
    super();
  }

  public MLSettingResponse(Context context) {
    super(context, FileItem.class);
  }

  static public class FileItem {
    public int mask;
    public int lock;
    public String name;
    public String prefix;
  }

  public interface MLSettingResponseCallback {
    void success(VideoStationApiManager apiManager, MLSettingResponse response);
    void fail(VideoStationApiManager apiManager, MLSettingResponse response, Exception exception);
  }
}
