/*
 * Response to an upload that lists each file with its path, id, name, type, thumbnail flag, status
 * and size; it has no list items of its own, so the item type is Void.
 */
package com.zendavel.nasapi.response.videostation;

import com.zendavel.nasapi.api.VideoStationApiManager;

import java.util.List;

public class FileUploadResponse extends VideoStationResponse<Void> {
  public List<File> files;

  static public class File {
    public String fullPath;
    public String id;
    public String name;
    public String type;
    public boolean thumb;
    public int status;
    public long size;
  }

  public interface FileUploadResponseCallback {
    void success(VideoStationApiManager apiManager, FileUploadResponse response);
    void fail(VideoStationApiManager apiManager, FileUploadResponse response, Exception exception);
  }
}
