/*
 * Response listing shared folders, each with a title, a prefix and a real path, with FileItem
 * passed as the item type by the Context constructor.
 */
package com.zendavel.nasapi.response.videostation;

import android.content.Context;

import com.zendavel.nasapi.api.VideoStationApiManager;

import org.simpleframework.xml.Element;

public class ShareFolderListResponse extends VideoStationResponse<ShareFolderListResponse.FileItem> {
  public ShareFolderListResponse() {
    super();
  }

  public ShareFolderListResponse(Context context) {
    super(context, FileItem.class);
  }

  /**
   * Only realpath carries an Element annotation; cPictureTitle and prefix have none.
   */
  static public class FileItem {
    public String cPictureTitle;
    public String prefix;

    @Element(required = false)
    public String realpath;
  }

  public interface ShareFolderListResponseCallback {
    void success(VideoStationApiManager apiManager, ShareFolderListResponse response);
    void fail(VideoStationApiManager apiManager, ShareFolderListResponse response, Exception exception);
  }
}
