/*
 * Response holding details of a single video as one Info element, which extends the shared folder
 * entry with resolution values, file name, MIME type, size, dimensions, duration and status
 * fields. The item type is Info but item access is not overridden, so the data is read from the
 * info field.
 */
package com.zendavel.nasapi.response.videostation;

import com.zendavel.nasapi.api.VideoStationApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class VideoInfoResponse extends VideoStationResponse<VideoInfoResponse.Info> {

  /**
   * Null when the XML has no matching element, so callers must check it before reading any detail.
   */
  @Element(required = false)
  public Info info;

  /**
   * Adds AttrFlag, InvalidFlag and a string ProtectionStatus, none of which the file list entry
   * has.
   */
  static public class Info extends FolderListResponse.FileItem {

    @Element(required = false)
    public int V240P;

    @Element(required = false)
    public int V360P;

    @Element(required = false)
    public int V480P;

    @Element(required = false)
    public int V720P;

    @Element(required = false)
    public int V1080P;

    @Element(required = false)
    public String cFilename;

    @Element(required = false)
    public String mime;

    @Element(required = false)
    public int iWidth;

    @Element(required = false)
    public int iHeight;

    @Element(required = false)
    public String dateTime;

    @Element(required = false)
    public String keywords;

    @Element(required = false)
    public String rating;

    @Element(required = false)
    public long iFileSize;

    @Element(required = false)
    public int ColorLevel;

    @Element(required = false)
    public int status;

    @Element(required = false)
    public int mask;

    @Element(required = false)
    public int Orientation;

    @Element(required = false)
    public int Duration;

    @Element(required = false)
    public int AttrFlag;

    @Element(required = false)
    public int TranscodeStatus;

    @Element(required = false)
    public int InvalidFlag;

    @Element(required = false)
    public String AddToDbTime;

    @Element(required = false)
    public String ImportYearMonthDay;

    @Element(required = false)
    public String Dimension;

    @Element(required = false)
    public String YearMonth;

    @Element(required = false)
    public String YearMonthDay;

    @Element(required = false)
    public String ProtectionStatus;

    @Element(required = false)
    public String comment;

    @Element(required = false)
    public String realpath;

    /**
     * Defaults to 1, so a missing ScannedFlag reads as 1, while the other optional ints stay 0 and
     * strings null when absent.
     */
    @Element(required = false)
    public int ScannedFlag = 1;
  }

  public interface VideoInfoResponseCallback {
    void success(VideoStationApiManager apiManager, VideoInfoResponse response);

    void fail(VideoStationApiManager apiManager, VideoInfoResponse response, Exception exception);
  }
}
