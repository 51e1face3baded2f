/*
 * Response model for a video album list, typed on FileItem so album entries serve as its list
 * items; the callback pair hands back the parsed response on success, or the response and the
 * exception on failure, each with the manager that made the call.
 */
package com.zendavel.nasapi.response.videostation;

import android.content.Context;

import com.zendavel.nasapi.api.VideoStationApiManager;

public class AlbumListResponse extends VideoStationResponse<AlbumListResponse.FileItem> {
  public AlbumListResponse() {
    super();
  }

  /**
   * Passes FileItem.class to the base constructor as the item type; the no-argument constructor
   * passes no item type at all.
   */
  public AlbumListResponse(Context context) {
    super(context, FileItem.class);
  }

  public String Queries;

  static public class FileItem {

    public boolean _public;
    public String albumType;
    public String coverCode;
    public String coverType;
    public String iVideoAlbumId;
    public String cAlbumTitle;
    public String iAlbumCover;
    public long DateCreated;
    public long DateModified;
    public int expiration;
    public int isExpired;
    public int coverWidth;
    public int coverHeight;
    public int VideoCount;
    public int owner;
    public int editbyo;
    public boolean shared;
    public boolean qts;
    public int InvalidFlag;
    public String Config;
    public int ProtectionStatus;
    public int ProtectionStatus2;
  }

  public interface AlbumListResponseCallback {
    void success(VideoStationApiManager apiManager, AlbumListResponse response);
    void fail(VideoStationApiManager apiManager, AlbumListResponse response, Exception exception);
  }
}
