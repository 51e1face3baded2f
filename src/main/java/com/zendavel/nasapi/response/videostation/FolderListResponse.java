/*
 * Response for a folder listing, with the folder count and query string alongside the base list of
 * FileItem entries. FileItem holds the fields that the file list entry and the video info entry
 * both extend, so a field added here shows up in all three.
 */
package com.zendavel.nasapi.response.videostation;

import android.content.Context;

import com.zendavel.nasapi.api.VideoStationApiManager;

import org.simpleframework.xml.Element;

public class FolderListResponse extends VideoStationResponse<FolderListResponse.FileItem> {
  /**
   * Holds the name of the folderCount field as a string, spelled the same as the field below.
   */
  public static final String FIELD_FolderCount         = "folderCount";

  @Element(required = false)
  public int folderCount;

  @Element(required = false)
  public String Queries;

  public FolderListResponse() {
    super();
  }

  public FolderListResponse(Context context) {
    super(context, FileItem.class);
  }

  static public class FileItem {

    @Element(required = false)
    public String cPictureTitle;

    @Element(required = false)
    public String prefix;

    @Element(required = false)
    public String id;

    @Element(required = false)
    public String MediaType;

    @Element(required = false)
    public String realpath;

    @Element(required = false)
    public String DateModified;

    @Element(required = false)
    public String DateCreated;

    @Element(required = false)
    public String uid;
  }

  public interface FolderListResponseCallback {
    void success(VideoStationApiManager apiManager, FolderListResponse response);
    void fail(VideoStationApiManager apiManager, FolderListResponse response, Exception exception);
  }
}
