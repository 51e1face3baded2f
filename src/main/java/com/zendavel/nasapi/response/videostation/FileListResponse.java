/*
 * Response for a file listing that adds folder, photo and video counts and a query string to the
 * base list handling, with FileItem as its item type. FileItem extends the folder entry with video
 * details such as per-resolution values, duration, size and dimensions, so one entry carries both
 * the shared folder fields and the file-specific ones.
 */
package com.zendavel.nasapi.response.videostation;

import android.content.Context;

import com.zendavel.nasapi.api.VideoStationApiManager;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;

public class FileListResponse extends VideoStationResponse<FileListResponse.FileItem> {
  @Element(required = false)
  public int folderCount;

  @Element(required = false)
  public int photoCount;

  @Element(required = false)
  public int videoCount;

  @Element(required = false)
  public String Queries;

  /**
   * Has no Element annotation; it is created as an empty list only by the Context constructor, so
   * after the no-argument constructor it is null.
   */
  public List<String> KeywordList;

  public FileListResponse() {
    super();
  }

  public FileListResponse(Context context) {
    super(context, FileItem.class);
    KeywordList = new ArrayList<String>();
  }

  /**
   * Inherits id, realpath, the date strings and the other folder fields, so a file entry carries
   * both sets.
   */
  static public class FileItem extends FolderListResponse.FileItem {
    @Element(required = false)
    public int V1080P;

    @Element(required = false)
    public int V240P;

    @Element(required = false)
    public int V360P;

    @Element(required = false)
    public int V480P;

    @Element(required = false)
    public int V720P;

    @Element(required = false)
    public int ColorLevel;

    @Element(required = false)
    public int Duration;

    @Element(required = false)
    public String AddToDbTime;

    @Element(required = false)
    public String ImportYearMonthDay;

    @Element(required = false)
    public int Orientation;

    @Element(required = false)
    public int TranscodeStatus;

    @Element(required = false)
    public String Dimension;

    @Element(required = false)
    public String YearMonth;

    @Element(required = false)
    public String YearMonthDay;

    @Element(required = false)
    public String cFilename;

    @Element(required = false)
    public int iHeight;

    @Element(required = false)
    public long iFileSize;

    @Element(required = false)
    public String keywords;

    @Element(required = false)
    public int _new;

    @Element(required = false)
    public String comment;

    @Element(required = false)
    public String mime;

    @Element(required = false)
    public int iWidth;

    @Element(required = false)
    public String dateTime;

    @Element(required = false)
    public String rating;

    @Element(required = false)
    public int status;

    @Element(required = false)
    public int mask;
    /**
     * Defaults to 1, so an entry whose XML omits ScannedFlag keeps 1 rather than 0, while the
     * other optional int fields stay 0 when absent.
     */
    @Element(required = false)
    public int ScannedFlag = 1;
  }

  public interface FileListResponseCallback {
    void success(VideoStationApiManager apiManager, FileListResponse response);

    void fail(VideoStationApiManager apiManager, FileListResponse response, Exception exception);
  }
}
